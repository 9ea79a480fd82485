// Stand-in for the MPAndroidChart library (2.1.x API shape), a chart renderer: it keeps what it is
// given and draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Common part of the axes and the legend.
 */
public abstract class ComponentBase {
	public void setEnabled(boolean enabled) {
	}

	public void setTextColor(int color) {
	}

	public void setTypeface(Typeface tf) {
	}
}
