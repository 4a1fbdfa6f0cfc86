/*
 * Holds a topic summary: id, title, author name and time, plus int counters and an int hasImg.
 */
package com.bean;

public class PreTheme {
	private String id;
	/**
	 * The int fields start at 0, so a field that is never set reads as 0 rather than as missing.
	 */
	private int cliclNum;
	/**
	 * An int, not a boolean; the values it takes are decided by the code that sets it.
	 */
	private int hasImg;
	private int prisenum;
	private int replaynum;
	private String username;
	private String title;
	private String time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCliclNum(int cliclNum) {
		this.cliclNum = cliclNum;
	}
	public int getHasImg() {
		return hasImg;
	}
	public void setHasImg(int hasImg) {
		this.hasImg = hasImg;
	}
	public void setPrisenum(int prisenum) {
		this.prisenum = prisenum;
	}
	public int getReplaynum() {
		return replaynum;
	}
	public void setReplaynum(int replaynum) {
		this.replaynum = replaynum;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
