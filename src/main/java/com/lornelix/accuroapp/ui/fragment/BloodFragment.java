/*
 * Shows the stored blood pressure pair on a tab and opens the measuring or history screen from the
 * shared buttons that initCommonBtn sets up. The view is inflated in onCreateView, and the value
 * TextView is found once the activity exists. onResume fills that TextView each time the tab comes
 * back, so a reading taken in the realtime screen appears on return.
 */
package com.lornelix.accuroapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.ui.activity.BloodHistoryActvitiy;
import com.lornelix.accuroapp.ui.activity.BloodRealtimeActivity;
import com.lornelix.bluetoothLib.LibBaseFragment;

/**
 * Blood pressure tab: the last high/low values, with buttons to a measurement and the history.
 */
public class BloodFragment extends LibBaseFragment {
	private TextView mValueTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_blood, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initCommonBtn();
		mValueTV = (TextView) getView().findViewById(R.id.text_view_value);
	}

	@Override
	public void onResume() {
		super.onResume();
		int high = mApp.getBloodHighValue();
		int low = mApp.getBloodLowValue();
		// As on the main screen: the placeholder only when neither value is set.
		if (high <= 0 && low <= 0) {
			mValueTV.setText("---/-- mmHg");
		} else {
			mValueTV.setText(high + "/" + low + " mmHg");
		}
	}

	@Override
	protected void onRunBtnClick() {
		startActivity(new Intent(getActivity(), BloodRealtimeActivity.class));
	}

	@Override
	protected void onHistoryBtnClick() {
		startActivity(new Intent(getActivity(), BloodHistoryActvitiy.class));
	}
}
