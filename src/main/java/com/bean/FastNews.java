/*
 * One fast-news item as three strings; FastNewsAdapter shows title, datetime and content each in
 * its own TextView of a row.
 */
package com.bean;

public class FastNews {
	private String title;
	private String datetime;
	private String content;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
