/*
 * Shows stored blood pressure readings as paired high and low charts for a chosen time range, and
 * syncs them with a server. On creation the stored records are loaded into mAllData and sorted,
 * and the latest reading is published to the application. Choosing a range filters mAllData and
 * draws line charts for more than seven points, or bar charts otherwise. Sync uploads each record
 * not yet flagged as uploaded, one at a time, then downloads the past year. It merges that with
 * the unuploaded local records, renumbers and saves the list, and redraws. The callbacks share
 * mAllData, mUploadList and mUploadPos.
 */
package com.lornelix.accuroapp.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.google.gson.Gson;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.BloodListBaen;
import com.lornelix.accuroapp.bean.BloodValueBean;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IHttpCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class BloodHistoryActvitiy extends AppBaseActivity implements
		View.OnClickListener {
	private static final String TAG = BloodHistoryActvitiy.class
			.getSimpleName();
	/**
	 * The single highlight colour, used for the selected range label and for every bar.
	 */
	public static final int[] COLORS = { Color.rgb(254, 126, 46) };

	@ViewInject(id = R.id.text_view_date_1)
	private TextView mDate1TV;

	@ViewInject(id = R.id.text_view_date_2)
	private TextView mDate2TV;

	@ViewInject(id = R.id.text_view_date_3)
	private TextView mDate3TV;

	@ViewInject(id = R.id.text_view_date_4)
	private TextView mDate4TV;

	@ViewInject(id = R.id.text_view_date_5)
	private TextView mDate5TV;

	@ViewInject(id = R.id.text_view_date_6)
	private TextView mDate6TV;

	@ViewInject(id = R.id.progress_bar_download)
	private ProgressBar mDwnProgBar;

	@ViewInject(id = R.id.progressbar_loading)
	private ProgressBar mLoadBar;

	@ViewInject(id = R.id.btn_sync)
	private ImageView mSyncBtn;

	@ViewInject(id = R.id.text_view_state)
	private TextView mStateTV;

	private LineChart mChartHigh;
	private LineChart mChartLow;
	private BarChart mBarChartHigh;
	private BarChart mBarChartLow;
	/**
	 * Length of the shown window in days; 0 or less means all records.
	 */
	private int mSelDay = 0;
	/**
	 * All readings, kept sorted; both chart paths and the sync read from it.
	 */
	private ArrayList<BloodValueBean> mAllData = new ArrayList<BloodValueBean>();
	/**
	 * Records awaiting upload, and below, the index of the one being sent; startSync resets both.
	 */
	private ArrayList<BloodValueBean> mUploadList = new ArrayList<BloodValueBean>();
	private int mUploadPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_history);

		// The callback replaces mAllData with the stored rows, sorts them, publishes the latest
		// reading and selects the "all" range, which redraws the charts.
		readListFormDatabase(BloodValueBean.class, "",
				new IDbReadCallback<BloodValueBean>() {

					@Override
					public void callback(ArrayList<BloodValueBean> resultList) {
						mAllData.clear();
						mAllData.addAll(resultList);
						Collections.sort(mAllData);
						getStatisticsData();
						onClick(mDate1TV);
					}
				});

		initData();
		initViews();
		// Starts idle, with the sync button visible and the progress bars hidden.
		updateProgBar(false);
	}

	private void getStatisticsData() {
		// Publishes the high and low values of the last element in sorted order; with no data the
		// application's values are left unchanged.
		if (mAllData.size() > 0) {
			BloodValueBean obj = mAllData.get(mAllData.size() - 1);
			mApp.setBloodHighValue(obj.getBldpHval());
			mApp.setBloodLowValue(obj.getBldpLval());
		}
	}

	private void initData() {
	}

	private void initViews() {
		mSyncBtn.setOnClickListener(this);

		mDate1TV.setOnClickListener(this);
		mDate2TV.setOnClickListener(this);
		mDate3TV.setOnClickListener(this);
		mDate4TV.setOnClickListener(this);
		mDate5TV.setOnClickListener(this);
		mDate6TV.setOnClickListener(this);

		mChartHigh = (LineChart) findViewById(R.id.chart_high);
		mChartLow = (LineChart) findViewById(R.id.chart_low);
		initChart(mChartHigh);
		initChart(mChartLow);
		initBarChart();

		initTitleMenuBtn();
	}

	private void updateProgBar(boolean isShow) {
		// While busy the sync button is removed so it cannot be tapped. When idle the download bar
		// is INVISIBLE rather than GONE, so it keeps its space in the layout.
		if (isShow) {
			mDwnProgBar.setVisibility(View.VISIBLE);
			mLoadBar.setVisibility(View.VISIBLE);
			mSyncBtn.setVisibility(View.GONE);
		} else {
			mDwnProgBar.setVisibility(View.INVISIBLE);
			mLoadBar.setVisibility(View.GONE);
			mSyncBtn.setVisibility(View.VISIBLE);
		}
	}

	private void updateDateLabel(View v) {
		// Only the six range labels come through here. All are greyed, the chosen one is coloured,
		// then the charts are rebuilt for the mSelDay that onClick has already set.
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			TextView[] allTv = new TextView[] { mDate1TV, mDate2TV, mDate3TV,
					mDate4TV, mDate5TV, mDate6TV };
			for (TextView child : allTv) {
				child.setTextColor(Color.GRAY);
			}
			tv.setTextColor(COLORS[0]);
			updataDateView();
		}
	}

	private void updataDateView() {
		long nowTimes = new Date().getTime();
		ArrayList<BloodValueBean> showData = new ArrayList<BloodValueBean>();
		if (mSelDay <= 0) {
			showData.addAll(mAllData);
		} else {
			// The 24L keeps the product in long: for 365 days it is 31,536,000,000 ms, beyond int
			// range. With mSelDay 7 the window is 604,800,000 ms, so a reading counts if measured
			// within the last seven days.
			long selTimes = mSelDay * 24L * 60 * 60 * 1000;
			for (BloodValueBean obj : mAllData) {
				if (obj.getMeasTimes() >= nowTimes - selTimes) {
					showData.add(obj);
				}
			}
		}

		// More than seven points go to line charts and up to seven to bar charts, so an empty
		// range shows empty bar charts.
		if (showData.size() > 7) {
			mBarChartHigh.setVisibility(View.GONE);
			mBarChartLow.setVisibility(View.GONE);
			mChartHigh.setVisibility(View.VISIBLE);
			mChartLow.setVisibility(View.VISIBLE);

			setChartData(showData, mChartHigh);
			setChartData(showData, mChartLow);
		} else {
			mChartHigh.setVisibility(View.GONE);
			mChartLow.setVisibility(View.GONE);
			mBarChartHigh.setVisibility(View.VISIBLE);
			mBarChartLow.setVisibility(View.VISIBLE);

			setBarChartData(showData);
		}
	}

	@Override
	public void onClick(View v) {
		// Range labels map to day windows 0 (all), 1, 7, 30, 182 and 365; the sync button starts a
		// sync.
		switch (v.getId()) {
		case R.id.text_view_date_1:
			mSelDay = 0;
			updateDateLabel(v);
			break;
		case R.id.text_view_date_2:
			mSelDay = 1;
			updateDateLabel(v);
			break;
		case R.id.text_view_date_3:
			mSelDay = 7;
			updateDateLabel(v);
			break;
		case R.id.text_view_date_4:
			mSelDay = 30;
			updateDateLabel(v);
			break;
		case R.id.text_view_date_5:
			mSelDay = 182;
			updateDateLabel(v);
			break;
		case R.id.text_view_date_6:
			mSelDay = 365;
			updateDateLabel(v);
			break;
		case R.id.btn_sync:
			startSync();
			break;
		default:
			break;
		}
	}

	private void initChart(LineChart chartView) {
		chartView.setDescription("");
		// Offsets are given in dp and scaled to pixels: 25 left, 5 top, 0 right and 15 bottom.
		// This leaves room for the left axis labels and the bottom dates.
		chartView.setViewPortOffsets(25 * mDisplayMetrics.density,
				5 * mDisplayMetrics.density, 0,
				15 * mDisplayMetrics.density);

		// The charts are for display only, with touch, drag, scaling and pinch zoom all turned
		// off.
		chartView.setTouchEnabled(false);
		chartView.setDragEnabled(false);
		chartView.setScaleEnabled(false);
		chartView.setPinchZoom(false);
		chartView.setDrawGridBackground(false);

		// The font is loaded from assets on every call, once per chart.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"OpenSans-Regular.ttf");

		XAxis x = chartView.getXAxis();
		x.setTypeface(tf);
		x.setTextColor(Color.WHITE);
		x.setDrawGridLines(false);
		x.setAxisLineColor(Color.WHITE);
		x.setDrawAxisLine(true);
		x.setPosition(XAxis.XAxisPosition.BOTTOM);
		x.setEnabled(true);

		YAxis y = chartView.getAxisLeft();
		y.setTypeface(tf);
		y.setStartAtZero(false);
		y.setTextColor(Color.WHITE);
		y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		y.setDrawGridLines(false);
		y.setAxisLineColor(Color.WHITE);

		y.setSpaceBottom(30f);
		// Fixed y ranges with forced, evenly spaced labels. The high chart spans 40–180 with 8
		// labels, a step of 140/7 = 20; the low chart spans 40–120 with 5 labels, a step of 80/4 =
		// 20.
		if (chartView == mChartHigh) {
			y.setLabelCount(8, true);
			y.setAxisMaxValue(180f);
			y.setAxisMinValue(40f);
		} else {
			y.setLabelCount(5, true);
			y.setAxisMaxValue(120f);
			y.setAxisMinValue(40f);
		}

		// Only the left axis is used; setChartData binds the data set to it.
		chartView.getAxisRight().setEnabled(false);
	}

	private void setChartData(ArrayList<BloodValueBean> showData,
			LineChart chartView) {
		if (showData == null) {
			return;
		}

		// Both lists are indexed by position, so x index i pairs the date label with the reading
		// of the i-th record.
		int count = showData.size();

		ArrayList<String> xVals = new ArrayList<String>();
		String str = "";
		Date date;
		SimpleDateFormat dateFormat;
		for (int i = 0; i < count; i++) {
			BloodValueBean obj = showData.get(i);
			str = "";
			// A record without a positive timestamp gets an empty label instead of a date.
			if (obj.getMeasTimes() > 0) {
				date = new Date(obj.getMeasTimes());
				dateFormat = new SimpleDateFormat("MM/dd");
				str = dateFormat.format(date);
			}
			xVals.add(str);
		}

		ArrayList<Entry> vals1 = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			BloodValueBean obj = showData.get(i);
			// The same record list feeds both charts; the target chart decides whether the high or
			// the low value is plotted, and its colour below.
			if (chartView == mChartHigh) {
				vals1.add(new Entry(obj.getBldpHval(), i));
			} else {
				vals1.add(new Entry(obj.getBldpLval(), i));
			}
		}

		LineDataSet set1 = new LineDataSet(vals1, "");
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setLineWidth(2f);
		set1.setCircleSize(3f);
		set1.setFillAlpha(65);
		if (chartView == mChartHigh) {
			set1.setFillColor(Color.BLUE);
			set1.setColor(Color.BLUE);
			set1.setCircleColor(Color.BLUE);
			set1.setHighLightColor(Color.BLUE);
		} else {
			set1.setFillColor(Color.YELLOW);
			set1.setColor(Color.YELLOW);
			set1.setCircleColor(Color.YELLOW);
			set1.setHighLightColor(Color.YELLOW);
		}
		set1.setDrawCircleHole(false);
		LineData data = new LineData(xVals, set1);
		data.setValueTextSize(9f);
		// Point values are hidden, so only the line and its circles show.
		data.setDrawValues(false);

		chartView.setData(data);
		chartView.invalidate();
	}

	/**
	 * 柱状图部分定义.
	 */

	private void initBarChart() {
		// Both bar charts get the line charts' offsets and the same fixed y ranges, 40–180 for
		// high and 40–120 for low, so switching chart type keeps the scale.
		mBarChartHigh = (BarChart) findViewById(R.id.barChart_high);
		mBarChartHigh.setDescription("");
		mBarChartHigh.setViewPortOffsets(25 * mDisplayMetrics.density,
				5 * mDisplayMetrics.density, 0,
				15 * mDisplayMetrics.density);
		mBarChartHigh.setMaxVisibleValueCount(60);
		mBarChartHigh.setPinchZoom(false);
		mBarChartHigh.setDrawBarShadow(false);
		mBarChartHigh.setDrawGridBackground(false);
		mBarChartHigh.getAxisRight().setEnabled(false);

		XAxis xAxis = mBarChartHigh.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(Color.WHITE);
		YAxis y = mBarChartHigh.getAxisLeft();
		y.setTextColor(Color.WHITE);
		y.setStartAtZero(false);
		y.setLabelCount(8, true);
		y.setAxisMaxValue(180f);
		y.setAxisMinValue(40f);
		mBarChartHigh.getAxisLeft().setDrawGridLines(false);
		mBarChartHigh.getLegend().setEnabled(false);

		mBarChartLow = (BarChart) findViewById(R.id.barChart_low);
		mBarChartLow.setDescription("");
		mBarChartLow.setViewPortOffsets(25 * mDisplayMetrics.density,
				5 * mDisplayMetrics.density, 0,
				15 * mDisplayMetrics.density);
		mBarChartLow.setMaxVisibleValueCount(60);
		mBarChartLow.setPinchZoom(false);
		mBarChartLow.setDrawBarShadow(false);
		mBarChartLow.setDrawGridBackground(false);
		mBarChartLow.getAxisRight().setEnabled(false);

		xAxis = mBarChartLow.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(Color.WHITE);
		y = mBarChartLow.getAxisLeft();
		y.setTextColor(Color.WHITE);
		y.setStartAtZero(false);
		y.setLabelCount(5, true);
		y.setAxisMaxValue(120f);
		y.setAxisMinValue(40f);
		mBarChartLow.getAxisLeft().setDrawGridLines(false);
		mBarChartLow.getLegend().setEnabled(false);
	}

	private void setBarChartData(ArrayList<BloodValueBean> showData) {
		if (showData == null) {
			return;
		}

		ArrayList<BarEntry> yValsHigh = new ArrayList<BarEntry>();
		ArrayList<BarEntry> yValsLow = new ArrayList<BarEntry>();
		int xLen = showData.size();
		// One pass builds the high and low entries; x index i is the record's position in
		// showData.
		for (int i = 0; i < xLen; i++) {
			BloodValueBean obj = showData.get(i);
			yValsHigh.add(new BarEntry(obj.getBldpHval(), i));
			yValsLow.add(new BarEntry(obj.getBldpLval(), i));
		}

		String str = "";
		Date date;
		SimpleDateFormat dateFormat;
		ArrayList<String> xValsHigh = new ArrayList<String>();
		ArrayList<String> xValsLow = new ArrayList<String>();
		for (int i = 0; i < xLen; i++) {
			BloodValueBean obj = showData.get(i);
			str = "";
			if (obj.getMeasTimes() > 0) {
				date = new Date(obj.getMeasTimes());
				dateFormat = new SimpleDateFormat("MM/dd");
				str = dateFormat.format(date);
			}
			xValsHigh.add(str);
			xValsLow.add(str);
		}

		// create a dataset and give it a type
		BarDataSet setHigh = new BarDataSet(yValsHigh, "");
		setHigh.setColors(COLORS);
		setHigh.setDrawValues(true);
		setHigh.setValueTextColor(Color.WHITE);
		setHigh.setValueTextSize(14f);
		// With fewer than seven bars the gap widens as bars get fewer. Three bars give (700 − 240)
		// / 700 ≈ 0.657, so 65.7% space, and six give about 31.4%. Seven, the most this path
		// receives from updataDateView, use a fixed 20%.
		if (xLen < 7) {
			float spaceRatio = (700f - xLen * 80f) / 700f;
			setHigh.setBarSpacePercent(100f * spaceRatio);
		} else {
			setHigh.setBarSpacePercent(20f);
		}

		ArrayList<BarDataSet> dataSetsHigh = new ArrayList<BarDataSet>();
		dataSetsHigh.add(setHigh);

		BarData dataHigh = new BarData(xValsHigh, dataSetsHigh);
		dataHigh.setHighlightEnabled(false);

		mBarChartHigh.setData(dataHigh);
		mBarChartHigh.invalidate();

		// create a dataset and give it a type
		BarDataSet setLow = new BarDataSet(yValsLow, "");
		setLow.setColors(COLORS);
		setLow.setDrawValues(true);
		setLow.setValueTextColor(Color.WHITE);
		setLow.setValueTextSize(14f);
		// The same spacing rule as the high chart, so both rows line up.
		if (xLen < 7) {
			float spaceRatio = (700f - xLen * 80f) / 700f;
			setLow.setBarSpacePercent(100f * spaceRatio);
		} else {
			setLow.setBarSpacePercent(20f);
		}

		ArrayList<BarDataSet> dataSetsLow = new ArrayList<BarDataSet>();
		dataSetsLow.add(setLow);
		BarData dataLow = new BarData(xValsLow, dataSetsLow);
		dataLow.setHighlightEnabled(false);

		mBarChartLow.setData(dataLow);
		mBarChartLow.invalidate();
	}

	/**
	 * network functions
	 */
	private void updateStateText(String msg) {
		mStateTV.setText(msg);
	}

	private void startSync() {
		// Resets the upload cursor and collects every record whose upload flag is 0; with nothing
		// to send it goes straight to download.
		updateStateText("Start Sync");
		showLoadDialog();
		mUploadList.clear();
		mUploadPos = 0;

		for (BloodValueBean obj : mAllData) {
			if (obj.getIsUpload() == 0) {
				mUploadList.add(obj);
			}
		}

		if (mUploadList.size() > 0) {
			startUpload();
			updateProgBar(true);

			// The bar's maximum is set to twice the number of pending records.
			mDwnProgBar.setMax(mUploadList.size() * 2);
		} else {
			startDownload();
		}
	}

	private void startUpload() {
		updateStateText("Start upload data...");
		// Reaching the end of the list is the normal exit of the upload chain and hands over to
		// the download.
		if (mUploadPos >= mUploadList.size()) {
			startDownload();
			return;
		}

		// Shows the 1-based position of the record being sent.
		mDwnProgBar.setProgress(mUploadPos + 1);

		final BloodValueBean bean = mUploadList.get(mUploadPos);
		// Each record takes two requests: this POST asks for a new measurement id, and the PUT
		// below sends the reading under that id.
		BaseRequest req = PostDataFactory.bloodPreUploadReq(mApp.getBodyId());

		PostDataFactory.httpPost(req, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {
				// The response is a number that may be wrapped in quotes, so the quotes are
				// removed before parsing. Only a positive id leads on to the PUT; anything else
				// ends the sync as a failed id request does.
				int measeId = 0;
				try {
					measeId = Integer.parseInt(result.replace("\"", ""));
				} catch (NumberFormatException e) {
				}
				if (measeId > 0) {
					// The measurement time is sent as month/day/year with 24-hour time.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM/dd/yyyy HH:mm:ss");
					BaseRequest putReq = PostDataFactory.bloodUploadReq(
							mApp.getBodyId(), measeId, bean.getBldpHval(),
							bean.getBldpLval(), bean.getHrate(),
							dateFormat.format(new Date(bean.getMeasTimes())));

					PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {

						@Override
						public void callback(String result) {
							// On success the record is flagged and saved under its own id, then
							// the cursor advances and the next record is sent, so uploads run
							// strictly one after another.
							BloodValueBean bean = mUploadList.get(mUploadPos);
							bean.setIsUpload(1);
							saveObjToDatabase(bean, bean.getId(), null);

							mUploadPos++;
							startUpload();
						}

						@Override
						public void error(int errorCode, String errorMessage) {
							// A failed PUT stops the uploading but still runs the download.
							startDownload();
						}
					}, String.class);
				} else {
					error(0, result);
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				// A failed id request ends the whole sync without downloading; the title text,
				// dialog and bars return to idle.
				updateStateText("Blood Pressure");
				dismissLoadDialog();
				updateProgBar(false);
			}
		}, String.class);
	}

	private void startDownload() {
		updateStateText("Start download data...");
		updateProgBar(true);
		mDwnProgBar.setMax(100);
		// Download progress is shown as a fixed half bar, since no partial progress is reported.
		mDwnProgBar.setProgress(50);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		Date toDate = new Date();
		// Requests the last 365 days, 86400 s × 365 × 1000 = 31,536,000,000 ms before now, with
		// both ends formatted like the upload times.
		Date frDate = new Date(toDate.getTime() - 86400L * 365 * 1000);
		BaseRequest req = PostDataFactory.bloodDownloadReq(mApp.getBodyId(),
				dateFormat.format(frDate), dateFormat.format(toDate));

		PostDataFactory.httpPost(req, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {
				// The response is a bare JSON array; wrapping it under the key bloodList lets Gson
				// map it onto BloodListBaen.
				String jsonStr = "{\"bloodList\":" + result + "}";
				try {
					Gson gson = new Gson();
					BloodListBaen bean = gson.fromJson(jsonStr,
							BloodListBaen.class);

					if (bean != null && bean.getBloodList() != null) {
						// Local records not yet uploaded are kept, and the rest of mAllData is
						// replaced by the server list. The server records are all flagged as
						// uploaded, so the next sync's filter skips them.
						ArrayList<BloodValueBean> tmpList = new ArrayList<BloodValueBean>();
						for (BloodValueBean obj : mAllData) {
							if (obj.getIsUpload() == 0) {
								tmpList.add(obj);
							}
						}

						for (BloodValueBean obj : bean.getBloodList()) {
							obj.setIsUpload(1);
						}
						mAllData.clear();
						mAllData.addAll(tmpList);
						mAllData.addAll(bean.getBloodList());
						Collections.sort(mAllData);

						getStatisticsData();

						// 下载数据保存到本地
						Date date;
						// Timestamps are rebuilt from the date strings where those parse, giving
						// downloaded records the measTimes used for filtering and labels. Ids are
						// reassigned as "0", "1", … in sorted order before the whole list is
						// saved.
						for (int i = 0; i < mAllData.size(); i++) {
							BloodValueBean obj = mAllData.get(i);
							date = AppUtil.stringToDate2(obj.getMeasDate());
							if (date != null) {
								obj.setMeasTimes(date.getTime());
							}

							obj.setId(i + "");
						}
						saveListToDatabase(mAllData, null);

						// Redraws with the "all" range selected.
						onClick(mDate1TV);
					}
				} catch (Exception e) {
				}

				// Reached whether or not parsing succeeded, since any exception above is caught,
				// so the screen returns to idle after every download response.
				updateStateText("Blood Pressure");
				dismissLoadDialog();
				updateProgBar(false);
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				updateStateText("Blood Pressure");
				dismissLoadDialog();
				updateProgBar(false);
			}

		}, String.class);
	}
}
