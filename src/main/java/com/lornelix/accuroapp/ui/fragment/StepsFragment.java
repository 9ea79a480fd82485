/*
 * Inflates the steps layout for its tab and does nothing else: it has no value field, no onResume
 * refresh and no button handlers of its own.
 */
package com.lornelix.accuroapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornelix.accuroapp.R;
import com.lornelix.bluetoothLib.LibBaseFragment;

/**
 * Steps tab: only its title, as no step counter is supported.
 */
public class StepsFragment extends LibBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_steps, container, false);
	}
}
