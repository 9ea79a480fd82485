/*
 * Supplies WheelView with a contiguous range of integers as text, computed on demand from the two
 * bounds, so no list of items is stored.
 */
package com.lornelix.accuroapp.ui.view.wheel;

/**
 * The whole numbers from minValue to maxValue, each written with format (e.g. "%02d") when one is
 * given. Item 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// For 0 to 59 this gives 60; a maxValue below minValue gives 0 or less, and getItem then
		// returns null for every index.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		if (getItemsCount() <= 0) {
			return 0;
		}
		// Only the two ends are measured; for -100 to 5 the result is 4, from "-100".
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
