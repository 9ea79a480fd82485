// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	/** The axis a data set is drawn against. */
	public enum AxisDependency {
		LEFT
	}

	private YAxisLabelPosition mPosition;
	private float mAxisMaxValue = Float.NaN;
	private float mAxisMinValue = Float.NaN;
	private int mLabelCount = 6;

	public void setPosition(YAxisLabelPosition pos) {
		mPosition = pos;
	}

	public YAxisLabelPosition getLabelPosition() {
		return mPosition;
	}

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	/** The value setAxisMaxValue got (NaN when never set). */
	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}

	public void setAxisMinValue(float min) {
		mAxisMinValue = min;
	}

	/** The value setAxisMinValue got (NaN when never set). */
	public float getAxisMinValue() {
		return mAxisMinValue;
	}

	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setStartAtZero(boolean startAtZero) {
	}

	public void setSpaceBottom(float percent) {
	}
}
