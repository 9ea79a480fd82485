// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * Common part of the line and bar charts: the data, axes and legend.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
	private T mData;
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stored here; MPAndroidChart also recalculates the value ranges from the new data.
	 */
	public void setData(T data) {
		mData = data;
	}

	public T getData() {
		return mData;
	}

	/**
	 * Ignored here; MPAndroidChart draws this text in a corner of the chart.
	 */
	public void setDescription(String desc) {
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setViewPortOffsets(float left, float top, float right, float bottom) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}
}
