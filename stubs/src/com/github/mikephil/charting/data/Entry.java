// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.data;

/**
 * One value at an x index (the position of its label in the chart data's x values).
 */
public class Entry {
	private float mVal;

	/**
	 * xIndex is dropped here; MPAndroidChart keeps it.
	 */
	public Entry(float val, int xIndex) {
		mVal = val;
	}

	public float getVal() {
		return mVal;
	}
}
