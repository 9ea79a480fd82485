// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Common part of the data sets: the entries and the label.
 */
public abstract class DataSet<T extends Entry> {
	private List<T> mYVals;
	private String mLabel;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * Ignored here; MPAndroidChart makes this the set's only color.
	 */
	public void setColor(int color) {
	}

	public void setColors(int[] colors) {
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setValueTextColor(int color) {
	}

	public void setValueTextSize(float size) {
	}
}
