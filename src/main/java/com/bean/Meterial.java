/*
 * Describes one material entry: id, title, type, time and downloadpath, all strings.
 */
package com.bean;

public class Meterial {
	private String id;
	private String title;
	private String type;
	private String time;
	/**
	 * Stored exactly as set; this class does not check that it forms a usable path or address.
	 */
	private String downloadpath;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDownloadpath() {
		return downloadpath;
	}
	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}
}
