/*
 * Id, title and picture string of one news item; each field stays null until its setter runs, as
 * nothing here sets defaults.
 */
package com.bean;

public class News {
	private String newsId;
	private String newsTitle;
	private String newsPic;
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getNewsPic() {
		return newsPic;
	}
	public void setNewsPic(String newsPic) {
		this.newsPic = newsPic;
	}
}
