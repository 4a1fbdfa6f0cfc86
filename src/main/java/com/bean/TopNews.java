/*
 * Id, image string and title of one top news item; each is a string that stays null until its
 * setter runs.
 */
package com.bean;

public class TopNews {
	private String id;
	private String newsimg;
	private String title;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNewsimg() {
		return newsimg;
	}
	public void setNewsimg(String newsimg) {
		this.newsimg = newsimg;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
