/*
 * Pairs a plotted value with the label shown under it on the x axis; they start at 0 and empty.
 */
package com.lornelix.accuroapp.bean;

/**
 * One chart point: its value and its x-axis label.
 */
public class ChartValueBean {
	private float value = 0;
	private String xStr = "";

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getxStr() {
		return xStr;
	}

	public void setxStr(String xStr) {
		this.xStr = xStr;
	}
}
