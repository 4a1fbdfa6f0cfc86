/*
 * Holds an assignment's id and title; title is the only one with a setter.
 */
package com.bean;

public class Assignment {
	private String id;
	private String title;
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
