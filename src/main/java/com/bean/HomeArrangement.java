/*
 * Holds one arrangement record as three strings: an id, a username and the arrange text, each null
 * until set.
 */
package com.bean;

public class HomeArrangement {
	private String id;
	private String username;
	private String arrange;
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getArrange() {
		return arrange;
	}
	public void setArrange(String arrange) {
		this.arrange = arrange;
	}
}
