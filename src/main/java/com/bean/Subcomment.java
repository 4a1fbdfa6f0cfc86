/*
 * Holds one reply stored in a Comment's subcomments list: two name strings (username and
 * replayname), a time, the text and a sendid.
 */
package com.bean;

public class Subcomment {
	private String replayname;
	private String username;
	/**
	 * Kept as the raw string it was given; no parsing happens here.
	 */
	private String replaytime;
	private String subcommentcontent;
	/**
	 * Null until setSendid runs.
	 */
	private String sendid;
	public String getReplayname() {
		return replayname;
	}
	public void setReplayname(String replayname) {
		this.replayname = replayname;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getReplaytime() {
		return replaytime;
	}
	public void setReplaytime(String replaytime) {
		this.replaytime = replaytime;
	}
	public String getSubcommentcontent() {
		return subcommentcontent;
	}
	public void setSubcommentcontent(String subcommentcontent) {
		this.subcommentcontent = subcommentcontent;
	}
	public String getSendid() {
		return sendid;
	}
	public void setSendid(String sendid) {
		this.sendid = sendid;
	}
}
