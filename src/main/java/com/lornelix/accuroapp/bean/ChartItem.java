/*
 * Holds one chart page as plain fields filled through its setters. Strings start empty, both axis
 * bounds at 0 and the point list empty, so no getter returns null unless a setter was given null.
 * setAllValue keeps the caller's list itself, not a copy of it.
 */
package com.lornelix.accuroapp.bean;

import java.util.ArrayList;

/**
 * One page of the history chart pager: its name, y-axis range, unit and points.
 */
public class ChartItem {
	private String itemName = "";
	private String unit = "";
	private float axisMaxValue = 0;
	private float axisMinValue = 0;
	private ArrayList<ChartValueBean> allValue = new ArrayList<ChartValueBean>();

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void setAxisMaxValue(float axisMaxValue) {
		this.axisMaxValue = axisMaxValue;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}

	public void setAxisMinValue(float axisMinValue) {
		this.axisMinValue = axisMinValue;
	}

	public ArrayList<ChartValueBean> getAllValue() {
		return allValue;
	}

	public void setAllValue(ArrayList<ChartValueBean> allValue) {
		this.allValue = allValue;
	}
}
