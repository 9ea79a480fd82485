// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {

	public LineData(List<String> xVals, LineDataSet dataSet) {
		super(xVals, toList(dataSet));
	}

	private static List<LineDataSet> toList(LineDataSet dataSet) {
		List<LineDataSet> list = new ArrayList<LineDataSet>();
		list.add(dataSet);
		return list;
	}
}
