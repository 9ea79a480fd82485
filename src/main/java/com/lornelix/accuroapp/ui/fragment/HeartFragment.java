/*
 * Shows the stored average heart rate on a tab and opens the live or history screen from the
 * shared buttons set up by initCommonBtn. The TextView is looked up once the activity is created,
 * which is before any onResume. onResume rewrites it from mApp on every return, so a value saved
 * by the live screen shows when the tab comes back.
 */
package com.lornelix.accuroapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.ui.activity.HeartHistoryActvitiy;
import com.lornelix.accuroapp.ui.activity.HeartRealtimeActvitiy;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.bluetoothLib.LibBaseFragment;

/**
 * Heart tab: the last average heart rate, with buttons to the live session and the history.
 */
public class HeartFragment extends LibBaseFragment {
	private TextView mValueTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_heart, container, false);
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
		mValueTV.setText(AppUtil.getIntValueStr(mApp.getHeartAvgValue(), "bpm"));
	}

	@Override
	protected void onRunBtnClick() {
		startActivity(new Intent(getActivity(), HeartRealtimeActvitiy.class));
	}

	@Override
	protected void onHistoryBtnClick() {
		startActivity(new Intent(getActivity(), HeartHistoryActvitiy.class));
	}
}
