// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.LineDataProvider;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
