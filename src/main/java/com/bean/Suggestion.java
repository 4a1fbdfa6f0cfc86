/*
 * Holds one suggestion: id, title, content, image string, time, representative and a comment
 * count.
 */
package com.bean;

public class Suggestion {
	private String id;
	private String title;
	private String content;
	private String img;
	private String time;
	/**
	 * representative and commentnum have getters but no setters, so through this class they read
	 * as null and 0.
	 */
	private String representative;
	private int commentnum;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRepresentative() {
		return representative;
	}
	public int getCommentnum() {
		return commentnum;
	}
}
