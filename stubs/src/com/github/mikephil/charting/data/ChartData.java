// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/**
 * Common part of the chart data: the data sets.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private List<T> mDataSets;

	/**
	 * xVals is dropped here; MPAndroidChart keeps them as the x-axis labels.
	 */
	public ChartData(List<String> xVals, List<T> dataSets) {
		mDataSets = dataSets;
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueTypeface(Typeface tf) {
	}

	public void setHighlightEnabled(boolean enabled) {
	}
}
