/*
 * Holds one conference agenda entry: its start and end times, title, time, image, content, id and
 * attached materials. AgenderFragment groups these entries by the date part of the start time.
 */
package com.bean;

import java.util.ArrayList;

public class ConferenceDoc {
	private long calenderid;
	/**
	 * AgenderFragment takes the text before the first space as the day, so "2015-10-20 09:00"
	 * files under "2015-10-20". A value with no space is used whole, and a null value throws when
	 * filtered.
	 */
	private String	agendertime;
	private String	agenderendtime;
	private String	doctitle;
	private String	doctime;
	private String	docimg;
	private String	doccontent;
	private String docid;
	/**
	 * The setter stores the given list itself and the getter returns that same list, so changes
	 * made through either are shared.
	 */
	private ArrayList<Meterial> meterials;
	public String getDoctitle() {
		return doctitle;
	}
	public void setDoctitle(String doctitle) {
		this.doctitle = doctitle;
	}
	public String getDoctime() {
		return doctime;
	}
	public void setDoctime(String doctime) {
		this.doctime = doctime;
	}
	public String getDocimg() {
		return docimg;
	}
	public void setDocimg(String docimg) {
		this.docimg = docimg;
	}
	public String getDoccontent() {
		return doccontent;
	}
	public void setDoccontent(String doccontent) {
		this.doccontent = doccontent;
	}
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public ArrayList<Meterial> getMeterials() {
		return meterials;
	}
	public void setMeterials(ArrayList<Meterial> meterials) {
		this.meterials = meterials;
	}
	public String getAgendertime() {
		return agendertime;
	}
	public void setAgendertime(String agendertime) {
		this.agendertime = agendertime;
	}
	public String getAgenderendtime() {
		return agenderendtime;
	}
	public void setAgenderendtime(String agenderendtime) {
		this.agenderendtime = agenderendtime;
	}
	public long getCalenderid() {
		return calenderid;
	}
	public void setCalenderid(long calenderid) {
		this.calenderid = calenderid;
	}
	
	

}
