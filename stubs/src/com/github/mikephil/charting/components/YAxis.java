// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	/** The axis a data set is drawn against. */
	public enum AxisDependency {
		/**
		 * Only LEFT here; MPAndroidChart also has RIGHT.
		 */
		LEFT
	}

	public void setPosition(YAxisLabelPosition pos) {
	}

	public void setAxisMaxValue(float max) {
	}

	public void setAxisMinValue(float min) {
	}

	public void setLabelCount(int count, boolean force) {
	}

	public void setStartAtZero(boolean startAtZero) {
	}

	public void setSpaceBottom(float percent) {
	}
}
