/*
 * Label and image of one grid cell; GridAdapter passes gridImgDrawable to setImageResource, so it
 * must hold a drawable resource id.
 */
package com.bean;

public class GridItem {
	private String gridName;
	private int gridImgDrawable;
	public String getGridName() {
		return gridName;
	}
	public void setGridName(String gridName) {
		this.gridName = gridName;
	}
	public int getGridImgDrawable() {
		return gridImgDrawable;
	}
	public void setGridImgDrawable(int gridImgDrawable) {
		this.gridImgDrawable = gridImgDrawable;
	}
}
