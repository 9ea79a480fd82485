// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;

/**
 * Gives the y position down to which the area under a line is filled.
 */
public interface FillFormatter {
	float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider);
}
