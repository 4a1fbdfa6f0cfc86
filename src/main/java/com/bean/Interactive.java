/*
 * Holds one exchange between a sender and a receiver, with its content, image list string and
 * time.
 */
package com.bean;

public class Interactive {
	private String id;
	private String content;
	private String imglist;
	/**
	 * Sender and receiver are plain strings; nothing in this class links them to user records.
	 */
	private String receiver;
	private String sender;
	/**
	 * Time is kept as given, unparsed.
	 */
	private String time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImglist() {
		return imglist;
	}
	public void setImglist(String imglist) {
		this.imglist = imglist;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
