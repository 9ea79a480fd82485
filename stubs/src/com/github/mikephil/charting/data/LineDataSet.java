// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.formatter.FillFormatter;

public class LineDataSet extends DataSet<Entry> {

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * Ignored here, so the formatter is never called; MPAndroidChart's renderer asks it where to
	 * end the fill of a filled line.
	 */
	public void setFillFormatter(FillFormatter formatter) {
	}

	public void setAxisDependency(AxisDependency dependency) {
	}

	public void setLineWidth(float width) {
	}

	public void setCircleSize(float size) {
	}

	public void setCircleColor(int color) {
	}

	public void setDrawCircles(boolean enabled) {
	}

	public void setDrawCircleHole(boolean enabled) {
	}

	public void setDrawCubic(boolean enabled) {
	}

	public void setCubicIntensity(float intensity) {
	}

	public void setFillColor(int color) {
	}

	public void setFillAlpha(int alpha) {
	}

	public void setHighLightColor(int color) {
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
	}
}
