// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.components;

/**
 * Common part of the x and y axes.
 */
public abstract class AxisBase extends ComponentBase {

	public void setDrawGridLines(boolean enabled) {
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setAxisLineColor(int color) {
	}
}
