/*
 * Holds one post with its title, content, author, image strings, counters, time and the Comment
 * objects under it.
 */
package com.bean;

import java.util.ArrayList;

public class Post {
	private String id;
	private String postTitle;
	private String postContent;
	private String username;
	/**
	 * Images, their heights and their widths each arrive as one string; this class neither splits
	 * them nor checks that they match.
	 */
	private String imglist;
	private String imgheightlist;
	private String imgwidthlist;
	/**
	 * Counts are held as strings, so callers must parse them before any arithmetic; a non-numeric
	 * value fails only at that point.
	 */
	private String commentnum;
	private String time;
	private String clicknum;
	/**
	 * Null until setComments runs; the setter keeps the caller's list, so later edits to it are
	 * seen through getComments.
	 */
	private ArrayList<Comment> comments;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPostTitle() {
		return postTitle;
	}
	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
	public String getPostContent() {
		return postContent;
	}
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getImglist() {
		return imglist;
	}
	public void setImglist(String imglist) {
		this.imglist = imglist;
	}
	public String getImgheightlist() {
		return imgheightlist;
	}
	public void setImgheightlist(String imgheightlist) {
		this.imgheightlist = imgheightlist;
	}
	public String getImgwidthlist() {
		return imgwidthlist;
	}
	public void setImgwidthlist(String imgwidthlist) {
		this.imgwidthlist = imgwidthlist;
	}
	public String getCommentnum() {
		return commentnum;
	}
	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getClicknum() {
		return clicknum;
	}
	public void setClicknum(String clicknum) {
		this.clicknum = clicknum;
	}
	public ArrayList<Comment> getComments() {
		return comments;
	}
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
