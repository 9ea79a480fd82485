/*
 * Replaces Robolectric's TabHost and TabSpec shadows with empty ones, so the framework's own tab
 * code runs, as on a device.
 */
package com.lornelix.accuroapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tabs apart from the TabWidget; these empty
 * shadows take their place, so the framework's real tab code runs, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
