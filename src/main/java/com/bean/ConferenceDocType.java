/*
 * Pairs a typeid with a typeName, both set only through setters.
 */
package com.bean;

public class ConferenceDocType {
	private String typeid;
	private String typeName;
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
