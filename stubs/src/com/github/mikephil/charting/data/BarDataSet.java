// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	private float mBarSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** The space between bars in percent of a bar's slot (kept as a fraction). */
	public void setBarSpacePercent(float percent) {
		mBarSpace = percent / 100f;
	}

	/** The space between bars as a fraction (setBarSpacePercent / 100). */
	public float getBarSpace() {
		return mBarSpace;
	}
}
