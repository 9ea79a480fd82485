/*
 * Shows one stored heart-rate recording as a line chart, a five-bar intensity chart and summary
 * figures, and syncs recordings with a server. Records (HeartItemBean) are read from the local
 * database; autoOpenFirstItem opens the first after sorting, and showHistoryRecord loads its
 * HeartValue samples and passes each through getHeartValue, which builds the running totals that
 * getStatisticsData and updateUi then show. A download first asks the server for a record count,
 * then fetches rows one index at a time into mDownloadItemList and mHeartValueList, and writes
 * them to the database after the last row arrives. An upload is a chain of callbacks: get a server
 * id, send the start time, send every sample in order, send the start and end times, then store
 * the item and its samples under the new id.
 */
package com.lornelix.accuroapp.ui.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.google.gson.Gson;
import com.lornelix.accuroapp.AppConfig;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.HeartItemBean;
import com.lornelix.accuroapp.bean.HeartParserBean;
import com.lornelix.accuroapp.bean.HeartValue;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.ui.adapter.HeartListItemAdapter;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * One onClick switch on view id handles the record selector text, the activity-class icon and the
 * download button.
 */
public class HeartHistoryActvitiy extends AppBaseActivity implements
		OnClickListener {
	private final static String TAG = HeartHistoryActvitiy.class
			.getSimpleName();
	/**
	 * Download button; updateProgBar hides it while the progress bars are shown and shows it again
	 * when they are hidden.
	 */
	@ViewInject(id = R.id.text_view_btn)
	private TextView mStartBtn;

	/**
	 * Its height is set in initViews as a fixed fraction of the screen width.
	 */
	@ViewInject(id = R.id.tab_lay)
	private LinearLayout mTabLay;

	@ViewInject(id = R.id.text_view_device_name)
	private TextView mDeviceNameTV;
	@ViewInject(id = R.id.text_view_state)
	private TextView mStateTV;
	@ViewInject(id = R.id.progress_bar_download)
	private ProgressBar mDwnProgBar;
	@ViewInject(id = R.id.progressbar_loading)
	private ProgressBar mLoadBar;

	// hrm
	@ViewInject(id = R.id.text_view_hrm_value)
	private TextView mHRSValueTV;

	/**
	 * The line chart plots one entry per kept sample of the current record, and the bar chart
	 * plots the minutes spent in each of the five intensity classes.
	 */
	private LineChart mChart;
	private BarChart mBarChart;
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

	@ViewInject(id = R.id.image_view_act_class)
	private ImageView mItemClassIV;

	private Typeface tf;
	/**
	 * One resolved color per intensity class, indexed 0 to 4 like mIntentsityClass; onCreate fills
	 * it before initViews builds the bar chart that uses it.
	 */
	private int[] mIntensityColors = null;

	/**
	 * These user defaults stay in use until initUserData replaces them from mAppUserInfo;
	 * mCriticalMaxValue is the reference maximum used for intensity classes, the Y-axis range and
	 * the chart background band.
	 */
	private double mWeight = 70; // unit: kg
	private int mAge = 30;
	private boolean mIsMan = true;
	private int mCriticalMaxValue = 100;

	/**
	 * mSumTimes is the record length in seconds; the other fields are totals for the current
	 * record, and mIntentsityClass holds the minutes spent in each class (index = class - 1).
	 */
	private int mSumTimes = 0;
	private int mAvgValue = 0;
	private int mMaxValue = 0;
	private double mSumCals = 0;
	private double mIntensity = 0;
	private double mCalsMin = 0;
	private float[] mIntentsityClass = new float[5];

	/**
	 * Processed samples of the current record in time order, holding only positive values, each
	 * with its interval in ms since the previous kept sample.
	 */
	private ArrayList<HeartValue> mAllHeartData = new ArrayList<HeartValue>();

	/**
	 * True while a download is running, so the start button cannot begin a second one; every
	 * finish or failure path sets it back to false.
	 */
	private boolean mIsStart = false;
	/**
	 * Total rows reported by the server and the 0-based index of the next row to request.
	 */
	private int mSyncSumCount = 0;
	private int mSyncPos = 0;

	/**
	 * The record now on screen; the dialogs and the upload code compare against it by reference to
	 * decide whether to refresh the activity icon.
	 */
	private HeartItemBean mCurrItem = null;
	private ArrayList<HeartItemBean> mHeartItemList = new ArrayList<HeartItemBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_history);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The colors must be resolved before initViews, because initBarChart passes them to the
		// bar data set.
		mIntensityColors = new int[5];
		int[] colorIds = { R.color.heart_class_1, R.color.heart_class_2,
				R.color.heart_class_3, R.color.heart_class_4, R.color.heart_class_5 };
		for (int i = 0; i < 5; i++) {
			mIntensityColors[i] = getResources().getColor(colorIds[i]);
		}
		// When the callback delivers the stored records, the list is replaced and the first record
		// is opened; initData, initViews and updateUi below set up the views and show the zeroed
		// totals.
		readListFormDatabase(HeartItemBean.class, "",
				new IDbReadCallback<HeartItemBean>() {

					@Override
					public void callback(ArrayList<HeartItemBean> resultList) {
						mHeartItemList.clear();
						mHeartItemList.addAll(resultList);
						autoOpenFirstItem();
					}
				});
		initData();
		initViews();
		updateUi();
	}

	/**
	 * Sorts by HeartItemBean's natural order and opens element 0; an empty list leaves the screen
	 * unchanged.
	 */
	private void autoOpenFirstItem() {
		Collections.sort(mHeartItemList);
		if (mHeartItemList.size() > 0) {
			HeartItemBean item = mHeartItemList.get(0);
			showHistoryRecord(item.getHeartItemId());
		}
	}

	/**
	 * Takes the values that depend on the user again from the current profile and goal, resizes
	 * the background band, resets the Y range and redraws the line chart from mAllHeartData.
	 */
	@Override
	protected void onResume() {
		refreshUserInfo();
		initUserData();
		initChartBg();
		setupChartYAxisMinMaxValue();
		setChartData();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			initChartBg();
		}
	}

	/**
	 * Uses the goal's max heart rate unless it is below half the AppUtil reference for the current
	 * age, sex and weight; then the reference replaces it and the goal is saved. Example: goal 80
	 * with reference 190 gives 80 < 95, so 190 is used and saved; a goal of 100 is kept.
	 */
	private void getCriticalHeartValue() {
		mCriticalMaxValue = mUserGoal.getMaxHeart();
		int refValue = AppUtil
				.getReferMaxHeartRate(mAge, mIsMan, mWeight);
		if (mCriticalMaxValue < refValue / 2) {
			mCriticalMaxValue = refValue;
			mUserGoal.setMaxHeart(mCriticalMaxValue);
			mApp.savePrefernceObject(mUserGoal);
		}
	}

	/**
	 * Resets the calorie, intensity and class totals; mSumTimes, mAvgValue and mMaxValue are not
	 * touched here, so showHistoryRecord sets mSumTimes and mMaxValue itself.
	 */
	private void initData() {
		initUserData();
		getCriticalHeartValue();
		mSumCals = 0;
		mIntensity = 0;
		mCalsMin = 0;
		for (int i = 0; i < mIntentsityClass.length; i++) {
			mIntentsityClass[i] = 0;
		}
	}

	/**
	 * With no user info the defaults stay in place. Gender 1 means man. Weight unit 1 is taken as
	 * kg; any other unit is divided by AppUtil.kgToLb() to get kg.
	 */
	private void initUserData() {
		AppUserBean userBean = this.mAppUserInfo;
		if (userBean != null) {
			if (userBean.getGender() == 1) {
				mIsMan = true;
			} else {
				mIsMan = false;
			}
			if (userBean.getWgtUnit() == 1) {
				mWeight = userBean.getBodyWgt(); // kg
			} else {
				mWeight = userBean.getBodyWgt() / AppUtil.kgToLb(); // kg
			}
			Date date = AppUtil.stringToDate3(userBean.getBodyBirthDay());
			if (date != null) {
				Date nowDate = new Date();
				// Age is the plain difference of calendar years (Date.getYear counts from 1900,
				// which cancels out), so month and day are ignored: a birthday late in one year
				// gives the full year count early in the next.
				mAge = nowDate.getYear() - date.getYear();
			}
		}
	}

	private void initViews() {
		mDeviceNameTV.setOnClickListener(this);
		mItemClassIV.setOnClickListener(this);
		ViewGroup.LayoutParams lp = mTabLay.getLayoutParams();
		// Example: a 1080 px wide screen gives a tab height of (int)(0.2428 × 1080) = 262 px.
		lp.height = (int) (0.2428f * mDisplayMetrics.widthPixels);
		mStartBtn.setOnClickListener(this);
		initChart();
		initBarChart();
		initTitleMenuBtn();
	}

	/**
	 * Sizes the lower "easy" band of the chart background so its top matches heart rate max/2 on
	 * the Y axis. The axis runs from CHART_YAXIS_MIN_VALUE to about max + max/10, so the rate is
	 * (max/2 + max/10 − min) / (max + max/10 − min); for max 190 that is (114 − min) / (209 −
	 * min).
	 */
	private void initChartBg() {
		getCriticalHeartValue();
		double maxValue = mCriticalMaxValue;
		FrameLayout chartBgLay = (FrameLayout) findViewById(R.id.chart_bg_lay);
		RelativeLayout easyBgLay = (RelativeLayout) findViewById(R.id.chart_easy_lay);
		ViewGroup.LayoutParams bgLp = chartBgLay.getLayoutParams();
		ViewGroup.LayoutParams easyLp = easyBgLay.getLayoutParams();
		double add = maxValue / 10;
		double rate = ((maxValue / 2 + add) - AppConfig.CHART_YAXIS_MIN_VALUE)
				/ ((maxValue + add) - AppConfig.CHART_YAXIS_MIN_VALUE);
		// 20 dp are taken off the background height before scaling; the height is changed in place
		// on the existing LayoutParams.
		easyLp.height = (int) ((bgLp.height - 20 * mDisplayMetrics.density) * rate);
		// Changing the visibility requests a new layout pass, and that pass applies the height
		// that was changed in place.
		easyBgLay.setVisibility(View.GONE);
		easyBgLay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_device_name:
			// The list is sorted before the picker opens, so the row positions in the picker match
			// mHeartItemList indexes when a row is tapped.
			Collections.sort(mHeartItemList);
			int len = mHeartItemList.size();
			if (len > 0) {
				showSelectHeartList();
			} else {
				showToast("Please download HRM record!");
			}
			break;
		case R.id.image_view_act_class:
			showSelctActLevelDialog(mCurrItem);
			break;
		case R.id.text_view_btn:
			// A second tap is ignored while mIsStart is true.
			if (!mIsStart) {
				mIsStart = true;
				callApiStartDownloadData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is stored as the button's tag, so the shared listener can find and dismiss it.
	 */
	private void setDialogCancleBtn(AlertDialog diglog, View layoutView) {
		TextView rightBtn = (TextView) layoutView
				.findViewById(R.id.dialog_right_btn);
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
			}
		});
	}

	private void showSelctActLevelDialog(HeartItemBean heartItem) {
		if (heartItem == null) {
			return;
		} else {
			final String fItemId = heartItem.getHeartItemId();
			Builder builder = new Builder(this);
			View layoutView = getLayoutInflater().inflate(
					R.layout.set_heart_act_level_dialog, null);
			final AlertDialog diglog = builder.create();
			final RadioButton rb1 = (RadioButton) layoutView
					.findViewById(R.id.radio_1);
			final RadioButton rb2 = (RadioButton) layoutView
					.findViewById(R.id.radio_2);
			final RadioButton rb3 = (RadioButton) layoutView
					.findViewById(R.id.radio_3);
			final RadioButton rb4 = (RadioButton) layoutView
					.findViewById(R.id.radio_4);
			final RadioButton rb5 = (RadioButton) layoutView
					.findViewById(R.id.radio_5);
			// Levels 1 to 5 check the matching radio button; any other level leaves all of them
			// unchecked.
			switch (heartItem.getActLevel()) {
			case 1:
				rb1.setChecked(true);
				break;
			case 2:
				rb2.setChecked(true);
				break;
			case 3:
				rb3.setChecked(true);
				break;
			case 4:
				rb4.setChecked(true);
				break;
			case 5:
				rb5.setChecked(true);
				break;
			default:
				break;
			}
			setDialogCancleBtn(diglog, layoutView);
			TextView leftBtn = (TextView) layoutView
					.findViewById(R.id.dialog_left_btn);
			leftBtn.setTag(diglog);
			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog diglog = (AlertDialog) v.getTag();
					diglog.dismiss();
					// The first checked button sets the level, and 0 is sent when none is checked;
					// the id was captured when the dialog opened, not read from mCurrItem.
					int act = 0;
					if (rb1.isChecked()) {
						act = 1;
					} else if (rb2.isChecked()) {
						act = 2;
					} else if (rb3.isChecked()) {
						act = 3;
					} else if (rb4.isChecked()) {
						act = 4;
					} else if (rb5.isChecked()) {
						act = 5;
					}
					callApiUpdateActClass(fItemId, act);
				}
			});
			diglog.setView(layoutView, 0, 0, 0, 0);
			diglog.show();
		}
	}

	/**
	 * Maps levels 1 to 5 to their activity drawables; any other level, including 0, shows act_no.
	 */
	private void updateItemActView(int actLevel, String itemId) {
		try {
			Integer.parseInt(itemId);
		} catch (Exception e) {
		}
		switch (actLevel) {
		case 1:
			mItemClassIV.setBackgroundResource(R.drawable.act_walking);
			break;
		case 2:
			mItemClassIV.setBackgroundResource(R.drawable.act_running);
			break;
		case 3:
			mItemClassIV.setBackgroundResource(R.drawable.act_biking);
			break;
		case 4:
			mItemClassIV.setBackgroundResource(R.drawable.act_climbing);
			break;
		case 5:
			mItemClassIV.setBackgroundResource(R.drawable.act_group);
			break;
		default:
			mItemClassIV.setBackgroundResource(R.drawable.act_no);
			break;
		}
	}

	/**
	 * Finds the record by id in mHeartItemList; an unknown id does nothing.
	 */
	private void showHistoryRecord(String itemId) {
		HeartItemBean item = null;
		for (HeartItemBean obj : mHeartItemList) {
			if (obj.getHeartItemId().equals(itemId)) {
				item = obj;
				break;
			}
		}
		if (item != null) {
			// Only the text after the first space of the end string is shown, so an end value of
			// the form "day time" adds just its time part; with no space, indexOf gives -1 and the
			// whole string is kept.
			mDeviceNameTV.setText(item.getStrStartTime()
					+ " - "
					+ item.getStrEndTime().substring(
							item.getStrEndTime().indexOf(" ") + 1));
			mCurrItem = item;
			// Start and end are in ms; a difference of 5,400,000 ms gives mSumTimes = 5400 s.
			mSumTimes = (int) ((item.getEndTimes() - item.getStartTimes()) / 1000);
			updateItemActView(mCurrItem.getActLevel(), itemId);

			final HeartItemBean fItem = item;
			showLoadDialog();
			readListFormDatabase(HeartValue.class, "itemId=" + itemId,
					new IDbReadCallback<HeartValue>() {
						@Override
						public void callback(
								ArrayList<HeartValue> resultList) {
							// Samples must be in time order, because getHeartValue measures each
							// interval against the previously kept sample. initData also
							// recomputes mCriticalMaxValue before the intensity classes are
							// assigned.
							Collections.sort(resultList);
							mAllHeartData.clear();
							mMaxValue = 0;
							initData();
							for (HeartValue obj : resultList) {
								// The record start is passed in seconds and is used only for the
								// interval of the first kept sample.
								getHeartValue(obj, fItem.getStartTimes() / 1000);
							}
							getStatisticsData();
							updateUi();
							dismissLoadDialog();
						}
					});
		}
	}

	private void updateProgBar(boolean isShow) {
		if (isShow) {
			mDwnProgBar.setVisibility(View.VISIBLE);
			mLoadBar.setVisibility(View.VISIBLE);
			mStartBtn.setVisibility(View.GONE);
		} else {
			mDwnProgBar.setVisibility(View.GONE);
			mLoadBar.setVisibility(View.GONE);
			mStartBtn.setVisibility(View.VISIBLE);
		}
	}

	private void callApiStartDownloadData() {
		// The ids of the local records go to the server as "exist", for example "(12,15)"; with no
		// local records the value is empty.
		String sExistIds = "";
		mDownloadItemList.clear();
		int itemSize = mHeartItemList.size();
		if (itemSize > 0) {
			sExistIds = "(";
			for (int i = 0; i < itemSize; i++) {
				HeartItemBean bean = mHeartItemList.get(i);

				if (i == 0) {
					sExistIds += bean.getHeartItemId();
				} else {
					sExistIds += "," + bean.getHeartItemId();
				}
			}
			sExistIds += ")";
		}
		String url = UrlFactory.HEART_MSYNC_URL() + "?id="
				+ mApp.getBodyId() + "&exist=" + sExistIds;
		NetworkDelegate.getInstance().get(url, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				// result is the number of records to download
				String s = result.replace("\"", "");
				// Quotes are removed before parsing, so "5" becomes 5. A non-numeric reply goes to
				// the failure path, and a count of 0 ends the run with nothing requested.
				try {
					mSyncSumCount = Integer.parseInt(s);
					if (mSyncSumCount > 0) {
						mSyncPos = 0;
						callApiDownlaodHeartValue();
						updateProgBar(true);
						mDwnProgBar.setMax(mSyncSumCount);
						mDwnProgBar.setProgress(0);
					} else {
						updateStateText("Heart Rate Record");
						mIsStart = false;
					}
				} catch (Exception e) {
					showToast("Download HRM data failed!");
					updateStateText("Download HRM data failed!");
					updateProgBar(false);
					mIsStart = false;
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Download HRM data failed!");
				updateStateText("Download HRM data failed!");
				updateProgBar(false);
				mIsStart = false;
			}
		});
		// The sample buffer is cleared on every start together with mDownloadItemList, so rows
		// left from an earlier run are not written again.
		mHeartValueList.clear();
		updateStateText("Start download record...");
	}

	private void callApiUpdateActClass(final String itemId,
			final int actClass) {
		// A non-numeric id stays 0. Negative ids belong only to local records and are updated in
		// the database only; 0 and positive ids go to the server.
		int nItemId = 0;
		try {
			nItemId = Integer.parseInt(itemId);
		} catch (Exception e) {
		}
		if (nItemId < 0) {
			for (HeartItemBean obj : mHeartItemList) {
				if (obj.getHeartItemId().equals(itemId)) {
					obj.setActLevel(actClass);
					saveObjToDatabase(obj, obj.getHeartItemId(),
							null);
					if (mCurrItem == obj) {
						updateItemActView(actClass, mCurrItem.getHeartItemId());
					}
					break;
				}
			}
			return;
		}
		// For server records the local level changes only after a reply that contains "ok" in any
		// letter case; errors are ignored and the stored level is kept.
		BaseRequest putReq = PostDataFactory.getChangeHeartActClassReq(
				mApp.getBodyId(), nItemId, actClass);
		PostDataFactory.httpPost(putReq, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.toLowerCase().contains("ok")) {
					HeartItemBean item = null;
					for (HeartItemBean obj : mHeartItemList) {
						if (obj.getHeartItemId().equals(itemId)) {
							item = obj;
							item.setActLevel(actClass);
							saveObjToDatabase(item, item.getHeartItemId(),
									null);
							break;
						}
					}
					if (mCurrItem == item) {
						updateItemActView(actClass, mCurrItem.getHeartItemId());
					}
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
			}
		}, String.class);
	}

	private void callApiDeleteHeartItem(final String itemId) {
		// A non-numeric id is sent as 0; the caller removes the record locally without waiting for
		// this reply.
		int nItemId = 0;
		try {
			nItemId = Integer.parseInt(itemId);
		} catch (Exception e) {
		}
		BaseRequest putReq = PostDataFactory.getDeleteHeartItemReq(
				mApp.getBodyId(), nItemId);
		PostDataFactory.httpPost(putReq, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.toLowerCase().contains("ok")) {
					for (HeartItemBean obj : mHeartItemList) {
						if (obj.getHeartItemId().equals(itemId)) {
							break;
						}
					}
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
			}
		}, String.class);
	}

	private void callApiDownlaodHeartValue() {
		// Requests the row at index mSyncPos. Each call sends one request, and the next call is
		// made only from its success callback, so rows arrive strictly in order.
		BaseRequest putReq = PostDataFactory.getHeartValueDownloadReq(
				mApp.getBodyId(), mSyncPos);
		PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				// the result is a JSON array holding a single record
				String s = result.replace("[", "");
				// Removing every bracket leaves a single JSON object, so only a one-element array
				// parses.
				s = s.replace("]", "");
				try {
					Gson gson = new Gson();
					HeartParserBean bean = gson.fromJson(s,
							HeartParserBean.class);
					if (bean != null) {
						bean.changeTimes();
						updateSyncHeartItemList(bean);
						updateSyncHeartValueList(bean);
					}
				} catch (Exception e) {
				}
				// The position advances even when parsing failed, so a bad row is skipped instead
				// of stopping the sequence; any HTTP error stops the whole download.
				mSyncPos++;
				if (mSyncPos >= mSyncSumCount) {
					showToast("Download HRM data success!");
					updateStateText("Heart Rate Record");
					updateProgBar(false);
					mIsStart = false;
					syncDownloadSuccess();
				} else {
					callApiDownlaodHeartValue();
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Download HRM data failed!");
				updateStateText("Download HRM data failed!");
				updateProgBar(false);
				mIsStart = false;
			}
		}, String.class);

		// The status counts from 1: with mSyncPos 0 and a total of 5 it shows "Downloading 1/5".
		updateStateText("Downloading " + (mSyncPos + 1) + "/" + mSyncSumCount);
		mDwnProgBar.setMax(mSyncSumCount);
		mDwnProgBar.setProgress(mSyncPos + 1);
	}

	private void syncDownloadSuccess() {
		showLoadDialog();
		// Database writes run on a worker thread; list and view changes are posted back with
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				for (final HeartItemBean item : mDownloadItemList) {
					ArrayList<HeartValue> saveValue = new ArrayList<HeartValue>();
					for (HeartValue value : mHeartValueList) {
						// Item ids are strings and sample item ids are numbers, so the number is
						// turned into text to compare them.
						if (item.getHeartItemId().equals(value.getItemId() + "")) {
							saveValue.add(value);
						}
					}

					// The stored samples of each downloaded item are deleted first, so the
					// downloaded set replaces them instead of being merged with them.
					mFinalDb.deleteByWhere(HeartValue.class,
							"itemId=" + item.getHeartItemId());
					for (HeartValue obj : saveValue) {
						mFinalDb.updateOrInsert(obj.getId(), HeartValue.class,
								obj);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (HeartItemBean objItem : mDownloadItemList) {
							boolean isFind = false;
							for (HeartItemBean tmp : mHeartItemList) {
								if (objItem.getHeartItemId().equals(
										tmp.getHeartItemId())) {
									isFind = true;
									break;
								}
							}
							// Items already in mHeartItemList are not added again; the whole list
							// is then saved and the first record reopened.
							if (!isFind) {
								mHeartItemList.add(objItem);
							}
						}
						saveListToDatabase(mHeartItemList, null);
						mHeartValueList.clear();
						dismissLoadDialog();
						autoOpenFirstItem();
					}
				});
				super.run();
			}
		}.start();
	}

	/**
	 * Download buffers: one HeartItemBean per new record id, and one HeartValue per downloaded
	 * row.
	 */
	private ArrayList<HeartItemBean> mDownloadItemList = new ArrayList<HeartItemBean>();
	private ArrayList<HeartValue> mHeartValueList = new ArrayList<HeartValue>();

	private void updateSyncHeartItemList(HeartParserBean bean) {
		// Every row carries its record's details, so the item is created only the first time its
		// id appears in either the stored or the downloaded list.
		boolean isFind = false;
		for (HeartItemBean obj : mHeartItemList) {
			if (obj.getHeartItemId().equals(bean.getnHrateId() + "")) {
				isFind = true;
				break;
			}
		}
		for (HeartItemBean obj : mDownloadItemList) {
			if (obj.getHeartItemId().equals(bean.getnHrateId() + "")) {
				isFind = true;
				break;
			}
		}
		if (!isFind) {
			HeartItemBean item = new HeartItemBean();
			item.setHeartItemId(bean.getnHrateId() + "");
			item.setActLevel(bean.get_nActType());
			item.setEndTimes(bean.getEndTime());
			item.setStartTimes(bean.getStartTime());
			item.setStrEndTime(bean.getDtEnd());
			item.setStrStartTime(bean.getDtStart());
			// isRealData is 1 when _sMemory is "0" and 0 for any other value.
			if (bean.get_sMemory().equals("0")) {
				item.setIsRealData(1);
			} else {
				item.setIsRealData(0);
			}
			mDownloadItemList.add(item);
		}
	}

	private void updateSyncHeartValueList(HeartParserBean bean) {
		// Every row adds one sample, whether or not its item was just created.
		HeartValue hv = new HeartValue();
		hv.setId(bean.get_sHrateTime());
		hv.setItemId(bean.getnHrateId());
		hv.setHeartTimes(bean.getMeaseTime());
		hv.setHeartValue(bean.get_nHrateVal());
		mHeartValueList.add(hv);
	}

	private void initChart() {
		mChart = (LineChart) findViewById(R.id.chart1);
		// The viewport offsets are in dp: 25 left, 5 top, 0 right, 15 bottom.
		mChart.setViewPortOffsets(25 * mDisplayMetrics.density,
				5 * mDisplayMetrics.density, 0 * mDisplayMetrics.density,
				15 * mDisplayMetrics.density);
		// no description text
		mChart.setDescription("");
		// disable touch gestures
		mChart.setTouchEnabled(false);
		// disable scaling and dragging
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		mChart.setDrawGridBackground(false);

		// The typeface is stored in tf before setChartData runs at the end of this method, because
		// setChartData applies it to the value text.
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		XAxis x = mChart.getXAxis();
		x.setTypeface(tf);
		x.setTextColor(Color.WHITE);
		x.setDrawGridLines(false);
		x.setAxisLineColor(Color.WHITE);
		x.setDrawAxisLine(true);
		x.setPosition(XAxisPosition.BOTTOM);
		x.setEnabled(true);

		YAxis y = mChart.getAxisLeft();
		y.setTypeface(tf);
		// Forces exactly 7 evenly spaced labels between the axis min and max set below.
		y.setLabelCount(7, true);
		y.setStartAtZero(false);
		y.setTextColor(Color.WHITE);
		y.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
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

		// scaling can now only be done on x- and y-axis separately
		mBarChart.setPinchZoom(false);

		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawGridBackground(false);

		mBarChart.getAxisRight().setEnabled(false);
		XAxis xAxis = mBarChart.getXAxis();
		xAxis.setPosition(XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(Color.WHITE);
		YAxis y = mBarChart.getAxisLeft();
		y.setTextColor(Color.WHITE);
		// The left axis is hidden, but its range still sets the bar heights; setBarChartData
		// replaces this max.
		y.setAxisMaxValue(150);
		y.setAxisMinValue(0);
		y.setEnabled(false);

		mBarChart.getAxisLeft().setDrawGridLines(false);

		mBarChart.getLegend().setEnabled(false);

		setBarChartData();
	}

	private void setupChartYAxisMinMaxValue() {
		// The max is 110% of the critical value, truncated: 190 gives 209 and 185 gives 203.
		YAxis y = mChart.getAxisLeft();
		// set value max and min value
		y.setAxisMaxValue((int) (mCriticalMaxValue * 1.1));
		y.setAxisMinValue(AppConfig.CHART_YAXIS_MIN_VALUE);
	}

	private void setChartData() {
		int count = mAllHeartData.size();

		int start = 0;
		ArrayList<String> xVals = new ArrayList<String>();
		// Labels come only from samples with a positive timestamp, formatted by
		// AppUtil.dateToTimeString.
		for (int i = 0; i < count; i++) {
			HeartValue heartValue = mAllHeartData.get(i);
			if (heartValue.getHeartTimes() > 0) {
				Date date = new Date(heartValue.getHeartTimes());
				xVals.add(AppUtil.dateToTimeString(date));
			}
		}

		ArrayList<Entry> vals1 = new ArrayList<Entry>();
		for (int i = start; i < count; i++) {
			HeartValue hv = mAllHeartData.get(i);
			// The X index of each entry is its position in mAllHeartData, because start is 0.
			Entry entry = new Entry(hv.getHeartValue(), i - start);
			vals1.add(entry);
		}

		// create a dataset and give it a type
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
		set1.setValueTextColor(Color.WHITE);
		set1.setDrawHorizontalHighlightIndicator(false);
		// The fill baseline is fixed at y = -10 instead of the axis minimum.
		set1.setFillFormatter(new FillFormatter() {
			@Override
			public float getFillLinePosition(LineDataSet dataSet,
					LineDataProvider dataProvider) {
				return -10;
			}
		});

		LineData data = new LineData(xVals, set1);
		data.setValueTypeface(tf);
		data.setValueTextSize(9f);
		data.setDrawValues(false);

		// set data
		mChart.setData(data);
		// refresh chart
		mChart.invalidate();
	}

	private void setBarChartData() {
		float max = 0;
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		int xLen = mIntentsityClass.length;
		// The axis max is the largest class value plus 0.5, with 2 as the lowest max: class
		// minutes [0, 3.2, 1, 0, 0] give 3.7, and all zeros give 2.
		for (int i = 0; i < xLen; i++) {
			float value = mIntentsityClass[i];
			yVals1.add(new BarEntry(value, i));
			if (value + 0.5f > max) {
				max = value + 0.5f;
			}
		}
		if (!(max > 2)) {
			max = 2;
		}
		YAxis y = mBarChart.getAxisLeft();
		y.setAxisMaxValue(max);
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xLen; i++) {
			// Each bar's X label is its own minute value with two decimals, not a class name.
			xVals.add(Util.getPointAfterTwoDataStr(mIntentsityClass[i]));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
		set1.setColors(mIntensityColors);
		set1.setDrawValues(false);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);

		mBarChart.setData(data);
		mBarChart.invalidate();
	}

	private void getStatisticsData() {
		int count = mAllHeartData.size();
		// With no samples nothing is published and mAvgValue keeps the value it had before.
		if (count > 0) {
			HeartValue currHeart = mAllHeartData.get(mAllHeartData.size() - 1);
			mApp.setHeartCurrValue(currHeart.getHeartValue());
			int sumSeconds = 0;
			long sumValue = 0;
			for (HeartValue hv : mAllHeartData) {
				// The average is weighted by whole seconds (ms / 1000 with integer division): 100
				// bpm for 10 s and 120 bpm for 30 s give (1000 + 3600) / 40 = 115. A sample whose
				// interval is under 1 s adds nothing.
				sumValue = sumValue + hv.getHeartValue()
						* (hv.getIntervalTimes() / 1000);
				sumSeconds += hv.getIntervalTimes() / 1000;
			}
			if (sumSeconds > 0) {
				mAvgValue = (int) (sumValue / sumSeconds);
			} else {
				mAvgValue = 0;
			}
			mApp.setHeartAvgValue(mAvgValue);

			// The last sample and the average are stored on mApp, and an intent is broadcast with
			// the action set below.
			Intent intent = new Intent();
			intent.setAction("com.lornelix.accuroapp.heart.action");
			sendBroadcast(intent);
		}
	}

	private void getHeartValue(HeartValue valBean, long startTimes) {
		int value = valBean.getHeartValue();
		long times = valBean.getHeartTimes();
		// Zero or negative values are skipped entirely, so they never become the previous sample
		// for interval purposes.
		if (value > 0) {
			if (value > mMaxValue) {
				mMaxValue = value;
			}
			HeartValue preValue = null;
			// mAllHeartData holds only kept samples, so its last element is the previous kept
			// sample.
			if (mAllHeartData.size() > 0) {
				preValue = mAllHeartData.get(mAllHeartData.size() - 1);
			}
			HeartValue nowValue = new HeartValue();
			nowValue.setId(valBean.getId());
			nowValue.setHeartValue(value);
			nowValue.setHeartTimes(times);
			if (preValue != null) {
				nowValue.setIntervalTimes(nowValue.getHeartTimes()
						- preValue.getHeartTimes());
			} else {
				// The first sample gets an interval from the record start only if it falls after
				// the start at second precision; a start of 1000 s and a sample at 1,004,500 ms
				// give 4500 ms. Otherwise the interval is left unset.
				if (startTimes < nowValue.getHeartTimes() / 1000) {
					nowValue.setIntervalTimes(nowValue.getHeartTimes()
							- startTimes*1000);
				}

			}
			mAllHeartData.add(nowValue);

			// The class is used as index class - 1, so AppUtil.getHeartIntensity has to return a
			// value from 1 to 5.
			int intensityClass = AppUtil.getHeartIntensity(value,
					mCriticalMaxValue);
			if (nowValue.getIntervalTimes() > 0) {
				double seconds = nowValue.getIntervalTimes() / 1000.0;
				double addCals = AppUtil.getHeartRateCals(value, mIsMan,
						mAge, mWeight, seconds);
				mSumCals += addCals;
				// Calories per minute use the whole record length, not the time covered so far: 30
				// cal over mSumTimes 1200 s gives 30 / 20 = 1.5.
				mCalsMin = mSumCals / (mSumTimes / 60.0);
				mIntensity += AppUtil.getHeartIntensityPointsValue(value,
						mCriticalMaxValue, seconds);
				// Interval seconds are turned into minutes for the class total: 4500 ms adds
				// 0.075.
				mIntentsityClass[intensityClass - 1] += seconds / 60;
			}
		}
	}

	private void updateUi() {
		mTimeTV.setText(AppUtil.getTimeShowStr(mSumTimes));
		mIntensityTV.setText(AppUtil
				.getDoubleValueStr(mIntensity, ""));
		mCalsMinTV.setText(AppUtil
				.getDoubleValueStr(mCalsMin, ""));
		mAvgHrTV.setText(AppUtil.getIntValueStr(mAvgValue, "bpm"));
		mMaxHrTV.setText(AppUtil.getIntValueStr(mMaxValue, "bpm"));
		// From 1 calorie up, the value is truncated to an integer (12.7 shows 12); below 1 it
		// keeps its decimals.
		if (mSumCals >= 1) {
			mSumCalsTV.setText(AppUtil
					.getIntValueStr((int) mSumCals, ""));
		} else {
			mSumCalsTV.setText(AppUtil.getDoubleValueStr(
					mSumCals, ""));
		}
		setChartData();
		setBarChartData();
	}

	private void updateStateText(String msg) {
		mStateTV.setText(msg);
	}

	private AlertDialog mSelectHeartListDialog = null;

	private void showSelectHeartList() {
		Builder builder = new Builder(this);
		View layoutView = getLayoutInflater().inflate(
				R.layout.select_heart_item_dialog, null);
		AlertDialog diglog = builder.create();
		setDialogCancleBtn(diglog, layoutView);
		TextView leftBtn = (TextView) layoutView
				.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
			}
		});

		// The adapter gets mHeartItemList itself, and row buttons go to
		// mHeartItemSelectClickListener; a tap on the row body opens that record by position.
		HeartListItemAdapter adp = new HeartListItemAdapter(this,
				mHeartItemList);
		adp.setClickListener(mHeartItemSelectClickListener);
		ListView itemLV = (ListView) layoutView
				.findViewById(R.id.heart_item_list_view);
		itemLV.setAdapter(adp);
		itemLV.setTag(diglog);
		itemLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				AlertDialog diglog = (AlertDialog) arg0.getTag();
				diglog.dismiss();
				HeartItemBean bean = mHeartItemList.get(pos);
				if (bean != null) {
					String itemId = bean.getHeartItemId();
					showHistoryRecord(itemId);
				}
			}
		});
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
		// Stored so the row buttons in mHeartItemSelectClickListener can close this dialog.
		mSelectHeartListDialog = diglog;
	}

	private OnClickListener mHeartItemSelectClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HeartItemBean bean = null;
			Object obj = v.getTag();
			// The record is read from the clicked view's tag; without a HeartItemBean tag each
			// branch only closes the list dialog.
			if (obj != null && obj instanceof HeartItemBean) {
				bean = (HeartItemBean) obj;
			}
			switch (v.getId()) {
			case R.id.class_btn:
				if (mSelectHeartListDialog != null) {
					mSelectHeartListDialog.dismiss();
				}
				if (bean != null) {
					bean.getHeartItemId();
					showSelctActLevelDialog(bean);
				}
				break;
			case R.id.upload_btn:
				if (mSelectHeartListDialog != null) {
					mSelectHeartListDialog.dismiss();
				}
				if (bean != null) {
					int id = 0;
					try {
						id = Integer.parseInt(bean.getHeartItemId());
					} catch (Exception e) {
					}
					// A positive id shows the loading dialog for five seconds and then a success
					// toast, and no request is sent; a zero, negative or non-numeric id starts a
					// real upload.
					if (id > 0) {
						// item already has a server id
						showLoadDialog();
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Thread.sleep(5000);
								} catch (Exception e) {
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissLoadDialog();
										showToast("Upload data success!");
									}
								});
							}
						}.start();
					} else {
						startUploadHeartData(bean);
					}
				}
				break;
			case R.id.delete_btn:
				if (mSelectHeartListDialog != null) {
					mSelectHeartListDialog.dismiss();
				}
				if (bean != null) {
					// The id is copied before the bean is removed, so the worker thread can still
					// delete the record's samples.
					final String fItemId = bean.getHeartItemId();
					callApiDeleteHeartItem(fItemId);
					// The record is removed from memory and the database at once, without waiting
					// for the server reply.
					mHeartItemList.remove(bean);
					mFinalDb.delete(bean);
					showToast("Delete success!");
					new Thread() {
						@Override
						public void run() {
							super.run();
							mFinalDb.deleteByWhere(HeartValue.class, "itemId="
									+ fItemId);
						}
					}.start();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Upload state shared by the callback chain: the server id (starts at -1), the record being
	 * sent, its sorted samples and the index of the next sample.
	 */
	private int mUploadItemId = -1;
	private HeartItemBean mUploadHeartItem = null;
	private ArrayList<HeartValue> mUploadData = null;
	private int mUploadPos = 0;

	private void startUploadHeartData(HeartItemBean bean) {
		if (bean != null) {
			mUploadHeartItem = bean;
			showLoadDialog();
			readListFormDatabase(HeartValue.class,
					"itemId=" + bean.getHeartItemId(),
					new IDbReadCallback<HeartValue>() {
						@Override
						public void callback(
								ArrayList<HeartValue> resultList) {
							// A record with no stored samples is deleted from the database and the
							// list, and the upload is reported as failed.
							Collections.sort(resultList);
							mUploadData = resultList;
							mUploadPos = 0;
							if (mUploadData.size() <= 0) {
								mFinalDb.delete(mUploadHeartItem);
								mHeartItemList.remove(mUploadHeartItem);
								uploadHeartDataFailed();
							} else {
								callApiStartUploadData();
							}
						}
					});
		}
	}

	private void uploadHeartDataFailed() {
		dismissLoadDialog();
		showToast("Upload data failed!");
	}

	private void uploadHeartDataSuccess() {
		// Needs a positive server id and at least one sample; otherwise the upload is reported as
		// failed.
		if (mUploadItemId <= 0 || mUploadData == null || mUploadData.size() <= 0) {
			uploadHeartDataFailed();
		} else {
			final String fOldHeartId = mUploadHeartItem.getHeartItemId();
			// The record and its samples take the server id from here on; the old id is kept to
			// delete the old database row.
			mUploadHeartItem.setHeartItemId(mUploadItemId + "");
			for (HeartValue tmp : mUploadData) {
				tmp.setItemId(mUploadItemId);
			}
			// Since the id is now positive, callApiUpdateActClass sends a non-zero level to the
			// server rather than only saving it locally.
			if (mUploadHeartItem.getActLevel() != 0) {
				callApiUpdateActClass(mUploadHeartItem.getHeartItemId(),
						mUploadHeartItem.getActLevel());
			}
			new Thread() {
				@Override
				public void run() {
					// The old row is matched on its quoted heartItemId and deleted, then the
					// record is stored under the new id; samples are updated by their own ids,
					// which have not changed.
					mFinalDb.deleteByWhere(HeartItemBean.class,
							"heartItemId=\"" + fOldHeartId + "\"");
					mFinalDb.updateOrInsert(mUploadHeartItem.getHeartItemId(),
							HeartItemBean.class, mUploadHeartItem);
					for (HeartValue obj : mUploadData) {
						mFinalDb.updateOrInsert(obj.getId(), HeartValue.class,
								obj);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadDialog();
							showToast("Upload data sucess!");
							if (mCurrItem == mUploadHeartItem) {
								updateItemActView(
										mUploadHeartItem.getActLevel(),
										mUploadHeartItem.getHeartItemId());
							}
						}
					});
					super.run();
				}
			}.start();
		}
	}

	private void callApiStartUploadData() {
		BaseRequest req = PostDataFactory
				.getHeartItemIdReq(mApp.getBodyId());
		PostDataFactory.httpPost(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				// Quotes are removed before parsing, and a reply that is not a number becomes 0,
				// which ends the upload as failed.
				String s = result.replace("\"", "");
				try {
					mUploadItemId = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					mUploadItemId = 0;
				}
				if (mUploadItemId > 0) {
					Date date = new Date(mUploadHeartItem.getStartTimes());
					// Dates are formatted in the device's default time zone and locale, with
					// millisecond precision.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM/dd/yyyy HH:mm:ss.SSS");
					BaseRequest putReq = PostDataFactory
							.getHeartUploadStartTimesReq(mApp.getBodyId(),
									dateFormat.format(date), mUploadItemId);
					PostDataFactory
							.httpPut(putReq, new IHttpCallback<String>() {
								@Override
								public void callback(String result) {
									// The samples are sent only after the start-time request
									// succeeds; its reply body is not checked.
									mUploadPos = 0;
									callApiHeartValueUpload();
								}

								@Override
								public void error(int errorCode,
										String errorMessage) {
									uploadHeartDataFailed();
								}
							}, String.class);
				} else {
					uploadHeartDataFailed();
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				uploadHeartDataFailed();
			}
		}, String.class);
	}

	private void callApiEndUploadData() {
		Date startDate = new Date(mUploadHeartItem.getStartTimes());
		Date endDate = new Date(mUploadHeartItem.getEndTimes());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss.SSS");
		// Sent after the last sample; only its success leads to uploadHeartDataSuccess.
		BaseRequest putReq = PostDataFactory.getHeartUploadEndTimesReq(
				mApp.getBodyId(), dateFormat.format(startDate),
				dateFormat.format(endDate), mUploadItemId);
		PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				uploadHeartDataSuccess();
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				uploadHeartDataFailed();
			}
		}, String.class);
	}

	private void callApiHeartValueUpload() {
		// Sends one sample per request and calls itself from the success callback, so samples go
		// in sorted order; after the last one, the end-times request follows.
		if (mUploadPos >= mUploadData.size()) {
			callApiEndUploadData();
		} else {
			HeartValue heartBean = mUploadData.get(mUploadPos);
			if (heartBean == null) {
				uploadHeartDataFailed();
				return;
			}
			Date date = new Date(heartBean.getHeartTimes());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss.SSS");
			BaseRequest putReq = PostDataFactory.getHeartValueUploadReq(
					mApp.getBodyId(), dateFormat.format(date),
					heartBean.getHeartValue(), mUploadItemId);
			PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					// Reply bodies are not checked; any error stops the chain at the current
					// sample and nothing is retried.
					mUploadPos++;
					callApiHeartValueUpload();
				}

				@Override
				public void error(int errorCode, String errorMessage) {
					uploadHeartDataFailed();
				}
			}, String.class);
		}
	}
}
