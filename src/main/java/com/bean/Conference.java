/*
 * Holds one conference: title, address, start and end times, image string, organizers and a list
 * of ConferenceDocType entries.
 */
package com.bean;

import java.util.ArrayList;

public class Conference {
	private String id;
	private String title;
	private String address;
	/**
	 * Start and end times are plain strings; nothing here parses them or checks that one comes
	 * before the other.
	 */
	private String startTime;
	private String endTime;
	/**
	 * One string; how it names the image is up to the code that sets it.
	 */
	private String img;
	private String organize;
	private String assistOrganize;
	/**
	 * Null until its setter runs, which stores the caller's list itself rather than a copy.
	 */
	private ArrayList<ConferenceDocType> conferenceDocTypeList;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setOrganize(String organize) {
		this.organize = organize;
	}
	public void setAssistOrganize(String assistOrganize) {
		this.assistOrganize = assistOrganize;
	}
	public void setConferenceDocTypeList(ArrayList<ConferenceDocType> conferenceDocTypeList) {
		this.conferenceDocTypeList = conferenceDocTypeList;
	}
}
