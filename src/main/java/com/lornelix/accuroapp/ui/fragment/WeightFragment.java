/*
 * Shows the user's latest weight, body fat, goal weight, progress toward the goal and total loss,
 * and takes new readings in three ways: a Bluetooth LE scale that is scanned for, connected to and
 * read once; a WiFi scale whose id comes back from a capture activity and whose value is then
 * polled from the server; or a manual entry dialog. The current reading lives in mWeightKg (always
 * kilograms) and mFat (percent), and updateUi converts to pounds for display when mUnit is 2. A
 * new BLE or manual reading is saved locally first and then uploaded in two requests: a pre-upload
 * that returns a measurement id, then the value itself. If the second reply parses, the record is
 * marked uploaded and saved again. onResume reloads user data and the newest stored weight, except
 * right after an activity result.
 */
package com.lornelix.accuroapp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.FatValueBean;
import com.lornelix.accuroapp.bean.UploadWgtResult;
import com.lornelix.accuroapp.bean.WeightValueBean;
import com.lornelix.accuroapp.bean.WifiWgtResult;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.ui.activity.MainActivity;
import com.lornelix.accuroapp.ui.activity.WeightHistoryActvitiy;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.accuroapp.util.ArithUtil;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.DataUtil;
import com.lornelix.android.util.Util;
import com.lornelix.bluetoothLib.LibBaseFragment;
import com.lornelix.expand.http.NetworkDelegate;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Bluetooth scale events reach this fragment through the LibBaseFragment overrides further down:
 * onDeviceConnect, onCanSend, onDeviceRead and onDeviceDisconnect.
 */
@SuppressLint("NewApi")
public class WeightFragment extends LibBaseFragment {
	private static final String TAG = WeightFragment.class.getSimpleName();
	

	private boolean mScanning;
	private Handler mHandler;
	private final static long SCAN_PERIOD = 15000;
	
	private BluetoothAdapter mBluetoothAdapter;
	private final String WGT_UUID_STR = "0000ffe0-0000-1000-8000-00805f9b34fb";
	/**
	 * Receive and send characteristic UUIDs that connectWgtDevice passes to startConnectDevice.
	 */
	private final String WGT_REV_UUID_STR = "0000ffe4-0000-1000-8000-00805f9b34fb";
	private final String WGT_SEND_UUID_STR = "0000ffe9-0000-1000-8000-00805f9b34fb";
	/**
	 * Set by the scan callback to the first device with a matching name, then read by
	 * connectWgtDevice for its address.
	 */
	private BluetoothDevice mTagDevice = null;

	// 控件引用
	private TextView mWeightTV;
	private TextView mGoalTV;
	private TextView mLossTV;
	private TextView mToGoalTV;
	private TextView mFatTV;
	private TextView mUnitTV;
	private TextView mStateTV;
	private RelativeLayout mGoalWgtLay;
	
	/**
	 * Latch so that only the first measurement packet of a connection is handled; onDeviceConnect
	 * clears it.
	 */
	private boolean mBLEIsReadValue = false;
	private boolean mDeviceConnect = false;

	// 变量
	// unit: 1 = kg, 2 = lb
	private int mUnit = 2;
	/**
	 * Defaults that sentUserInfoToDevice uses until initUserData replaces them from the user
	 * profile.
	 */
	private int mSex = 1;
	private int mAge = 30;
	private int mHgt = 180;
	/**
	 * Goal and current weight are both held in kilograms; mFat is a percentage.
	 */
	private double mWgtGoalKg = 0.0;
	private double mWeightKg = 0.0;
	private double mFat = 0.0;

	/**
	 * After sorting, the last element is taken as the weight to show.
	 */
	private ArrayList<WeightValueBean> mAllWgtData = new ArrayList<WeightValueBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Created on the main thread, so the WiFi polls posted to it run on the UI thread.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weight_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs getView(), which only exists after onCreateView has returned.
		initView();
	}

	/**
	 * Copies gender, age and height from mAppUserInfo into the fields that are sent to the BLE
	 * scale; with no profile the defaults stay.
	 */
	private void initUserData() {
		AppUserBean userBean = mAppUserInfo;
		if (userBean != null) {
			mSex = userBean.getGender();
			Date birthDate = AppUtil.stringToDate3(userBean.getBodyBirthDay());
			if (birthDate != null) {
				Date nowDate = new Date();
				// Age is only the difference of the calendar years. For example, someone born in
				// December 1990 counts as 30 throughout 2020.
				mAge = nowDate.getYear() - birthDate.getYear();
			}
			double hgtMeter = userBean.getBodyHgt();
			// Height in unit 2 is scaled by footToMeter(). Either way the result times 100,
			// truncated, becomes mHgt, e.g. 1.80 gives 180.
			if (userBean.getHgtUnit() == 2) {
				hgtMeter = hgtMeter * AppUtil.footToMeter();
			}
			mHgt = (int) (hgtMeter * 100);
		}
	}
	
	/**
	 * Set by onActivityResult so that the next onResume skips the reload. This keeps the zeroed
	 * values and blank display that startGetWifiValue has just set.
	 */
	private boolean mIsActResult = false;
	
	@Override
	public void onResume() {
		super.onResume();
		if (mIsActResult) {
			mIsActResult = false;
		} else {
			refreshUserInfo();
			mUnit = mApp.getWgtUnit();
			mFat = mApp.getFatValue();
			mWgtGoalKg = mUserGoal.getGoalWgtKg();
			initUserData();
			
			// Stored weights keep the unit they were saved in, so a pound value is divided by
			// kgToLb() to get kilograms before it becomes mWeightKg and the app-wide value.
			readListFormDatabase(WeightValueBean.class, "", new IDbReadCallback<WeightValueBean>() {
				@Override
				public void callback(ArrayList<WeightValueBean> resultList) {
					mAllWgtData.clear();
					mAllWgtData.addAll(resultList);
					Collections.sort(mAllWgtData);
					if (mAllWgtData.size() > 0) {
						WeightValueBean wgtBean = mAllWgtData.get(mAllWgtData.size() - 1);
						double wgt = wgtBean.getWgtValue();
						if (wgtBean.getMeasUnit() == 2) {
							wgt = wgt / AppUtil.kgToLb();
						}
						mApp.setWgtKgValue(wgt);
						mWeightKg = wgt;
					}
					updateUi();
				}
			});
			
			// Shows the current fields at once. The database callback calls updateUi again with
			// the newest stored weight.
			updateUi();
		}
	}

	private void initView() {
		initCommonBtn();
		
		mStateTV = (TextView) getView().findViewById(R.id.text_view_state);
		mWeightTV = (TextView) getView().findViewById(R.id.text_weight);
		mGoalTV = (TextView) getView().findViewById(R.id.text_goal_weight);
		mLossTV = (TextView) getView().findViewById(R.id.text_loss_goal_weight);
		mToGoalTV = (TextView) getView().findViewById(R.id.text_to_goal);
		mFatTV = (TextView) getView().findViewById(R.id.text_fat);
		mUnitTV = (TextView) getView().findViewById(R.id.text_kgs);
		mGoalWgtLay = (RelativeLayout) getView().findViewById(R.id.goal_layoyt);
		// Tapping the goal area opens the dialog that edits mWgtGoalKg.
		mGoalWgtLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWgtGoalDialog();
			}
		});
	}

	@Override
	protected void onHistoryBtnClick() {
		Intent intent = new Intent(getActivity(), WeightHistoryActvitiy.class);
		startActivity(intent);
	}
	
	@Override
	protected void onRunBtnClick() {
		// The run button only offers the choice of BLE, WiFi or manual entry; nothing is measured
		// until one is picked.
		showSelectWgtScale();
	}
	
	/**
	 * Blanks the readings first, so the old values are not taken for the result of the new scan.
	 */
	private void stratBleScale() {
		showNullFatAndWeight();
		scanLeDevice(true);
	}
	
	private void showNullFatAndWeight() {
		mWeightTV.setText("---.-");
		String unitStr;
		if (mUnit == 2) {
			unitStr = "lb";
		} else {
			unitStr = "kg";
		}
		mUnitTV.setText(unitStr);
		mFatTV.setText("Fat: ---.-%");
	}
	
	
	/**
	 * Generation counter, written on the UI thread and read by the timer thread, which is why it
	 * is volatile.
	 */
	private volatile int mScanNo = 0;
	
	/**
	 * Every call ends the timer thread of the scan before, so only the latest scan's timer acts.
	 */
	private void scanLeDevice(boolean enable) {
		// The counter is bumped for a stop as well as a start, so a stop also cancels the pending
		// timer. Example: a start takes number 1; a stop makes mScanNo 2; the timer wakes holding
		// 1, sees it differs from 2, and returns without touching the status text.
		final int scanNo = ++mScanNo;
		if (enable) {
			// This thread waits the full SCAN_PERIOD of 15 s, then, unless the scan was stopped or
			// started again meanwhile, stops the scan and sets the prompt text.
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(SCAN_PERIOD);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (scanNo != mScanNo) {
						return;
					}
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					updateStateText("Please turn device on");
				}
			}.start();
			
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			updateStateText("Try to connect with your BLE device");
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	
	/**
	 * Matching stops the scan and starts the connection on the UI thread.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Returns when the fragment is detached, since getActivity() is needed to post to the
			// UI thread. Devices without a name are ignored.
			if ((getActivity() == null) || (device == null) || (device.getName() == null)) {
				return;
			}
			String deviceName = device.getName();
			Log.d(TAG, "onLeScan => " + device.getName());
			if ((deviceName != null)
					&& (deviceName.equals("YUNMAI-JY0002") || deviceName.equals("ACCURO-FL301"))) {
				mTagDevice = device;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stopping first bumps mScanNo, so the 15 s timer cannot later replace the
						// status with the power-on prompt.
						scanLeDevice(false);
						connectWgtDevice();
					}
				});
			}
		}
	};
	
	/**
	 * Requires mTagDevice to be set by the scan callback. The connection's progress comes back
	 * through the onDevice... overrides.
	 */
	private void connectWgtDevice() {
		startConnectDevice(WGT_REV_UUID_STR, WGT_SEND_UUID_STR, mTagDevice.getAddress());
	}
	
	/**
	 * Can be called from background threads because it posts to the UI thread. It does nothing
	 * once the fragment is detached.
	 */
	private void updateStateText(final String text) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mStateTV.setText(text);
				}
			});
		}
	}
	
	/**
	 * The progress percentage is (first − current) / (first − goal) × 100. Example: first 100 kg,
	 * goal 80 kg, current 90 kg gives 10 / 20 × 100 = 50. In pound mode all three values are
	 * scaled by the same factor, so the percentage is the same.
	 */
	private void updateUi() {
		// weight
		double weight = mWeightKg;
		double goalWgt = mWgtGoalKg;
		double firstWgt = getFirstWgtKg();
		String unitStr;
		if (mUnit == 2) {
			weight = ArithUtil.mul(weight, AppUtil.kgToLb());
			goalWgt = ArithUtil.mul(goalWgt, AppUtil.kgToLb());
			firstWgt = ArithUtil.mul(firstWgt, AppUtil.kgToLb());
			unitStr = "lb";
		} else {
			unitStr = "kg";
		}
		mUnitTV.setText(unitStr);
		mWeightTV.setText(AppUtil.getDoubleValueAfterOneStr(weight, ""));
		String fatStr = AppUtil.getDoubleValueAfterOneStr(mFat, "");
		mFatTV.setText("Fat: " + fatStr + "%");

		mGoalTV.setText(AppUtil.getDoubleValueAfterOneStr(goalWgt, unitStr));

		// A first weight equal to the goal would divide by zero. A weight of zero or less means no
		// value, so the percentage is shown as dashes.
		if ((Math.abs(firstWgt - goalWgt) < 1e-4) || (weight <= 0.0)
				|| (firstWgt <= 0.0) || (goalWgt <= 0.0)) {
			mToGoalTV.setText("---.-");
		} else {
			double toGoal = ArithUtil.sub(firstWgt, weight);
			double goalBet = ArithUtil.sub(firstWgt, goalWgt);
			toGoal = ArithUtil.div(toGoal, goalBet);
			toGoal = ArithUtil.mul(toGoal, 100d);
			mToGoalTV.setText(AppUtil.getDoubleValueAfterOneStr(toGoal, ""));
		}
		
		updateWgtLossUi();
	}
	
	/**
	 * The starting weight is the profile body weight in the profile's own unit. Unit 1 is used as
	 * kilograms; anything else is divided by kgToLb().
	 */
	private double getFirstWgtKg() {
		double firstWgt = 0;
		AppUserBean userBean = mAppUserInfo;
		if (userBean.getWgtUnit() == 1) {
			firstWgt = userBean.getBodyWgt();
		} else {
			firstWgt = userBean.getBodyWgt() / AppUtil.kgToLb();
		}
		return firstWgt;
	}
	
	/**
	 * Loss is first weight minus current weight, so a gain shows as negative. It is hidden when
	 * there is no current weight or when the difference is under 0.01 in the display unit.
	 */
	private void updateWgtLossUi() {
		double weight = mWeightKg;
		double firstWgtKg = getFirstWgtKg();
		double lossWgtKg = firstWgtKg - weight;
		
		String unitStr;
		if (mUnit == 2) {
			weight = AppUtil.kgToLb() * weight;
			lossWgtKg = AppUtil.kgToLb() * lossWgtKg;
			unitStr = "lb";
		} else {
			unitStr = "kg";
		}
		if ((weight < 0.01) || (Math.abs(lossWgtKg) < 0.01)) {
			mLossTV.setText("---.-");
		} else {
			mLossTV.setText(Util.getPointAfterTwoDataStr(lossWgtKg) + " " + unitStr);
		}
	}
	
	private WeightValueBean mUploadWgt = null;
	
	/**
	 * isEnter is passed on to the upload request: it is true from the manual dialog and false from
	 * the BLE scale. Readings under 0.01 kg are neither saved nor sent.
	 */
	private void uploadWgtToServer(final boolean isEnter) {
		if (mWeightKg < 0.01) {
			return;
		}
		mUploadWgt = new WeightValueBean();
		mUploadWgt.setMeasTimes(new Date().getTime());
		mUploadWgt.setIsUpload(0);
		mUploadWgt.setMeasUnit(mUnit);
		// The value is stored in the display unit together with that unit, which is why onResume
		// converts pounds back to kilograms.
		mUploadWgt.setWgtValue(mUnit == 1 ? mWeightKg
				: mWeightKg * AppUtil.kgToLb());
		
		// Saved before any request, so the reading is kept locally with isUpload 0 if either
		// request fails. The later save under the same id updates that record.
		saveObjToDatabase(mUploadWgt, mUploadWgt.getId(), null);
		// The callbacks keep this record: a later reading may replace the field before they run.
		final WeightValueBean wgtBean = mUploadWgt;
		
		BaseRequest req = PostDataFactory.weightPreUploadReq(mApp.getBodyId());
		PostDataFactory.httpPost(req, new IHttpCallback<String>() {
			@Override
			public void error(int errorCode, String errorMessage) {
			}

			@Override
			public void callback(String result) {
				// The pre-upload reply is a quoted integer, for example "\"123\"" gives 123. Only
				// a positive id leads to the second request.
				final int measeId = Integer.parseInt(result.replace("\"", ""));
				if (measeId > 0) {
					// The date sent is taken when this reply arrives, not from the saved
					// measurement time.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					double weight = wgtBean.getWgtValue();
					BaseRequest putReq = PostDataFactory.weightUploadReq(mApp.getBodyId(),
							measeId, weight, wgtBean.getMeasUnit(), sdf.format(new Date()), isEnter);
					PostDataFactory.httpPost(putReq, new IHttpCallback<String>() {
						@Override
						public void error(int errorCode, String errorMessage) { 
						}

						@Override
						public void callback(String result) {
							// Removing the brackets lets a one-element JSON array parse as a
							// single object. A parse failure or a body id of zero or less leaves
							// the record marked as not uploaded.
							result = result.replace("[", "").replace("]", "");
							boolean isSuccess = false;
							try {
								UploadWgtResult bean = new Gson().fromJson(result,
										UploadWgtResult.class);
								if (bean.get_nBodyId() > 0) {
									isSuccess = true;
								}
							} catch (Exception e) {
							}
							if (isSuccess) {
								wgtBean.setIsUpload(1);
								wgtBean.setMeasId(measeId);
								saveObjToDatabase(wgtBean, wgtBean.getId(), null);
							}
						}
					}, String.class);
				}
			}
		}, String.class);
	}
	
	private FatValueBean mUploadFat = null;
	
	/**
	 * Same two-step upload as the weight. The second reply is also parsed as UploadWgtResult and
	 * needs a positive body id for the fat record to be marked uploaded.
	 */
	private void uploadFatToServer(final double fat, final double wat, 
			final int othVal1, final int othval2) {
		mUploadFat = new FatValueBean();
		mUploadFat.setMeasTimes(new Date().getTime());
		mUploadFat.setIsUpload(0);
		mUploadFat.set_dFatValue(fat);
		mUploadFat.set_dWatValue(wat);
		
		saveObjToDatabase(mUploadFat, mUploadFat.getId(), null);
		final FatValueBean fatBean = mUploadFat;
		
		BaseRequest req = PostDataFactory.fatPreUploadReq(mApp.getBodyId());
		PostDataFactory.httpPost(req, new IHttpCallback<String>() {
			@Override
			public void error(int errorCode, String errorMessage) {
			}

			@Override
			public void callback(String result) {
				final int measeId = Integer.parseInt(result.replace("\"", ""));
				if (measeId > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					BaseRequest putReq = PostDataFactory.fatUploadReq(mApp.getBodyId(),
							measeId, fat, wat, othVal1, othval2,
							180.0, 1, sdf.format(new Date()));
					PostDataFactory.httpPost(putReq, new IHttpCallback<String>() {
						@Override
						public void error(int errorCode, String errorMessage) { 
						}

						@Override
						public void callback(String result) {
							result = result.replace("[", "").replace("]", "");
							boolean isSuccess = false;
							try {
								UploadWgtResult bean = new Gson().fromJson(result,
										UploadWgtResult.class);
								if (bean.get_nBodyId() > 0) {
									isSuccess = true;
								}
							} catch (Exception e) {
							}
							if (isSuccess) {
								fatBean.setIsUpload(1);
								fatBean.setMeasId(measeId);
								saveObjToDatabase(fatBean, fatBean.getId(), null);
							}
						}
					}, String.class);
				}
			}
		}, String.class);
	}
	
	/**
	 * Water is derived as (100 − fat) × 11 / 16; for example, fat 20 gives 80 × 11 / 16 = 55. A
	 * fat value under 0.01 uploads nothing.
	 */
	private void uploadFatToServerPre() {
		if (mFat < 0.01) {
			return;
		}
		double _fWatVal = (100 - mFat) * 11 / 16;
		uploadFatToServer(mFat, _fWatVal, 0, 0);
	}
	
	/**
	 * Applies a BLE reading on the UI thread. The fields are set before the upload calls because
	 * those calls read mWeightKg and mFat rather than parameters.
	 */
	private void getBleScaleWeightValue(final double weight, final double fat) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The device is disconnected 5 s later on a separate thread. The status text
					// already reads disconnected before that happens.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
							}
							disconnectDevice();
						}
					}.start();
					
					updateStateText("BLE Device Disconnected");
					mWeightKg = weight;
					updateWeightText();
					mFat = fat;
					updateFatText();
					uploadWgtToServer(false);
					uploadFatToServerPre();
					updateUi();
				}
			});
		}
	}
	
	/**
	 * Builds a 15-byte packet in which height, gender, age and unit are filled from the fields and
	 * every other byte is fixed. A gender of 1 gives 0x01 and any other value gives 0x02; a unit
	 * of 1 gives 0x01 and any other value gives 0x02.
	 */
	private void sentUserInfoToDevice() {
		byte[] b = new byte[15];
		b[0] = 0x0f;
		b[1] = (byte) 0x90;
		b[2] = 0x01;
		b[3] = 0x01;
		b[4] = 0x00;
		b[5] = 0x00;
		b[6] = 0x00;
		b[7] = DataUtil.intToByteArray(mHgt, 1)[0];
		if (mSex == 1) {
			b[8] = 0x01;
		} else {
			b[8] = 0x02;
		}
		b[9] = DataUtil.intToByteArray(mAge, 1)[0];
		b[10] = 0x52;
		b[11] = 0x66;
		b[12] = 0x19;
		b[13] = 0x48;
		if (mUnit == 1) {
			b[14] = 0x01;
		} else {
			b[14] = 0x02;
		}
		sendDataToDevice(b);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// WiFi polling ends with the fragment: the delayed check goes, and a reply on its way
		// polls no more.
		mIsCheckWifiValue = false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Clearing the latch lets this new connection deliver one reading.
	 */
	@Override
	protected void onDeviceConnect() {
		updateStateText("BLE Device Connected");
		mDeviceConnect = true;
		mBLEIsReadValue = false;
	}
	
	/**
	 * Sends the user packet 15 times, 100 ms apart (about 1.5 s in all), on a background thread so
	 * the UI thread is not blocked by the sleeps.
	 */
	@Override
	protected void onCanSend() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				int count = 15;
				for (int i = 0; i < count; i++) {
					sentUserInfoToDevice();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onDeviceDisconnect() {
		updateStateText("BLE Device Disconnected");
		mDeviceConnect = false;
	}

	/**
	 * Values are big-endian. For example, weight bytes 0x1F, 0x40 give 8000, which is 80.00 and is
	 * stored as kilograms. A fat value of zero or above 100 becomes 0, so no fat upload follows.
	 * Packets of any other length or type byte are ignored.
	 */
	@Override
	protected void onDeviceRead(byte[] data) {
		// measurement packet: weight in bytes 11-12, fat in bytes 15-16, both in hundredths
		if ((data.length == 17) && (data[1] == (byte) 0x82)) {
			int hWgt = data[11] & 0xff;
			int lWgt = data[12] & 0xff;
			double weight = ArithUtil.div(hWgt * 256 + lWgt, 100.0);
			
			int hFat = data[15] & 0xff;
			int lFat = data[16] & 0xff;
			double fat = 0;
			if ((hFat == 0) && (lFat == 0)) {
				fat = 0.0;
			} else {
				fat = ArithUtil.div(hFat * 256 + lFat, 100.0);
				if (fat > 100.0) {
					fat = 0.0;
				}
			}
			
			if (!mBLEIsReadValue) {
				mBLEIsReadValue = true;
				getBleScaleWeightValue(weight, fat);
			}
		}
	}

	@Override
	protected void onDeviceWrite(boolean isSuccess, byte[] data) {
	}

	/**
	 * Each choice stops any running scan first. The dialog is stored in each view's tag so the
	 * listeners can dismiss it.
	 */
	private void showSelectWgtScale() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.select_weight_scale_dialog, null);
		final AlertDialog diglog = builder.create();
		
		ImageView ble = (ImageView) layoutView.findViewById(R.id.wgt_ble);
		ble.setTag(diglog);
		ble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				scanLeDevice(false);
				stratBleScale();
			}
		});
		
		ImageView wifi = (ImageView) layoutView.findViewById(R.id.wgt_wifi);
		wifi.setTag(diglog);
		wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				scanLeDevice(false);
				openCaptrueAct();
			}
		});
		
		ImageView mul = (ImageView) layoutView.findViewById(R.id.wgt_mul);
		mul.setTag(diglog);
		mul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				scanLeDevice(false);
				showWgtMulDialog();
				// Clears the shown readings while the manual entry dialog is open.
				mWeightKg = 0.0;
				mFat = 0.0;
				updateUi();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
		
		// Opening the chooser also ends any WiFi polling loop, since checkWifiScaleValue returns
		// while this flag is false.
		mIsCheckWifiValue = false;
	}
	
	// 手动添加体重数值
	private void showWgtMulDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.set_weight_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText weightET = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		final EditText fatET = (EditText) layoutView.findViewById(R.id.edit_text_fat);
		
		TextView unitTV = (TextView) layoutView.findViewById(R.id.text_view_unit);
		if (mUnit == 1) {
			unitTV.setText("KG");
		} else {
			unitTV.setText("LB");
		}
		
		TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
			}
		});
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				double weight = Util.parseDoubleByString(weightET.getText()
						.toString().trim());
				double fat = Util.parseDoubleByString(fatET.getText()
						.toString().trim());
				if (mUnit == 2) {
					weight = weight / AppUtil.kgToLb();
				}
				
				if (weight > 1e-3) {
					mWeightKg = weight;
					updateWeightText();
					uploadWgtToServer(true);
					updateUi();
					
				} 
				
				if (fat > 1e-3) {
					mFat = fat;
					updateFatText();
					uploadFatToServerPre();
					updateUi();
				}
				
				diglog.dismiss();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	// 设置目标体重
	private void showWgtGoalDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.set_weight_dialog, null);
		final AlertDialog diglog = builder.create();
		final EditText weightET = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		double goalWgt = mWgtGoalKg;
		if (mUnit == 2) {
			goalWgt = mWgtGoalKg * AppUtil.kgToLb();
		}
		weightET.setText(Util.getPointAfterTwoDataStr(goalWgt));
		TextView unitTV = (TextView) layoutView.findViewById(R.id.text_view_unit);
		if (mUnit == 1) {
			unitTV.setText("KG");
		} else {
			unitTV.setText("LB");
		}
		
		TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
			}
		});
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog diglog = (AlertDialog) v.getTag();
				double weight = Util.parseDoubleByString(weightET
						.getText().toString());
				double kgWgt = weight;
				
				if (mUnit == 2) {
					kgWgt = weight / AppUtil.kgToLb();
				}
				
				// The threshold is checked on the entered value in the display unit; smaller input
				// just closes the dialog.
				if (weight > 1e-2) {
					mWgtGoalKg = kgWgt;
					mUserGoal.setGoalWgtKg(kgWgt);
					mApp.savePrefernceObject(mUserGoal);
					callSetUserGoalInfoApi(mUserGoal.getWgtGoalId(),
							weight, mUnit, 11);
					updateUi();
				}
				
				diglog.dismiss();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		
		
		diglog.show();
	}
	
	/**
	 * Pushes the weight to the app-wide store and, when hosted by MainActivity, asks it to
	 * refresh.
	 */
	private void updateWeightText() {
		mApp.setWgtKgValue(mWeightKg);
		if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
			MainActivity mainAct = (MainActivity) getActivity();
			mainAct.updateWeight();
		}
	}
	
	/**
	 * Uses the same water formula as uploadFatToServerPre, so the displayed and uploaded water
	 * values agree.
	 */
	private void updateFatText() {
		mApp.setFatValue(mFat);
		//计算水分百分比
		double _fWatVal = (100 - mFat) * 11 / 16;
		mApp.setWaterValue(_fWatVal);
		if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
			MainActivity mainAct = (MainActivity) getActivity();
			mainAct.updateWater();
		}
	}
	
	private static int REQ_CAPTRUE = 1;
	
	private void openCaptrueAct() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, REQ_CAPTRUE);
	}
	
	/**
	 * The "result" extra is used as the WiFi scale's device id. mIsActResult is set for every
	 * result, cancelled ones included, so the next onResume never reloads.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQ_CAPTRUE) && (resultCode == Activity.RESULT_OK)) {
			if (data != null) {
				String devId = data.getStringExtra("result");
				String wifiName = AppUtil.getWifiName(getActivity());
				if (wifiName != null) {
					updateStateText(wifiName + ":" + devId);
				} else {
					updateStateText(devId);
				}
				startGetWifiValue(devId);
			}
		}
		mIsActResult = true;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Time of the last accepted WiFi reading. It is cleared per device so that the first reply
	 * with any time is accepted.
	 */
	private String mWifiPreMeasTimes = "";
	private String mWifiDeviceId = "";
	private boolean mIsCheckWifiValue = false;
	
	/**
	 * Binds the scanned scale to this user with a PUT request and starts polling only after that
	 * reply. A failed binding shows a toast and no polling starts.
	 */
	private void startGetWifiValue(String _sDevId) {
		mIsCheckWifiValue = false;
		mWifiDeviceId = _sDevId;
		mWifiPreMeasTimes = "";
		mWeightKg = 0;
		mFat = 0;
		showNullFatAndWeight();
		BaseRequest req = PostDataFactory.getBindingWifiScaleReqParam(mApp.getBodyId(), 
				_sDevId, mApp.getUserTagId());
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Get Wifi scale value failed!");
			}

			@Override
			public void callback(String result) {
				mIsCheckWifiValue = true;
				checkWifiScaleValue();
			}
		}, String.class);
	}
	
	/**
	 * Each poll is a DELETE request to the upload URL for this body id. A request error shows a
	 * toast and stops polling. A reply that cannot be parsed, or that dealWifiScaleValue rejects,
	 * schedules another poll 2 s later.
	 */
	private void checkWifiScaleValue() {
		if (!mIsCheckWifiValue) {
			return;
		}
		String url = UrlFactory.WGT_UPLOAD_URL() + "/" + mApp.getBodyId();
		NetworkDelegate.getInstance().delete(url, new IHttpCallback<String>() {
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Get Wifi scale value failed!");
				mIsCheckWifiValue = false;
			}

			@Override
			public void callback(String result) {
				boolean isSucess = false;
				result = result.replace("[", "");
				result = result.replace("]", "");
				try {
					WifiWgtResult wifiValue = new Gson().fromJson(result, WifiWgtResult.class);
					// Only a value dealWifiScaleValue accepts ends polling.
					if (wifiValue != null) {
						// Zeroed before checking, so a rejected reply leaves both readings at
						// zero.
						mWeightKg = 0;
						mFat = 0;
						isSucess = dealWifiScaleValue(wifiValue);
					}
				} catch (Exception e) {
				}
				// poll again until a value has been received
				if (!isSucess) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkWifiScaleValue();
						}
					}, 2000);
				}
			}
		}, String.class);
	}
	
	/**
	 * A reply is accepted only if its body id and device id match and its time differs from the
	 * last accepted one. It then returns true even if neither weight nor fat was usable.
	 */
	private boolean dealWifiScaleValue(WifiWgtResult wifiValue) {
		boolean isSucess = false;
		if ((wifiValue.get_nBodyId() == mApp.getBodyId())
				&& (wifiValue.get_sDevId().equals(mWifiDeviceId))
				&& !(wifiValue.get_sCurtDateTime().equals(mWifiPreMeasTimes))) {
			mWifiPreMeasTimes = wifiValue.get_sCurtDateTime();
			double wgtKg = wifiValue.get_fWgtVal();
			if (wgtKg > 1e-3) {
				if (wifiValue.get_nWgtUnit() == 2) {
					wgtKg = wgtKg / AppUtil.kgToLb();
				}
				mWeightKg = wgtKg;
				updateWeightText();
				
				WeightValueBean wgtBean = new WeightValueBean();
				wgtBean.setMeasTimes(new Date().getTime());
				wgtBean.setIsUpload(1);
				// Saved as already uploaded, with the server's measurement id, because the value
				// came from the server.
				wgtBean.setMeasId(wifiValue.get_nMeasWgtId());
				wgtBean.setMeasUnit(mUnit);
				wgtBean.setWgtValue(mUnit == 1 ? wgtKg
						: AppUtil.kgToLb() * wgtKg);
				saveObjToDatabase(wgtBean, wgtBean.getId(), null);
			}
			// The WiFi fat field is in tenths, for example 215 gives 21.5%. Values outside
			// 0.01–100 set mFat to 0 and save nothing.
			double fat = wifiValue.get_fFatVal() / 10.0;
			if ((fat > 0.01) && (fat < 100)) {
				mFat = fat;
				updateFatText();
				
				FatValueBean fatBean = new FatValueBean();
				fatBean.setMeasTimes(new Date().getTime());
				fatBean.setIsUpload(1);
				fatBean.setMeasId(wifiValue.get_nMeasFatId());
				fatBean.set_dFatValue(fat);
				saveObjToDatabase(fatBean, fatBean.getId(), null);
			} else {
				mFat = 0;
			}
			updateUi();
			isSucess = true;
		}
		return isSucess;
	}
	
	/**
	 * Sends the goal with a PUT request. Both replies are ignored, so the local preference is kept
	 * even when the server call fails.
	 */
	private void callSetUserGoalInfoApi(int goalId, double value, int unit, int type) {
		BaseRequest req = PostDataFactory.setUserGoalInfo(mApp.getBodyId(), 
				goalId, value, unit, type);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void error(int errorCode, String errorMessage) {
			}

			@Override
			public void callback(String result) {
			}
		}, String.class);
	}
}
