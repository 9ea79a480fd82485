/*
 * Runs a live heart-rate session from a Bluetooth LE sensor. Each reading becomes running
 * statistics (average, maximum, elapsed time, calories, intensity points and minutes per intensity
 * class), is drawn on a line chart of recent values and a bar chart of class minutes, is saved
 * locally and is uploaded once the server has issued a session id. A device connection first runs
 * in sync mode: stored readings arrive in batches through onGetSyncData, are grouped into items
 * split at time gaps and written by background threads, and a successful sync reconnects the
 * device for live readings. mCurrHeartItem is the open item shared by the live and sync paths, and
 * getHeartValue needs one to be open. mSyncLock counts pending save threads so the back-key
 * handler can wait for them.
 */
package com.lornelix.accuroapp.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.lornelix.accuroapp.AppConfig;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.HeartCalsStaticInfo;
import com.lornelix.accuroapp.bean.HeartItemBean;
import com.lornelix.accuroapp.bean.HeartValue;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.http.request.HeartCalsStaticReqParam;
import com.lornelix.accuroapp.profile.AccuroHRSManager;
import com.lornelix.accuroapp.profile.AccuroHRSManagerCallbacks;
import com.lornelix.accuroapp.profile.BleManager;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.NetUtil;
import com.lornelix.android.util.Util;
import com.lornelix.bluetoothLib.BleBaseActivity;
import com.lornelix.bluetoothLib.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.annotation.view.ViewInject;

public class HeartRealtimeActvitiy extends BleBaseActivity implements
		View.OnClickListener, AccuroHRSManagerCallbacks {
	private static final String TAG = HeartRealtimeActvitiy.class
			.getSimpleName();
	private static final UUID HR_SYNC_UUID = UUID
			.fromString("0000fc00-0000-1000-8000-00805f9b34fb");
	/**
	 * One color per intensity class, in class order, filled in onCreate; bar i of the bar chart
	 * uses the color of class i + 1.
	 */
	private int[] mIntensityColors;
	/**
	 * Set in initializeManager; its sync flag decides whether startBtnClick,
	 * onBleDeviceDisconnected and onSyncFinish follow the sync path or the live path.
	 */
	private AccuroHRSManager mAccuroHrsManager;
	@ViewInject(id = R.id.arrow_image_view)
	private ImageView mArrowIV;
	@ViewInject(id = R.id.text_view_hrm_value)
	private TextView mHRSValueTV;
	@ViewInject(id = R.id.text_view_time_value)
	private TextView mTimeTV;
	@ViewInject(id = R.id.text_view_intensity_value)
	private TextView mIntensityTV;
	@ViewInject(id = R.id.text_view_cals_min_value)
	private TextView mCalsMinTV;
	@ViewInject(id = R.id.text_view_avg_hr)
	private TextView mAvgHrTV;
	@ViewInject(id = R.id.text_view_max_hr)
	private TextView mMaxHrTV;
	@ViewInject(id = R.id.text_view_cals_burn)
	private TextView mSumCalsTV;
	@ViewInject(id = R.id.text_view_state)
	private TextView mStateTV;
	@ViewInject(id = R.id.text_view_device_name)
	private TextView mDeviceNameTV;
	@ViewInject(id = R.id.tab_lay)
	private LinearLayout mTabLay;
	@ViewInject(id = R.id.btn_start)
	private ImageView mStartBtn;
	@ViewInject(id = R.id.text_view_btn)
	private TextView mStartBtnTV;
	@ViewInject(id = R.id.barchart_bg_layout)
	private LinearLayout mBarChartBgLay;
	/**
	 * Defaults (weight in kg, age, gender) used until initUserData finds a user profile; they feed
	 * the reference maximum heart rate and the calorie and intensity formulas.
	 */
	private double mWeight = 70.0;
	private int mAge = 30;
	private boolean mIsMan = true;
	/**
	 * The user's goal maximum heart rate, replaced by a reference value in getCriticalHeartValue;
	 * it sets the line chart's y-axis top, the easy band height and the intensity class of each
	 * value.
	 */
	private int mCriticalMaxValue = 200;
	/**
	 * Whole seconds from the first value of the session to the latest one.
	 */
	private int mSumTimes = 0;
	private int mCurrValue = 0;
	private int mAvgValue = 0;
	private int mMaxValue = 0;
	private double mSumCals = 0;
	private double mIntensity = 0;
	/**
	 * Calories per minute of the latest interval only, not a session average.
	 */
	private double mCalsMin = 0;
	/**
	 * Minutes spent in each of the five intensity classes; the index is the class number minus
	 * one.
	 */
	private float[] mIntentsityClass = new float[5];
	private ArrayList<HeartItemBean> mHeartItemList = new ArrayList<HeartItemBean>();
	private HeartItemBean mCurrHeartItem = null;
	/**
	 * Counts live values saved into the open item; saveHeartItemInfo stores the item only when
	 * this is above zero, so sync-only items are stored by endOneSyncItem instead.
	 */
	private int mCurrHeartCount = 0;
	/**
	 * Every value of the current session in arrival order, each holding its interval to the one
	 * before; initData clears it.
	 */
	private ArrayList<HeartValue> mAllHeartData = new ArrayList<HeartValue>();
	/**
	 * When true, updateViewHide shows the bar chart and tab row; the arrow toggles it.
	 */
	private boolean mIsHide = false;
	private Handler mHandler;
	private final static long SYNC_LOCK_CHECK_DELAY = 1000;
	/**
	 * Server id of the running session, or -1 when there is none; only a positive value allows
	 * value uploads and the end-of-session upload.
	 */
	private int mUploadItemId = -1;
	private boolean mIsStart = false;
	/**
	 * Set on stop; values that arrive afterwards are still written by saveHeartValueToDB while an
	 * item is open, but are no longer counted or broadcast.
	 */
	private boolean mIsEnd = false;
	/**
	 * Width of the line chart window: the x axis always gets exactly this many labels.
	 */
	private int MAX_CHART_POINT = 100;
	private BluetoothDevice mSelDevice = null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Takes only the device whose address equals the saved heart device id, after skipping devices
	 * without a name. It prepares sync mode as onDeviceSelected does and opens a synced item, but
	 * does not connect; a later start-button press connects while sync mode is on.
	 */
	private BluetoothAdapter.LeScanCallback mBleScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device != null) {
				if (device.getName() == null) {
					return;
				}
				String deviceId = device.getAddress();
				if (deviceId.equals(mApp.getHeartDeviceId())) {
					mSelDevice = device;
					mBleManager.setLogger(mLogSession);
					mAccuroHrsManager.setSync(true);
					mSyncHeartList.clear();
					mSyncIsEnd = false;
					mSyncSeconds = 0;
					startHeartItemRecord(false);
					scanLeDevice(false);
				}
			}
		}
	};
	/**
	 * True while a sync connection is being made, so start-button presses are ignored;
	 * onSyncFinish clears it.
	 */
	private boolean mStartBtnUiLock = false;
	private LineChart mChart;
	private BarChart mBarChart;
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_heart_realtime);

		mIntensityColors = new int[5];
		int[] colorIds = new int[] { R.color.heart_class_1,
				R.color.heart_class_2, R.color.heart_class_3,
				R.color.heart_class_4, R.color.heart_class_5 };
		for (int i = 0; i < 5; i++) {
			mIntensityColors[i] = getResources().getColor(colorIds[i]);
		}

		mHandler = new Handler();
		// Stored items fill mHeartItemList, which createNewHeartItem scans to pick the next unused
		// local id.
		readListFormDatabase(HeartItemBean.class, "",
				new IDbReadCallback<HeartItemBean>() {

					@Override
					public void callback(ArrayList<HeartItemBean> resultList) {
						mHeartItemList.clear();
						mHeartItemList.addAll(resultList);
					}
				});
		// initData runs before initViews, so the charts built there start from cleared statistics,
		// and updateUi needs the views in place.
		initData();
		initViews();
		updateUi();
		updateViewHide();
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Scans automatically only when a device address was saved by an earlier onDeviceSelected.
		if(!mApp.getHeartDeviceId().equals("")){
			scanLeDevice(true);
		}
	}

	  /**
	   * Starts a scan together with a thread that stops it after 15 s; the scan callback stops it
	   * earlier once the saved device is found.
	   */
	  private void scanLeDevice(final boolean enable) {
	        if (enable) {
	            // stop the scan again after 15 seconds
	            new Thread(){
	            	@Override
	            		public void run() {
	            		super.run();
	            	try {
						Thread.sleep(15*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            	mBluetoothAdapter.stopLeScan(mBleScanCallback);
	            		}
	            }.start();
	            mBluetoothAdapter.startLeScan(mBleScanCallback);
	        } else {
	            mBluetoothAdapter.stopLeScan(mBleScanCallback);
	        }
	  
	    }

	@Override
	protected void onResume() {
		// The goal is reloaded on each resume so an edited maximum heart rate reaches the chart
		// band and the y axis before the chart is redrawn.
		mUserGoal = mApp.getPreferncesObject(UserGoalInfo.class);
		if (mUserGoal == null)
			mUserGoal = new UserGoalInfo();
		initUserData();
		initChartBg();
		setupChartYAxisMinMaxValue();
		setChartData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending back-key check so it cannot open MainActivity after destruction;
		// endHeartItemRecord then stores the open item if it holds live values.
		mHandler.removeCallbacks(mSyncLockCheckRunnable);
		endHeartItemRecord();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Layout heights are only reliable once the window has focus, so the easy band is sized
		// again here.
		if (hasFocus) {
			initChartBg();
		}
	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity instead of finishing this activity.
		Intent returnHome = new Intent(this, MainActivity.class);
		startActivity(returnHome);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While save threads are still running, a loading dialog is shown and
			// mSyncLockCheckRunnable polls once per second; the navigation then happens only when
			// the count reaches zero.
			if (mSyncLock.get() > 0) {
				mHandler.postDelayed(mSyncLockCheckRunnable,
						SYNC_LOCK_CHECK_DELAY);
				showLoadDialog();
			} else {
				Intent returnHome = new Intent(this, MainActivity.class);
				startActivity(returnHome);
			}
		}
		return false;
	}

	/**
	 * Sizes the easy band to the part of the chart below half the critical maximum, on the same
	 * scale as the line chart. Integer division applies: 200 gives add 20, a band top of 100 + 20
	 * = 120 and a full range of 220, so with axis minimum M the rate is (120 - M) / (220 - M). The
	 * 20 dp subtracted matches the 5 dp top and 15 dp bottom viewport offsets set in initChart.
	 */
	private void initChartBg() {
		getCriticalHeartValue();
		int maxValue = mCriticalMaxValue;
		FrameLayout chartBgLay = (FrameLayout) findViewById(R.id.chart_bg_lay);
		RelativeLayout easyBgLay = (RelativeLayout) findViewById(R.id.chart_easy_lay);
		ViewGroup.LayoutParams bgLp = chartBgLay.getLayoutParams();
		ViewGroup.LayoutParams easyLp = easyBgLay.getLayoutParams();
		double add = maxValue / 10;
		double rate = (((maxValue / 2) + add) - AppConfig.CHART_YAXIS_MIN_VALUE)
				/ ((maxValue + add) - AppConfig.CHART_YAXIS_MIN_VALUE);
		easyLp.height = (int) ((bgLp.height - (20 * mDisplayMetrics.density)) * rate);
		// Going from GONE back to VISIBLE makes the band lay out again with its new height.
		easyBgLay.setVisibility(View.GONE);
		easyBgLay.setVisibility(View.VISIBLE);
	}

	/**
	 * A goal below half of the reference value for age, gender and weight is replaced by that
	 * reference and saved. For example, with reference 190 a goal of 0 (0 < 95) becomes 190, while
	 * a goal of 120 is kept.
	 */
	private void getCriticalHeartValue() {
		mCriticalMaxValue = mUserGoal.getMaxHeart();
		int refValue = AppUtil.getReferMaxHeartRate(mAge, mIsMan, mWeight);
		if (mCriticalMaxValue < refValue / 2) {
			mCriticalMaxValue = refValue;
			mUserGoal.setMaxHeart(mCriticalMaxValue);// 更新数据
			mApp.savePrefernceObject(mUserGoal);
		}
	}

	/**
	 * Resets only session statistics; the open item and mUploadItemId are left as they are.
	 */
	private void initData() {
		mAvgValue = 0;
		mMaxValue = 0;
		initUserData();
		getCriticalHeartValue();
		mAllHeartData.clear();
		mSumTimes = 0;
		mCurrValue = 0;
		mSumCals = 0;
		mIntensity = 0;
		mCalsMin = 0;
		for (int i = 0; i < mIntentsityClass.length; i++) {
			mIntentsityClass[i] = 0f;
		}
	}

	/**
	 * Gender 1 means male. Weight unit 1 is used as stored, any other unit is divided by kgToLb.
	 * Age is the difference of calendar years and ignores whether the birthday has passed this
	 * year; an unparsable birthday keeps the previous age.
	 */
	private void initUserData() {
		AppUserBean userBean = mAppUserInfo;
		if (userBean != null) {
			if (userBean.getGender() == 1) {
				mIsMan = true;
			} else {
				mIsMan = false;
			}
			if (userBean.getWgtUnit() == 1)
				mWeight = userBean.getBodyWgt();
			else {
				mWeight = userBean.getBodyWgt() / AppUtil.kgToLb();
			}
			Date date = AppUtil.stringToDate3(userBean.getBodyBirthDay());
			if (date != null) {
				Date nowDate = new Date();
				mAge = nowDate.getYear() - date.getYear();
			}
		}
	}

	private void initViews() {
		mDeviceNameTV.setOnClickListener(this);
		ViewGroup.LayoutParams lp = mTabLay.getLayoutParams();
		// The tab row height is a fixed fraction of the screen width, so its proportions follow
		// the screen.
		lp.height = (int) (mDisplayMetrics.widthPixels * 0.2428f);
		mStartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!mStartBtnUiLock)
					startBtnClick();
			}
		});
		mArrowIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mIsHide = !mIsHide;
				updateViewHide();
			}
		});
		initCommontUI();
		initChart();
		initBarChart();
		initTitleMenuBtn();
	}

	/**
	 * In sync mode a press only connects the chosen device. Otherwise it toggles a live session:
	 * start connects a known device, clears statistics, requests a server id and opens a live
	 * item. Stop must send the end data before endHeartItemRecord clears mCurrHeartItem, because
	 * callApiEndUploadData reads its start time.
	 */
	private void startBtnClick() {
		if (mAccuroHrsManager.isSync()) {
			if (mSelDevice == null) {
				showToast("Please choose your device");
			} else {
				if (!mDeviceConnected) {
					mBleManager.connect(mSelDevice);
					mStartBtnUiLock = true;
				}
			}
		} else {
			mIsStart = !mIsStart;
			if (mIsStart) {
				if (mSelDevice != null && !mDeviceConnected) {
					mBleManager.connect(mSelDevice);
				}
				initData();
				callApiStartUploadData();// 开始上传事件
				mIsEnd = false;
				mStartBtnTV.setText("STOP");
				mStartBtn.setBackgroundResource(R.drawable.btn_stop);
				startHeartItemRecord(true);
				updateUi();
			} else {
				callApiEndUploadData();// 结束上传事件
				mIsEnd = true;
				mStartBtnTV.setText("START");
				mStartBtn.setBackgroundResource(R.drawable.btn_start);
				endHeartItemRecord();
				mBleManager.disconnect();
			}
		}
	}

	/**
	 * The server answers with the id, possibly in quotes, so "57" in quotes becomes 57; a
	 * non-numeric answer gives -1 and nothing more is sent. A positive id is given to the open
	 * item and a start time is sent. Values received before this callback arrives are not
	 * uploaded.
	 */
	private void callApiStartUploadData() {
		BaseRequest req = PostDataFactory.getHeartItemIdReq(mApp.getBodyId());
		PostDataFactory.httpPost(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				result = result.replace("\"", "");
				try {
					mUploadItemId = Integer.parseInt(result);
				} catch (NumberFormatException e) {
					mUploadItemId = -1;
				}
				if (mUploadItemId > 0) {
					if (mCurrHeartItem != null) {
						mCurrHeartItem
								.setHeartItemId(String.valueOf(mUploadItemId));
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM/dd/yyyy HH:mm:ss.SSS");
					BaseRequest putReq = PostDataFactory
							.getHeartUploadStartTimesReq(mApp.getBodyId(),
									dateFormat.format(new Date()),
									mUploadItemId);
					PostDataFactory.httpPut(putReq,
							new IHttpCallback<String>() {
								@Override
								public void callback(String result) {
									// 上传成功,不处理
								}

								@Override
								public void error(int errorCode, String msg) {
									Log.e(TAG, "callApiStartUpload back:"
											+ "[" + errorCode + "]:" + msg);
								}
							}, String.class);
				}
			}

			@Override
			public void error(int errorCode, String msg) {
				// 出错不处理
			}
		}, String.class);
	}

	private void callApiEndUploadData() {
		// End time and statistics are sent only when the server gave an id and the item whose start
		// time they need is still open. The three statistics classes are sent after the end time is
		// accepted.
		if (mUploadItemId > 0 && mCurrHeartItem != null) {
			HeartCalsStaticInfo calsStaticInfo = null;
			if (mCurrHeartItem != null) {
				calsStaticInfo = new HeartCalsStaticInfo(mUploadItemId,
						mCurrHeartItem.getStartTimes(), mCriticalMaxValue);
				// Statistics are computed now from mAllHeartData, before a later initData clears
				// it.
				calsStaticInfo.dealHeartValues(mAllHeartData, mIsMan, mAge,
						mWeight);
			}
			final HeartCalsStaticInfo fCalsStaticInfo = calsStaticInfo;
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss.SSS");
			BaseRequest putReq = PostDataFactory.getHeartUploadEndTimesReq(
					mApp.getBodyId(),
					dateFormat.format(new Date(mCurrHeartItem.getStartTimes())),
					dateFormat.format(new Date()), mUploadItemId);
			PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					// 上传成功,开始上传统计信息
					if (fCalsStaticInfo != null) {
						callApiCalsStatic(1, fCalsStaticInfo);
						callApiCalsStatic(2, fCalsStaticInfo);
						callApiCalsStatic(3, fCalsStaticInfo);
					}
				}

				@Override
				public void error(int errorCode, String msg) {
					Log.e(TAG, "callApiEndUpload back:" + "[" + errorCode + "]:"
							+ msg);
				}
			}, String.class);
		}
		// The id is reset even when nothing was sent, so values arriving later are not uploaded
		// under the finished session.
		mUploadItemId = -1;
	}

	/**
	 * clazz 1, 2 or 3 selects which statistics set the parameter object carries; the server's
	 * answer and errors are both ignored.
	 */
	private void callApiCalsStatic(int clazz,
			HeartCalsStaticInfo calsStaticInfo) {
		HeartCalsStaticReqParam param = new HeartCalsStaticReqParam();
		param.setData(calsStaticInfo, mApp.getBodyId(), clazz);
		BaseRequest putReq = PostDataFactory.getHeartCalsStaticReq(
				mApp.getBodyId(), param);
		PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
			}

			@Override
			public void error(int errorCode, String msg) {
			}
		}, String.class);
	}

	/**
	 * Each value is sent with the current time only while a server id exists and the network is
	 * available; otherwise it is dropped, not queued.
	 */
	private void callApiHeartValueUpload(int heartValue) {
		if (mUploadItemId > 0) {
			if(NetUtil.isNetworkAvailable(this)){
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm:ss.SSS");
				BaseRequest putReq = PostDataFactory.getHeartValueUploadReq(
						mApp.getBodyId(), dateFormat.format(new Date()), heartValue,
						mUploadItemId);
				PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
					@Override
					public void callback(String result) {
					}
	
					@Override
					public void error(int errorCode, String msg) {
					}
				}, String.class);
			}
		}
	}

	private void initChart() {
		mChart = (LineChart) findViewById(R.id.chart1);
		// Offsets of 25 dp on the left for the y labels, 5 dp on top and 15 dp at the bottom;
		// initChartBg relies on the 20 dp total.
		mChart.setViewPortOffsets(25 * mDisplayMetrics.density, 5
				* mDisplayMetrics.density, 0, 15 * mDisplayMetrics.density);
		// no description text
		mChart.setDescription("");
		// disable touch gestures
		mChart.setTouchEnabled(false);
		// disable scaling and dragging
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setPinchZoom(false);
		mChart.setDrawGridBackground(false);
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		XAxis x = mChart.getXAxis();
		x.setTypeface(tf);
		x.setTextColor(Color.WHITE);
		x.setDrawGridLines(false);
		x.setAxisLineColor(Color.WHITE);
		x.setDrawAxisLine(true);
		x.setPosition(XAxis.XAxisPosition.BOTTOM);
		x.setEnabled(true);
		YAxis y = mChart.getAxisLeft();
		y.setTypeface(tf);
		y.setLabelCount(7, true);
		// Not starting at zero lets setupChartYAxisMinMaxValue set the floor to
		// CHART_YAXIS_MIN_VALUE.
		y.setStartAtZero(false);
		y.setTextColor(Color.WHITE);
		y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		y.setDrawGridLines(false);
		y.setAxisLineColor(Color.WHITE);

		setupChartYAxisMinMaxValue();
		mChart.getAxisRight().setEnabled(false);
		setChartData();
	}

	private void initBarChart() {
		mBarChart = (BarChart) findViewById(R.id.barChart);
		mBarChart.setDescription("");
		mBarChart.setMaxVisibleValueCount(60);
		mBarChart.setPinchZoom(false);
		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawGridBackground(false);

		mBarChart.getAxisRight().setEnabled(false);
		XAxis xAxis = mBarChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(Color.WHITE);
		YAxis y = mBarChart.getAxisLeft();
		y.setTextColor(Color.WHITE);
		// This maximum is replaced on every setBarChartData call.
		y.setAxisMaxValue(150f);
		y.setAxisMinValue(0f);
		y.setEnabled(false);
		mBarChart.getAxisLeft().setDrawGridLines(false);
		mBarChart.getLegend().setEnabled(false);
		setBarChartData();
	}

	private void setupChartYAxisMinMaxValue() {
		YAxis y = mChart.getAxisLeft();
		// 10% headroom above the critical maximum. For example, 200 gives a top of 220. The floor
		// is the same CHART_YAXIS_MIN_VALUE that initChartBg uses.
		y.setAxisMaxValue((int) (mCriticalMaxValue * 1.1));
		y.setAxisMinValue(AppConfig.CHART_YAXIS_MIN_VALUE);
	}

	/**
	 * Shows the newest MAX_CHART_POINT values. With 130 values, start is 30 and entries take x 0
	 * to 99. With 40 values, labels 0 to 39 come from the values and labels 40 to 99 step one
	 * second past the last value time, or past now when the list is empty, so the line grows from
	 * the left edge.
	 */
	private void setChartData() {
		int count = mAllHeartData.size();
		int start = 0;
		if (count > MAX_CHART_POINT) {
			start = count - MAX_CHART_POINT;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		long lastDate = new Date().getTime();
		for (int i = 0; i < MAX_CHART_POINT; i++) {
			if (i < count - start) {
				HeartValue heartValue = mAllHeartData.get(start + i);
				Date date = new Date(heartValue.getHeartTimes());
				xVals.add(AppUtil.dateToTimeString(date));
				lastDate = date.getTime();
			} else {
				lastDate = lastDate + 1000;
				Date date = new Date(lastDate);
				xVals.add(AppUtil.dateToTimeString(date));
			}
		}
		ArrayList<Entry> vals1 = new ArrayList<Entry>();

		for (int i = start; i < count; i++) {
			HeartValue hv = mAllHeartData.get(i);
			// The x index is relative to the window start so it matches the label list.
			vals1.add(new Entry(hv.getHeartValue(), i - start));
		}
		LineDataSet set1 = new LineDataSet(vals1, "");
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(false);
		set1.setLineWidth(1.8f);
		set1.setCircleSize(4f);
		set1.setCircleColor(Color.WHITE);
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		set1.setColor(Color.WHITE);
		set1.setFillColor(Color.WHITE);
		set1.setFillAlpha(100);
		set1.setDrawHorizontalHighlightIndicator(false);
		set1.setFillFormatter(new FillFormatter() {
			@Override
			public float getFillLinePosition(LineDataSet dataSet,
					LineDataProvider dataProvider) {
				return -10;
			}
		});
		// create a data object with the datasets
		LineData data = new LineData(xVals, set1);
		data.setValueTypeface(tf);
		data.setValueTextSize(9f);
		data.setDrawValues(false);
		// set data
		mChart.setData(data);
		mChart.invalidate();
	}

	/**
	 * Bars hold the minutes per class, and each bar label is that class's value formatted by Util.
	 */
	private void setBarChartData() {
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		int xLen = mIntentsityClass.length;
		float max = 0f;
		for (int i = 0; i < xLen; i++) {
			float val = mIntentsityClass[i];
			yVals1.add(new BarEntry(val, i));
			// The axis top ends up 0.5 above the largest value. It is never below 2 minutes, so an
			// empty session still shows a scale.
			if (val + 0.5f > max) {
				max = val + 0.5f;
			}
		}
		if (!(max > 2))
			max = 2f;
		YAxis y = mBarChart.getAxisLeft();
		y.setAxisMaxValue(max);

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xLen; i++)
			xVals.add(Util.getPointAfterTwoDataStr(mIntentsityClass[i]));
		BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
		set1.setColors(mIntensityColors);
		set1.setDrawValues(false);
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets);
		mBarChart.setData(data);
		mBarChart.invalidate();
	}

	/**
	 * A time-weighted average in which each value counts for its interval in whole seconds, so
	 * intervals under one second weigh nothing. For example, 100 bpm for 2 s and 130 bpm for 1 s
	 * give (200 + 130) / 3 = 110. It runs before the new value is appended, so the latest value is
	 * not yet included.
	 */
	private void getStatisticsData() {
		int count = mAllHeartData.size();
		if (count > 0) {
			int sumSeconds = 0;
			long sumValue = 0;
			for (HeartValue hv : mAllHeartData) {
				sumValue += hv.getHeartValue() * (hv.getIntervalTimes() / 1000);
				sumSeconds += (hv.getIntervalTimes() / 1000);
			}
			if (sumSeconds > 0)
				mAvgValue = (int) (sumValue / sumSeconds);
			else
				mAvgValue = 0;
			mApp.setHeartAvgValue(mAvgValue);
		}
	}

	private void getHeartValue(int value) {
		if (value > 0) {
			// Reads the open item without a null check, so an item must be open whenever live
			// values arrive.
			long startTimes = mCurrHeartItem.getStartTimes() / 1000;
			mCurrValue = value;
			mApp.setHeartCurrValue(value);
			if (value > mMaxValue) {
				mMaxValue = value;
				mApp.setHeartMaxValue(mMaxValue);
			}
			getStatisticsData();
			HeartValue preValue = null;
			if (mAllHeartData.size() > 0)
				preValue = mAllHeartData.get(mAllHeartData.size() - 1);
			Date nowTime = new Date();
			HeartValue nowValue = new HeartValue();
			nowValue.setHeartValue(value);
			nowValue.setHeartTimes(nowTime.getTime());
			// The first value gets a 1000 ms interval only when the item started in an earlier
			// second; otherwise its interval keeps the HeartValue default.
			if (preValue != null) {
				nowValue.setIntervalTimes(nowValue.getHeartTimes()
						- preValue.getHeartTimes());
			} else {
				if (startTimes < (nowValue.getHeartTimes() / 1000))
					nowValue.setIntervalTimes(1000);
			}
			mAllHeartData.add(nowValue);
			Date nowDate = new Date();
			if (mAllHeartData.size() > 0) {
				mSumTimes = (int) ((nowDate.getTime() / 1000) - (mAllHeartData
						.get(0).getHeartTimes() / 1000));
			} else {
				mSumTimes = 0;
			}
			int intensityClass = AppUtil
					.getHeartIntensity(value, mCriticalMaxValue);
			// Values whose interval is not positive add nothing. With a 2000 ms interval, seconds
			// is 2.0, the class gains 2 / 60 ≈ 0.033 minutes and mCalsMin = addCals / (2 / 60),
			// which is addCals × 30.
			if (nowValue.getIntervalTimes() > 0) {
				double seconds = nowValue.getIntervalTimes() / 1000.0;
				double addCals = AppUtil.getHeartRateCals(value, mIsMan, mAge,
						mWeight, seconds);
				mSumCals += addCals;
				mCalsMin = (addCals / (seconds / 60.0));
				mIntensity += AppUtil.getHeartIntensityPointsValue(value,
						mCriticalMaxValue, seconds);
				// Indexing by class minus one needs getHeartIntensity to return 1 to 5.
				mIntentsityClass[intensityClass - 1] += seconds / 60.0;
			}
			updateUi();
			callApiHeartValueUpload(value);// 上传数据
		}
	}

	/**
	 * Totals of at least one calorie are shown as whole numbers and smaller totals keep decimals,
	 * so a fresh session does not read 0. Both charts are rebuilt on every update.
	 */
	private void updateUi() {
		mHRSValueTV.setText(AppUtil.getIntValueStrWhitDef(mCurrValue, "bpm",
				"---"));
		mTimeTV.setText(AppUtil.getTimeShowStr(mSumTimes));
		mIntensityTV
				.setText(AppUtil.getDoubleValueStr(mIntensity, ""));
		mCalsMinTV.setText(AppUtil.getDoubleValueStr(mCalsMin, ""));
		mAvgHrTV.setText(AppUtil.getIntValueStr(mAvgValue, "bpm"));
		mMaxHrTV.setText(AppUtil.getIntValueStr(mMaxValue, "bpm"));
		if (mSumCals >= 1) {
			mSumCalsTV.setText(AppUtil.getIntValueStr((int) mSumCals, ""));
		} else {
			mSumCalsTV.setText(AppUtil.getDoubleValueStr(mSumCals, ""));
		}
		setChartData();
		setBarChartData();
	}

	private void updateViewHide() {
		if (mIsHide) {
			mBarChartBgLay.setVisibility(View.VISIBLE);
			mTabLay.setVisibility(View.VISIBLE);
			mArrowIV.setImageResource(R.drawable.ic_arrow_down);
		} else {
			mBarChartBgLay.setVisibility(View.INVISIBLE);
			mTabLay.setVisibility(View.INVISIBLE);
			mArrowIV.setImageResource(R.drawable.ic_arrow_up);
		}
	}

	/**
	 * Called from BLE callbacks, so the text change is posted to the UI thread.
	 */
	private void updateStateText(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				mStateTV.setText(msg);
			}
		});
	}

	@Override
	protected UUID getFilterUUID() {
		return AccuroHRSManager.HR_SERVICE_UUID;
	}

	/**
	 * The manager comes from a shared getInstance, and this activity is registered as its callback
	 * target.
	 */
	@Override
	protected BleManager<AccuroHRSManagerCallbacks> initializeManager() {
		mAccuroHrsManager = AccuroHRSManager.getInstance(getApplicationContext());
		mAccuroHrsManager.setGattCallbacks(HeartRealtimeActvitiy.this);
		return mAccuroHrsManager;
	}

	@Override
	public void onServicesDiscovered(boolean optionalServicesFound) {
	}

	@Override
	public void onDeviceReady() {
	}

	@Override
	public void onHRSensorPositionFound(String pos) {
	}

	@Override
	public void onHRValueReceived(final int value) {
		// BLE values arrive off the UI thread, and all statistics and views are touched on it. The
		// broadcast passes elapsed seconds and total calories to listeners of the action.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!mIsEnd) {
					getHeartValue(value);

					Intent intent = new Intent();
					intent.setAction("com.lornelix.accuroapp.heart.action");
					intent.putExtra("heart_sum_times", mSumTimes);
					intent.putExtra("heart_sum_cals", mSumCals);
					sendBroadcast(intent);
				}
				saveHeartValueToDB(value);
			}
		});
	}

	/**
	 * Values of the sync item being collected, written out by endOneSyncItem.
	 */
	private ArrayList<HeartValue> mSyncHeartList = new ArrayList<HeartValue>();
	/**
	 * Guards the success branch of onSyncFinish; every new batch resets it.
	 */
	private boolean mSyncIsEnd = false;
	/**
	 * Start time in seconds of the last batch taken, 0 before the first batch.
	 */
	private long mSyncSeconds = 0;

	/**
	 * Each batch has a start time in seconds and one byte per value, taken as 0 to 255, with
	 * values 2 s apart. After a previous batch at 1000, a batch at 1100 joins the same item, one
	 * at 1200 (gap 200 > 179) closes it and opens a new synced item, and one at 990 or 1000 is
	 * dropped. The value at i = 3 of a batch at 1000 gets 1006000 ms.
	 */
	@Override
	public void onGetSyncData(int syncCount, long syncTimes, byte[] rawData) {
		Log.d(TAG, "Get Sync Data,times=" + syncTimes + ",Data="
				+ Utils.bytesToHexString(rawData));
		updateStateText("Synchronized Heart Data (" + syncCount + ")");
		mSyncIsEnd = false;
		boolean isCanHandle = true;
		if (mSyncSeconds <= 0) {
			isCanHandle = true;
		} else {
			if (syncTimes - mSyncSeconds > 0) {
				if (syncTimes - mSyncSeconds > 179) {
					isCanHandle = true;
					endOneSyncItem();
					startHeartItemRecord(false);
				} else {
					isCanHandle = true;
				}
			} else {
				isCanHandle = false;
			}
		}
		if (mCurrHeartItem != null && isCanHandle) {
			int id = 0;
			try {
				// The item id becomes the value's item id, or 0 when it is not numeric.
				id = Integer.parseInt(mCurrHeartItem.getHeartItemId());
			} catch (Exception e) {
			}
			for (int i = 0; i < rawData.length; i++) {
				int value = rawData[i] & 0xFF;
				long times = (syncTimes + i * 2) * 1000;
				HeartValue heartValue = new HeartValue(times + "");
				heartValue.setHeartValue(value);
				heartValue.setItemId(id);
				heartValue.setHeartTimes(times);
				mSyncHeartList.add(heartValue);
			}
			mSyncSeconds = syncTimes;
		}
	}

	@Override
	public void onSyncFinish(boolean success, boolean isConnect) {
		// Without a connection, sync mode ends and the page returns to the idle live state. A
		// connected failure leaves sync mode and, when no session is running, starts one through
		// startBtnClick.
		if (!isConnect) {
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder normalDialog = new AlertDialog.Builder(
							HeartRealtimeActvitiy.this);
					normalDialog.setTitle("Prompt");
					normalDialog.setMessage("BLE disconnect，please check！");
					normalDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					normalDialog.show();
					mAccuroHrsManager.setSync(false);
					mStartBtnUiLock = false;
					mIsStart = false;
					mStartBtnTV.setText("START");
					mStartBtn.setBackgroundResource(R.drawable.btn_start);
				}
			});
		} else {
			if (!success) {
				mAccuroHrsManager.setSync(false);
				mStartBtnUiLock = false;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!mIsStart) {
							if (mSelDevice != null && mDeviceConnected)
								startBtnClick();
						}
					}
				});
			} else {
				// Guards against a repeated success callback. The device is disconnected, then
				// reconnected after 500 ms outside sync mode with fresh statistics. A session
				// already running gets a new real item under the server's id, since the sync closed
				// the open one.
				if (!mSyncIsEnd) {
					mSyncIsEnd = true;
					endOneSyncItem();
					mBleManager.disconnect();
					Log.d(TAG, "SyncFinish success!");
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 连接数据已取完
							mAccuroHrsManager.setSync(false);
							mStartBtnUiLock = false;
							mBleManager.connect(mSelDevice);
							initData();
							if (mIsStart) {
								startHeartItemRecord(true);
								if (mUploadItemId > 0) {
									mCurrHeartItem.setHeartItemId(String.valueOf(mUploadItemId));
								}
							}
						}
					}, 500);
				}
			}
		}
	}

	private AtomicInteger mSyncLock = new AtomicInteger(0);
	/**
	 * Polls every SYNC_LOCK_CHECK_DELAY until all save threads are done; removeCallbacks also
	 * drops any other copy queued by repeated back presses.
	 */
	private Runnable mSyncLockCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (mSyncLock.get() <= 0) {
				dismissLoadDialog();
				mHandler.removeCallbacks(mSyncLockCheckRunnable);
				Intent returnHome = new Intent(HeartRealtimeActvitiy.this,
						MainActivity.class);
				startActivity(returnHome);
			} else {
				mHandler.postDelayed(mSyncLockCheckRunnable,
						SYNC_LOCK_CHECK_DELAY);
			}
		}
	};

	/** 这组数已取完 **/
	private void endOneSyncItem() {
		// The background thread saves a snapshot, because mSyncHeartList is cleared at the end of
		// this method.
		final ArrayList<HeartValue> syncHeartList = new ArrayList<HeartValue>();
		syncHeartList.addAll(mSyncHeartList);
		if (syncHeartList.size() > 0) {
			// mSyncLock counts save threads not yet done, from before each starts until it ends,
			// even by an exception. The back key waits until it falls to zero before leaving.
			mSyncLock.getAndIncrement();
			new Thread() {
				public void run() {
					super.run();
					try {
						for (HeartValue value : syncHeartList) {
							mFinalDb.save(value);
						}
					} finally {
						mSyncLock.getAndDecrement();
					}
				}
			}.start();
			// The item's start and end come from the first and last synced values, not from the
			// clock, and it is stored even though mCurrHeartCount stays 0.
			if (mCurrHeartItem != null) {
				HeartValue startHV = syncHeartList.get(0);
				HeartValue endHV = syncHeartList.get(syncHeartList.size() - 1);
				Date startDate = new Date(startHV.getHeartTimes());
				Date endDate = new Date(endHV.getHeartTimes());
				mCurrHeartItem.setStartTimes(startDate.getTime());
				mCurrHeartItem.setStrStartTime(AppUtil.dateToString(startDate));
				mCurrHeartItem.setEndTimes(endDate.getTime());
				mCurrHeartItem.setStrEndTime(AppUtil.dateToString(endDate));
				mHeartItemList.add(mCurrHeartItem);
				mFinalDb.updateOrInsert(mCurrHeartItem.getHeartItemId(),
						HeartItemBean.class, mCurrHeartItem);
			}
		}
		// The item is always closed here, so the caller must open a new one before more values
		// come in.
		mCurrHeartItem = null;
		mCurrHeartCount = 0;
		mSyncHeartList.clear();
	}

	/**
	 * Outside sync mode, -1 goes to onBatteryValueReceived, and a running live session is stopped
	 * through startBtnClick, which also sends its end data.
	 */
	@Override
	public void onBleDeviceDisconnected() {
		mDeviceConnected = false;
		mBleManager.close();
		if (!mAccuroHrsManager.isSync()) {
			onBatteryValueReceived(-1);
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (!mAccuroHrsManager.isSync()) {
					if(mIsStart){
						startBtnClick();
					}
				}
			}
		});
	}

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		updateStateText("");
		// When no live session is running, a button press is simulated; outside sync mode this
		// starts a session, so the reconnect after a successful sync begins recording at once.
		if (!mIsStart) {
			runOnUiThread(new Runnable() {
				public void run() {
					startBtnClick();
				}
			});
		}
	}

	/**
	 * Saves the address so later launches scan for it, enters sync mode, connects, and opens a
	 * synced item to collect stored data while the start button stays locked.
	 */
	@Override
	public void onDeviceSelected(BluetoothDevice device, String name) {
		if (device != null) {
			mSelDevice = device;
			mApp.setHeartDeviceId(device.getAddress());
			mBleManager.setLogger(mLogSession);
			mAccuroHrsManager.setSync(true);
			mSyncHeartList.clear();
			mSyncIsEnd = false;
			mSyncSeconds = 0;
			mBleManager.connect(device);
			mStartBtnUiLock = true;
			startHeartItemRecord(false);
			mDeviceNameTV.setText(device.getName());
			updateStateText("Please wait...");
			initData();
			updateUi();
		}
	}

	@Override
	public void onDialogCanceled() {
	}

	@Override
	public void onClick(View view) {
		// Tapping the device name scans when disconnected and disconnects when connected; with
		// Bluetooth off it asks to enable it.
		switch (view.getId()) {
		case R.id.text_view_device_name:
			if (isBLEEnabled()) {
				if (!mDeviceConnected) {
					startScanDevice();
				} else {
					mBleManager.disconnect();
					mDeviceNameTV.setText("Tap to choose your device");
				}
			} else {
				showBLEDialog();
			}
			break;
		}
	}

	/** 创建一组heartItem数据信息 **/
	private HeartItemBean createNewHeartItem(boolean isRealData) {
		// Local ids are negative. id starts at -1 and drops below each stored numeric id it is not
		// already under: ids "5", "-1" and "-3" give -1, then -2, then -4. The result is always at
		// most -1 and below every numeric stored id, so positive server ids never clash with it.
		// Live items are marked 1, synced items 0.
		HeartItemBean itemBean = new HeartItemBean();
		int id = -1;
		Date date = new Date();
		itemBean.setStartTimes(date.getTime());
		itemBean.setEndTimes(date.getTime());
		itemBean.setStrStartTime(AppUtil.dateToString(date));
		itemBean.setStrEndTime(AppUtil.dateToString(date));
		itemBean.setActLevel(0);
		for (HeartItemBean bean : mHeartItemList) {
			try {
				int tmpId = Integer.parseInt(bean.getHeartItemId());
				if (id >= tmpId) {
					id = tmpId - 1;
				}
			} catch (Exception e) {
			}
		}
		itemBean.setHeartItemId(String.valueOf(id));
		if (isRealData) {
			itemBean.setIsRealData(1);
		} else {
			itemBean.setIsRealData(0);
		}
		return itemBean;
	}

	/** 保存一组heartItem数据信息 **/
	private void saveHeartItemInfo() {
		// Only items with at least one live value are stored; the end time is the moment of
		// saving.
		if (mCurrHeartItem != null && mCurrHeartCount > 0) {
			Date date = new Date();
			mCurrHeartItem.setEndTimes(date.getTime());
			mCurrHeartItem.setStrEndTime(AppUtil.dateToString(date));
			mHeartItemList.add(mCurrHeartItem);
			mFinalDb.updateOrInsert(mCurrHeartItem.getHeartItemId(),
					HeartItemBean.class, mCurrHeartItem);
		}
	}

	/** 开始一组数据 **/
	private void startHeartItemRecord(boolean isRealData) {
		// Replaces any open item without storing it.
		mCurrHeartItem = createNewHeartItem(isRealData);
		mCurrHeartCount = 0;
	}

	/** 结束一组数据 **/
	private void endHeartItemRecord() {
		// Stores the open item, if it holds live values, then closes it.
		saveHeartItemInfo();
		mCurrHeartItem = null;
		mCurrHeartCount = 0;
	}

	/** 保存心率数据 **/
	private void saveHeartValueToDB(int value) {
		// Each value is saved under the open item's current id, parsed to 0 when not numeric;
		// values saved before the server id arrives keep the local negative id.
		if (mCurrHeartItem != null) {
			int id = 0;
			try {
				id = Integer.parseInt(mCurrHeartItem.getHeartItemId());
			} catch (Exception e) {
			}
			mCurrHeartCount++;
			HeartValue heartValue = new HeartValue();
			heartValue.setHeartValue(value);
			heartValue.setItemId(id);
			heartValue.setHeartTimes(new Date().getTime());
			mFinalDb.save(heartValue);
		}
	}
}
