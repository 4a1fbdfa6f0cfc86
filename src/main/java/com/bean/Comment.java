/*
 * Holds one comment: its id, text, time, author name, image data and the Subcomment replies under
 * it.
 */
package com.bean;

import java.util.ArrayList;

public class Comment {
	private String commentid;
	private String commentcontent;
	/**
	 * The image height, image and image width fields are each one string; nothing here splits them
	 * or checks that they line up.
	 */
	private String commentimgheightlist;
	private String commentimglist;
	private String commentimgwidthlist;
	/**
	 * Kept as the raw string it was set to, with no parsing.
	 */
	private String commenttime;
	private String commentusername;
	/**
	 * Null until setSubcomments runs; the caller's list is stored as is, so changes made to it
	 * afterwards show through getSubcomments.
	 */
	private ArrayList<Subcomment> subcomments;
	public String getCommentid() {
		return commentid;
	}
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	public String getCommentcontent() {
		return commentcontent;
	}
	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	public String getCommentimgheightlist() {
		return commentimgheightlist;
	}
	public void setCommentimgheightlist(String commentimgheightlist) {
		this.commentimgheightlist = commentimgheightlist;
	}
	public String getCommentimglist() {
		return commentimglist;
	}
	public void setCommentimglist(String commentimglist) {
		this.commentimglist = commentimglist;
	}
	public String getCommentimgwidthlist() {
		return commentimgwidthlist;
	}
	public void setCommentimgwidthlist(String commentimgwidthlist) {
		this.commentimgwidthlist = commentimgwidthlist;
	}
	public String getCommenttime() {
		return commenttime;
	}
	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
	public String getCommentusername() {
		return commentusername;
	}
	public void setCommentusername(String commentusername) {
		this.commentusername = commentusername;
	}
	public ArrayList<Subcomment> getSubcomments() {
		return subcomments;
	}
	public void setSubcomments(ArrayList<Subcomment> subcomments) {
		this.subcomments = subcomments;
	}
}
