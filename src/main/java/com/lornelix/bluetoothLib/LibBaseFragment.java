/*
 * Base of fragments that need the stored user and goal, the btn_run and btn_history buttons, and a
 * BLE link. onCreate takes the application and loads the user and goal from preferences.
 * initCommonBtn must wait until the view exists. The BLE part forwards BleLink's Callback events
 * to overridable no-op hooks on the main thread, the same way LibBaseActivity does.
 */
package com.lornelix.bluetoothLib;

import android.os.Bundle;
import android.view.View;

import com.lornelix.accuroapp.AccuroApp;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.android.ui.SmartBaseFragment;

/**
 * Base of the main screen's tabs: the stored user and goal, the run and history buttons, and a
 * BLE device reached through one notify and one write characteristic. The device callbacks run on
 * the UI thread and do nothing unless overridden.
 */
public class LibBaseFragment extends SmartBaseFragment {
	/** The app typed as AccuroApp (SmartBaseFragment keeps it as LornelixApp). */
	protected AccuroApp mApp;
	/**
	 * Never null after onCreate: when nothing is stored it holds a new, empty AppUserBean.
	 */
	protected AppUserBean mAppUserInfo;
	/**
	 * Never null after onCreate, for the same reason.
	 */
	protected UserGoalInfo mUserGoal;

	private final BleLink mBleLink = new BleLink(new BleLink.Callback() {
		@Override
		public void onConnect() {
			onDeviceConnect();
		}

		@Override
		public void onCanSend() {
			// Qualified so that it reaches the fragment's hook and not this anonymous class's own
			// onCanSend.
			LibBaseFragment.this.onCanSend();
		}

		@Override
		public void onDisconnect() {
			onDeviceDisconnect();
		}

		@Override
		public void onRead(byte[] data) {
			onDeviceRead(data);
		}

		@Override
		public void onWrite(boolean isSuccess, byte[] data) {
			onDeviceWrite(isSuccess, data);
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before refreshUserInfo, which reads preferences through mApp.
		mApp = (AccuroApp) getActivity().getApplication();
		refreshUserInfo();
	}

	/**
	 * Reloads the stored user and goal, with empty beans when nothing is stored.
	 */
	protected void refreshUserInfo() {
		// Returns null when nothing is stored; the empty bean keeps later field reads from
		// failing.
		mAppUserInfo = mApp.getPreferncesObject(AppUserBean.class);
		if (mAppUserInfo == null) {
			mAppUserInfo = new AppUserBean();
		}
		mUserGoal = mApp.getPreferncesObject(UserGoalInfo.class);
		if (mUserGoal == null) {
			mUserGoal = new UserGoalInfo();
		}
	}

	/**
	 * Wires the layout's btn_run and btn_history to onRunBtnClick and onHistoryBtnClick. Call it
	 * once the view exists.
	 */
	protected void initCommonBtn() {
		// getView() is null before the view is created, so calling this earlier throws. A layout
		// without one of the buttons just skips it.
		View runBtn = getView().findViewById(R.id.btn_run);
		if (runBtn != null) {
			runBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRunBtnClick();
				}
			});
		}
		View historyBtn = getView().findViewById(R.id.btn_history);
		if (historyBtn != null) {
			historyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHistoryBtnClick();
				}
			});
		}
	}

	protected void onRunBtnClick() {
	}

	protected void onHistoryBtnClick() {
	}

	/**
	 * Connects to the device at address; notifications of notifyUuid come to onDeviceRead and
	 * sendDataToDevice writes to writeUuid.
	 */
	protected void startConnectDevice(String notifyUuid, String writeUuid, String address) {
		// Needs the fragment attached: getActivity() is null otherwise, and connect() would then
		// fail on the null context.
		mBleLink.connect(getActivity(), notifyUuid, writeUuid, address);
	}

	protected void sendDataToDevice(byte[] data) {
		mBleLink.send(data);
	}

	protected void disconnectDevice() {
		// Safe to call without a connection; BleLink then just returns.
		mBleLink.disconnect();
	}

	protected void onDeviceConnect() {
	}

	/** The device is connected and its notifications are on. */
	protected void onCanSend() {
	}

	protected void onDeviceDisconnect() {
	}

	protected void onDeviceRead(byte[] data) {
	}

	protected void onDeviceWrite(boolean isSuccess, byte[] data) {
	}
}
