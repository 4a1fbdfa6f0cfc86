/*
 * Holds one message: id, title, content and a status, all strings.
 */
package com.bean;

public class RMessage {
	private String messageId;
	private String messageTitle;
	private String messageContent;
	/**
	 * Status is a string, so any check on it must compare contents with equals, not with ==.
	 */
	private String status;
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
