/*
 * A plain holder pairing a column name with an integer width; the setters store any value without
 * checks.
 */
package com.lornelix.android.bean;

/**
 * 表头信息: a column's name and width.
 */
public class TableHeadItem {
	private String name;
	private int width;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
