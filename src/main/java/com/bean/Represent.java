/*
 * Holds one representative's profile: id, image, short info, detail, telephone, name, position and
 * representno. Each field is a plain String with no parsing or validation, so numbers and ids keep
 * whatever format the caller supplies.
 */
package com.bean;

public class Represent {
	/**
	 * representId and representno are stored separately, and neither setter checks or links the
	 * other.
	 */
	private String representId;
	private String represntImg;
	private String represntInfo;
	private String represntDetail;
	/**
	 * The telephone is kept as text, so leading zeros and symbols such as "+" are preserved.
	 */
	private String telephone;
	private String representName;
	private String representPosition;
	private String representno;
	public String getRepresentId() {
		return representId;
	}
	public void setRepresentId(String representId) {
		this.representId = representId;
	}
	public String getRepresntImg() {
		return represntImg;
	}
	public void setRepresntImg(String represntImg) {
		this.represntImg = represntImg;
	}
	public String getRepresntInfo() {
		return represntInfo;
	}
	public void setRepresntInfo(String represntInfo) {
		this.represntInfo = represntInfo;
	}
	
	public String getRepresntDetail() {
		return represntDetail;
	}
	public void setRepresntDetail(String represntDetail) {
		this.represntDetail = represntDetail;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getRepresentName() {
		return representName;
	}
	public void setRepresentName(String representName) {
		this.representName = representName;
	}
	public String getRepresentPosition() {
		return representPosition;
	}
	public void setRepresentPosition(String representPosition) {
		this.representPosition = representPosition;
	}
	public String getRepresentno() {
		return representno;
	}
	public void setRepresentno(String representno) {
		this.representno = representno;
	}

}
