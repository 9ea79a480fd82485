// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxVisibleValueCount(int count) {
	}

	public void setDrawBarShadow(boolean enabled) {
	}
}
