/*
 * Holds one article with its text, image list string, counters and the Interactive records
 * attached to it.
 */
package com.bean;

import java.util.ArrayList;

public class Artical {
	private String id;
	private String title;
	private String content;
	/**
	 * One string for all the images; this class does not split or check it.
	 */
	private String imglist;
	private String time;
	private String username;
	private int cliclNum;
	/**
	 * An int rather than a boolean; the values it takes are set by whoever fills the object.
	 */
	private int hasImg;
	private int prisenum;
	private int replaynum;
	/**
	 * Null until setInteractives runs; the setter keeps the caller's list itself, so later changes
	 * to that list show here.
	 */
	private ArrayList<Interactive> interactives;
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImglist() {
		return imglist;
	}
	public void setImglist(String imglist) {
		this.imglist = imglist;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setCliclNum(int cliclNum) {
		this.cliclNum = cliclNum;
	}
	public void setHasImg(int hasImg) {
		this.hasImg = hasImg;
	}
	public void setPrisenum(int prisenum) {
		this.prisenum = prisenum;
	}
	public void setReplaynum(int replaynum) {
		this.replaynum = replaynum;
	}
	public ArrayList<Interactive> getInteractives() {
		return interactives;
	}
	public void setInteractives(ArrayList<Interactive> interactives) {
		this.interactives = interactives;
	}
}
