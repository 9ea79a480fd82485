// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.interfaces;

/**
 * The chart a line data set is drawn in (LineChart); handed to a FillFormatter.
 */
public interface LineDataProvider {
}
