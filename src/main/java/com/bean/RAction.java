/*
 * Holds one action item for list and detail screens: id, title, content, image, time and a click
 * count, all kept exactly as set.
 */
package com.bean;

public class RAction {
	private String actionid;
	private String actiontitle;
	private String actionContent;
	private String actionimg;
	private String actiontime;
	/**
	 * This is a primitive int, so it reads 0 until set and can never be null, unlike the String
	 * fields.
	 */
	private int clicknum ;
	
	
	public String getActionid() {
		return actionid;
	}
	public void setActionid(String actionid) {
		this.actionid = actionid;
	}
	public String getActiontitle() {
		return actiontitle;
	}
	public void setActiontitle(String actiontitle) {
		this.actiontitle = actiontitle;
	}
	public String getActionContent() {
		return actionContent;
	}
	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}
	public String getActionimg() {
		return actionimg;
	}
	public void setActionimg(String actionimg) {
		this.actionimg = actionimg;
	}
	public String getActiontime() {
		return actiontime;
	}
	public void setActiontime(String actiontime) {
		this.actiontime = actiontime;
	}
	public int getClicknum() {
		return clicknum;
	}
	public void setClicknum(int clicknum) {
		this.clicknum = clicknum;
	}
}
