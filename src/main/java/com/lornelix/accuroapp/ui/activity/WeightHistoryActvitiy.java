/*
 * Shows the user's weight and body-fat history and syncs it with a server: current values,
 * progress toward the goal, loss since the first weight, and two paged charts filtered to a chosen
 * day window. onCreate loads the stored weight and fat records into sorted in-memory lists.
 * onResume rebuilds the chart items, the pager adapter and the text fields from app-wide values.
 * Tapping a date label sets the window and redraws both charts from those lists. The sync button
 * starts a chain in which each stage starts the next from its callbacks: upload pending weights,
 * upload pending fats, count and download new weights, count and download new fats, then syncEnd
 * refreshes the screen.
 */
package com.lornelix.accuroapp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.ChartItem;
import com.lornelix.accuroapp.bean.ChartValueBean;
import com.lornelix.accuroapp.bean.FatValueBean;
import com.lornelix.accuroapp.bean.UploadWgtResult;
import com.lornelix.accuroapp.bean.WeightValueBean;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.ui.adapter.ChartPagerAdapter;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.accuroapp.util.ArithUtil;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class WeightHistoryActvitiy extends AppBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private static final String TAG = WeightHistoryActvitiy.class.getSimpleName();

	@ViewInject(id = R.id.text_view_state)
	private TextView mStateTV;
	@ViewInject(id = R.id.progress_bar_download)
	private ProgressBar mDwnProgBar;
	@ViewInject(id = R.id.progressbar_loading)
	private ProgressBar mLoadBar;
	@ViewInject(id = R.id.text_view_weight)
	private TextView mWeightTV;
	@ViewInject(id = R.id.text_view_unit)
	private TextView mUnitTV;

	@ViewInject(id = R.id.text_view_fat)
	private TextView mFatTV;
	@ViewInject(id = R.id.text_view_goal_weight)
	private TextView mGoalTV;
	@ViewInject(id = R.id.text_view_to_goal)
	private TextView mToGoalTV;
	@ViewInject(id = R.id.text_wgt_loss)
	private TextView mLossTV;
	@ViewInject(id = R.id.text_view_wgt_loss_p)
	private TextView mLossProTV;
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
	@ViewInject(id = R.id.btn_sync)
	private ImageView mSyncBtn;

	// 图表数据
	private ViewPager mChartPager;
	/**
	 * Pages over mChartList. It is recreated on every onResume.
	 */
	private ChartPagerAdapter mChartPagerAdp;
	/**
	 * Length of the chart window in days, counted back from now. Zero or less shows every record;
	 * onClick sets 1, 7, 30, 182 or 365.
	 */
	private int mSelDay = 0; // 所选日期 0所有日期; 
	private double mWeightKg = 0d; // 体重，单位KG, 原生精度
	private double mWgtGoalKg = 0d; // 目标体重，Kg 原生精度
	private double mFat = 0d, mWater = 0d;
	/**
	 * Display unit read from the app settings. Stored records carry their own unit, and any record
	 * whose unit differs is converted for display.
	 */
	private int mUnit = 2; 	// 1:kg, 2:lb
	private ArrayList<WeightValueBean> mAllWgtData = new ArrayList<WeightValueBean>();
	private ArrayList<FatValueBean> mAllFatData = new ArrayList<FatValueBean>();
	/**
	 * Index 0 is the weight chart and index 1 the fat chart; setWeightChartData and
	 * setFatChartData depend on that order.
	 */
	private ArrayList<ChartItem> mChartList = new ArrayList<ChartItem>();
	// 上传下载变量
	private ArrayList<WeightValueBean> mUploadWgt = new ArrayList<WeightValueBean>(); // 待上传的数据
	private ArrayList<FatValueBean> mUploadFat = new ArrayList<FatValueBean>();
	/**
	 * The total is the count the server reports, and the position is the index of the next record
	 * to request. The download loops compare the two to decide when to stop.
	 */
	private int mWgtDwnSum = 0, mWgtDwnPos = 0;
	private int mFatDwnSum = 0, mFatDwnPos = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_history);
		// An empty condition reads all stored weight records. After sorting, the last record
		// becomes the current weight, converted to kg when its unit is 2 (lb).
		readListFormDatabase(WeightValueBean.class, "", new IDbReadCallback<WeightValueBean>() {
			@Override
			public void callback(ArrayList<WeightValueBean> resultList) {
				mAllWgtData.clear();
				mAllWgtData.addAll(resultList);
				Collections.sort(mAllWgtData); // 排序
				if(mAllWgtData.size() > 0){ // 取最后一个数据作为当前体重
					WeightValueBean wgtBean = mAllWgtData.get(mAllWgtData.size()-1);
					double wgt = wgtBean.getWgtValue();
					if(wgtBean.getMeasUnit() == 2){
						wgt = wgt / AppUtil.kgToLb();
					}
					mApp.setWgtKgValue(wgt);
					mWeightKg = wgt;
				}
				// Both database callbacks end by selecting the "all dates" label, so whichever
				// finishes last redraws both charts with complete data. The redraw fills the chart
				// items and adapter that onResume creates.
				onClick(mDate1TV); // 显示所有数据
				updateUi();
			}
		});
		readListFormDatabase(FatValueBean.class, "", new IDbReadCallback<FatValueBean>() {
			@Override
			public void callback(ArrayList<FatValueBean> resultList) {
				mAllFatData.clear();
				mAllFatData.addAll(resultList);
				Collections.sort(mAllFatData); // 排序
				// Takes the latest fat and water values before the UI is refreshed.
				getStatisticsData();
				onClick(mDate1TV); // 显示所有数据
				updateUi();
			}
		});
		
		// Starts idle: both progress bars hidden and the sync button shown.
		updateProgBar(false);
	}

	/**
	 * 获取统计数据 体水
	 */
	private void getStatisticsData(){
		// With no fat records, mFat, mWater and the app-wide values keep what they held before.
		ArrayList<FatValueBean> allFatData = mAllFatData;
		if(allFatData.size() > 0){
			mFat = allFatData.get(allFatData.size()-1).get_dFatValue();
			mWater = allFatData.get(allFatData.size()-1).get_dWatValue();
			mApp.setFatValue(mFat);
			mApp.setWaterValue(mWater);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshUserInfo();
		// Order matters here: initData must rebuild mChartList before initViews wraps it in a new
		// adapter, and both chart setters need that adapter before they fill the lists and notify
		// it.
		initData();
		initViews();
		setWeightChartData();
		setFatChartData();
		updateUi();
	}

	private void initData(){
		// Reloads the weight from the app-wide value, which onCreate and syncEnd set from the
		// latest record.
		mWeightKg = mApp.getWgtKgValue();
		mWgtGoalKg = mUserGoal.getGoalWgtKg();
		mUnit = mApp.getWgtUnit();
		mFat = mApp.getFatValue();
		// 初始化图表
		mChartList.clear();
		ChartItem item = new ChartItem();
		item.setItemName("Weight");
		item.setAllValue(new ArrayList<ChartValueBean>());
		// Axis range depends on the display unit: 0–200 for kg, 0–450 for lb. The fat chart below
		// always uses 0–60 %.
		if(mUnit == 1){
			item.setAxisMaxValue(200);
			item.setAxisMinValue(0);
			item.setUnit("kg");
		}else{
			item.setAxisMaxValue(450);
			item.setAxisMinValue(0);
			item.setUnit("lb");
		}
		mChartList.add(item);
		item = new ChartItem();
		item.setItemName("Fat");
		item.setUnit("%");
		item.setAllValue(new ArrayList<ChartValueBean>());
		item.setAxisMaxValue(60);
		item.setAxisMinValue(0);
		mChartList.add(item);
	}
	
	private void initViews(){
		initTitleMenuBtn();
		mSyncBtn.setOnClickListener(this);
		mDate1TV.setOnClickListener(this);
		mDate2TV.setOnClickListener(this);
		mDate3TV.setOnClickListener(this);
		mDate4TV.setOnClickListener(this);
		mDate5TV.setOnClickListener(this);
		mDate6TV.setOnClickListener(this);
		// 图表
		mChartPager = (ViewPager) findViewById(R.id.chart_pager);
		mChartPagerAdp = new ChartPagerAdapter(this, mChartList);
		mChartPager.setAdapter(mChartPagerAdp);
		mChartPager.setOnPageChangeListener(this);
		// Page 0 is the weight chart.
		mChartPager.setCurrentItem(0);
		
	}

	private void updateProgBar(boolean isShow){
		// While a sync runs, the sync button is gone, so the only control that calls startSync
		// cannot start a second chain.
		if(isShow){
			mDwnProgBar.setVisibility(View.VISIBLE);
			mLoadBar.setVisibility(View.VISIBLE);
			mSyncBtn.setVisibility(View.GONE);
		}else{
			mDwnProgBar.setVisibility(View.INVISIBLE);
			mLoadBar.setVisibility(View.GONE);
			mSyncBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 刷新界面
	 */
	private void updateUi(){
		double weight = mWeightKg;
		// All three weights are kept in kg and converted together, so the comparison and the goal
		// ratio use one unit.
		double firstWgt = getFirstWgtKg();
		double goalWgt = mWgtGoalKg;
		String unitStr = "kg";
		if(mUnit == 2){ // 需要转换成lb
			weight = weight * AppUtil.kgToLb();
			firstWgt = firstWgt * AppUtil.kgToLb();
			goalWgt = goalWgt * AppUtil.kgToLb();
			unitStr = "lb";
		}
		mWeightTV.setText(AppUtil.getDoubleValueAfterOneStr(weight, unitStr));
		mFatTV.setText(AppUtil.getDoubleValueAfterOneStr(mFat, "%"));
		mGoalTV.setText(AppUtil.getDoubleValueAfterOneStr(goalWgt, unitStr));
		
		// 更新完成百分比, 目标体重与第一次体重一样则不更新
		if(Math.abs(firstWgt-goalWgt) < 0.0001 || weight <= 0 || firstWgt <= 0 || goalWgt <= 0){
			mToGoalTV.setText("---.-");
		}else{
			// Percent of the planned loss already achieved: (first − current) / (first − goal) ×
			// 100. For example, first 100 kg, goal 80 kg and current 90 kg gives 10 / 20 × 100 =
			// 50. The unit factor cancels, so kg and lb give the same result.
			double toGoal = ArithUtil.mul(ArithUtil.div(ArithUtil.sub(firstWgt, weight), ArithUtil.sub(firstWgt, goalWgt)), 100.0);
			mToGoalTV.setText(AppUtil.getDoubleValueAfterOneStr(toGoal,""));
		}
		
		// 更新体重下降
		updateWgtLossUi();
	}

	/**
	 * 获取第一次测量体重 kg 原始精度
	 * @return
	 */
	private double getFirstWgtKg(){
		// The first weight comes from the user profile's body weight, not from the measurement
		// list. A profile unit other than 1 is treated as lb and divided by the kg-to-lb factor.
		double firstWgtKg = 0;
		AppUserBean userBean = mAppUserInfo;
		if(userBean.getWgtUnit() == 1){
			firstWgtKg = userBean.getBodyWgt();
		}else{
			firstWgtKg = userBean.getBodyWgt() / AppUtil.kgToLb();
		}
		return firstWgtKg;
	}
	
	/**
	 * 更新体重下降显示
	 */
	private void updateWgtLossUi(){
		double weight = mWeightKg;
		double firstWgt = getFirstWgtKg();
		// The loss is computed in kg and only then scaled into the display unit, so the weight and
		// the loss always use the same unit.
		double lossWgt = firstWgt - weight;
		
		String unitStr = "kg";
		if(mUnit == 2){ // 需要转换成lb
			weight = weight * AppUtil.kgToLb();
			firstWgt = firstWgt * AppUtil.kgToLb();
			lossWgt = lossWgt * AppUtil.kgToLb();
			unitStr = "lb";
		}
		
		// Both thresholds apply to display-unit values: a weight under 0.01 or a loss whose
		// magnitude is under 0.01 shows placeholders.
		if(weight < 0.01 || Math.abs(lossWgt) < 0.01 ){ //体重为0  或者体重下降为0 则显示无数据
			mLossTV.setText("---.-");
			mLossProTV.setText("---.-%");
		}else{
			// Loss is measured against the first weight in the display unit. For example, 200 lb
			// down to 180 lb shows 20 lb and 10 %. A gain shows as a negative value. Without a
			// first weight there is no percentage.
			double lossPercent = lossWgt/firstWgt * 100;
			mLossTV.setText(Util.getPointAfterOneDataStr(lossWgt) + " " + unitStr);
			mLossProTV.setText(firstWgt > 0 ? Util.getPointAfterOneDataStr(lossPercent) + " %" : "---.-%");
		}
	}
	
	/**
	 * 更新测量日期的显示
	 */
	private void updateDateLabel(View v){
		// onClick sets mSelDay before calling this, so the charts redrawn here already use the new
		// window.
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			TextView[] allTv = {mDate1TV, mDate2TV, mDate3TV, mDate4TV, mDate5TV, mDate6TV};
			for(TextView obj : allTv){
				// Resets every label to gray, then highlights only the tapped one in orange.
				obj.setTextColor(Color.GRAY);
			}
			tv.setTextColor(Color.rgb(254, 126, 46));
			
			// 更新图表
			setWeightChartData();
			setFatChartData();
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.text_view_date_1: // 显示所有数据
				// The first label means no day limit.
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
			// Starts the upload-then-download chain.
			case R.id.btn_sync:
				startSync(); // 开始同步
				break;
		}
	}

	/**
	 * 设置体重的图表数据
	 */
	private void setWeightChartData(){
		// The cutoff is now minus the window. For example, 7 days is 7×24×3600×1000 = 604,800,000
		// ms. The long cast keeps 365 days (31,536,000,000 ms) from overflowing int arithmetic.
		long nowTimes = new Date().getTime();
		ArrayList<WeightValueBean> showData = new ArrayList<WeightValueBean>();
		if(mSelDay <= 0){ // 显示所有数据
			showData.addAll(mAllWgtData);
		}else{
			long selTimes = (long)mSelDay*24*3600*1000;
			for(WeightValueBean obj : mAllWgtData){
				if(obj.getMeasTimes() >= (nowTimes-selTimes)){
					showData.add(obj);
				}
			}
		}
		// 绘制图表
		ArrayList<ChartValueBean> allData = mChartList.get(0).getAllValue();
		// Clears and refills the list that the chart item owns in place, and then notifies the
		// adapter, so the pager redraws from the same list object.
		allData.clear();
		for(int i=0; i<showData.size(); i++){
			ChartValueBean bean = new ChartValueBean();
			WeightValueBean wgtBean = showData.get(i);
			double weight = wgtBean.getWgtValue();
			// 单位转换
			if(mUnit != wgtBean.getMeasUnit()){
				if(mUnit == 1){ // 换算成kg
					weight = weight / AppUtil.kgToLb();
				}else{ // 换算成lb
					weight = weight * AppUtil.kgToLb();
				}
			}
			
			String str = "";
			// Records without a measurement time get an empty x-axis label.
			if(wgtBean.getMeasTimes() > 0){
				Date date = new Date(wgtBean.getMeasTimes());
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
				str = dateFormat.format(date);
			}
			bean.setValue((float)weight);
			bean.setxStr(str);
			allData.add(bean);
		}
		mChartPagerAdp.notifyDataSetChanged();
	}

	/**
	 * 设置Fat数据
	 */
	private void setFatChartData(){
		// Same window filter as the weight chart. Fat values are percentages, so no unit
		// conversion is needed.
		long nowTimes = new Date().getTime();
		ArrayList<FatValueBean> showData = new ArrayList<FatValueBean>();
		if(mSelDay <= 0){ // 显示所有数据
			showData.addAll(mAllFatData);
		}else{
			long selTimes = (long)mSelDay*24*3600*1000;
			for(FatValueBean obj : mAllFatData){
				if(obj.getMeasTimes() >= (nowTimes-selTimes)){
					showData.add(obj);
				}
			}
		}
		// 绘制图表
		ArrayList<ChartValueBean> allData = mChartList.get(1).getAllValue();
		allData.clear();
		for(int i=0; i<showData.size(); i++){
			ChartValueBean bean = new ChartValueBean();
			FatValueBean fatBean = showData.get(i);
			String str = "";
			if(fatBean.getMeasTimes() > 0){
				Date date = new Date(fatBean.getMeasTimes());
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
				str = dateFormat.format(date);
			}
			bean.setValue((float)fatBean.get_dFatValue());
			bean.setxStr(str);
			allData.add(bean);
		}
		mChartPagerAdp.notifyDataSetChanged();
	}
	
	// ===========================================================================
	// 以下为同步代码
	private void updateStateText(String msg){
		mStateTV.setText(msg);
	}
	
	/**
	 * 开始同步数据
	 */
	private void startSync(){
		updateStateText("Start Sync");
		// 获得所有的待上传数据
		mUploadWgt.clear();
		// The queues are rebuilt from the in-memory lists on every sync. Only records with
		// isUpload 0 are queued, so records already uploaded or downloaded are never sent again.
		mUploadFat.clear();
		for(WeightValueBean obj : mAllWgtData){
			if(obj.getIsUpload() == 0){ // 待上传数据
				mUploadWgt.add(obj);
			}
		}
		for(FatValueBean obj : mAllFatData){
			if(obj.getIsUpload() == 0){ // 待上传数据
				mUploadFat.add(obj);
			}
		}
		
		updateProgBar(true);
		mDwnProgBar.setProgress(0);
		// Uploads run one record at a time. Each callback starts the next step.
		startUploadWgt();
	}
	
	// 先上传数据再下载
	private void startUploadWgt(){
		updateStateText("Start upload weight data...");
		if(mUploadWgt.size() <= 0){ // 没有待上传
			startUploadFat(); // 上传体脂
		}else{
			// Takes the head of the queue before the request, so each record is tried once per
			// sync, whatever the outcome.
			final WeightValueBean wgtBean = mUploadWgt.remove(0);
			BaseRequest req = PostDataFactory.weightPreUploadReq(mApp.getBodyId()); // 先获取到上传体重号
			PostDataFactory.httpPost(req, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					// The pre-upload response is expected to be a quoted integer, the measurement
					// id for the record that follows.
					final int measeId = Integer.parseInt(result.replace("\"", "")); // 获得体重ID
					if(measeId > 0){
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						BaseRequest putReq = PostDataFactory.weightUploadReq(mApp.getBodyId(), measeId,
								wgtBean.getWgtValue(), wgtBean.getMeasUnit(),
								dateFormat.format(new Date(wgtBean.getMeasTimes())), false);
						PostDataFactory.httpPost(putReq, new IHttpCallback<String>() {
							@Override
							public void callback(String result) {
								// The upload response is treated as a one-element JSON array.
								// Stripping the brackets leaves the object that Gson parses.
								String s = result.replace("[", "").replace("]", ""); // 返回上传体重的结果
								boolean isSuccess = false;
								try {
									UploadWgtResult bean = new Gson().fromJson(s, UploadWgtResult.class);
									// Success requires a positive body id in the reply. A parse
									// error or a non-positive id leaves the record pending with
									// isUpload 0, so the next sync retries it.
									if(bean.get_nBodyId() > 0){ // 表示成功
										isSuccess = true;
									}
								} catch (Exception e) {
								}
								// 数据库存储已上传数据
								if(isSuccess){
									wgtBean.setIsUpload(1);
									// Storing the server's id lets startDownloadWgt list this
									// measurement as already held.
									wgtBean.setMeasId(measeId);
									saveObjToDatabase(wgtBean, wgtBean.getId(), null);
								}
								startUploadWgt(); // 继续上传
							}
							
							@Override
							public void error(int errorCode, String errorMessage) {
								// A failed upload still moves on to the next queued record.
								startUploadWgt(); // 继续上传
							}
						}, String.class);
					}else{ // no id: as on a failed request, the rest wait for the next sync
						startUploadFat(); // 上传体脂
					}
				}
				
				@Override
				public void error(int errorCode, String errorMessage) {
					startUploadFat(); // 上传体脂
				}
			}, String.class);
		}
	}
	
	// 上传体脂
	private void startUploadFat(){
		updateStateText("Start upload fat data...");
		if(mUploadFat.size() <= 0){ // 没有待上传
			startDownloadWgt();// 获取到体重ID并开始下载体重
		}else{
			final FatValueBean fatBean = mUploadFat.remove(0); // 移除发送一个
			
			BaseRequest req = PostDataFactory.fatPreUploadReq(mApp.getBodyId()); // 先获取到上传体脂号
			PostDataFactory.httpPost(req, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					// The fat upload works exactly like the weight upload: reserve an id, post the
					// values, then mark and save on success.
					final int measeId = Integer.parseInt(result.replace("\"", "")); // 获得体脂ID
					if(measeId > 0){
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						BaseRequest putReq = PostDataFactory.fatUploadReq(mApp.getBodyId(), measeId,
								fatBean.get_dFatValue(), fatBean.get_dWatValue(), 0, 0, 180, 1, dateFormat.format(new Date(fatBean.getMeasTimes())));
						PostDataFactory.httpPost(putReq, new IHttpCallback<String>() {
							@Override
							public void callback(String result) {
								String s = result.replace("[", "").replace("]", ""); // 返回上传体脂的结果
								boolean isSuccess = false;
								try {
									UploadWgtResult bean = new Gson().fromJson(s, UploadWgtResult.class);
									if(bean.get_nBodyId() > 0){ // 表示成功
										isSuccess = true;
									}
								} catch (Exception e) {
								}
								// 数据库存储已上传数据
								if(isSuccess){
									fatBean.setIsUpload(1);
									fatBean.setMeasId(measeId);
									saveObjToDatabase(fatBean, fatBean.getId(), null);
								}
								
								startUploadFat(); // 继续上传
							}
							
							@Override
							public void error(int errorCode, String errorMessage) {
								// A failed upload still moves on to the next queued record.
								startUploadFat(); // 继续上传
							}
						}, String.class);
					}else{ // no id: as on a failed request, the rest wait for the next sync
						startDownloadWgt();// 获取到体重ID并开始下载体重
					}
				}
				
				@Override
				public void error(int errorCode, String errorMessage) {
					startDownloadWgt();// 获取到体重ID并开始下载体重
				}
			}, String.class);
		}
	}
	
	
	/**
	 * 开始下载体重
	 */
	private void startDownloadWgt(){
		updateStateText("Start download data...");
		// 已经下载的测量ID, 用于排除下载
		String urlTail = "(";
		int count = 0;
		for(WeightValueBean obj : mAllWgtData){
			if(obj.getIsUpload() > 0){
				if(count > 0){
					urlTail += "," + obj.getMeasId();
				}else{
					urlTail += obj.getMeasId();
				}
				count++;
			}
		}
		urlTail += ")";
		// 先获取数量 Wgt?id={id}&exist={exist}&idx=1
		String url = UrlFactory.getPrefix() + "Wgt?id=" + mApp.getBodyId() + "&exist=" + urlTail + "&idx=1";
		NetworkDelegate.getInstance().delete(url, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				String s = result.replace("\"", "");
				// The count arrives as a quoted integer, and stripping the quotes leaves digits
				// for parseInt. The position restarts at zero for every sync.
				mWgtDwnSum = Integer.parseInt(s); // 需要下载的数目
				mWgtDwnPos = 0; // 下载点重置
				downloadWgtData(); // 开始下载
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				// If the count request fails, weight download is skipped and the chain moves on to
				// fat.
				startDownloadFat(); // 开始下载体脂
			}
		}, String.class);
	}
	
	/**
	 * 下载数据
	 */
	private void downloadWgtData(){
		// Downloads record by record. Each callback calls this method again, and the stop test
		// against the server's count ends the loop.
		if(mWgtDwnPos < mWgtDwnSum){
			// The request uses the current position, which is then advanced below.
			BaseRequest req = PostDataFactory.getDownloadWeightReq(mApp.getBodyId(), mWgtDwnPos);
			PostDataFactory.httpPut(req, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					String s = result.replace("[", "").replace("]", ""); // 去掉括号
					try {
						WeightValueBean wgtBean = new Gson().fromJson(s, WeightValueBean.class);
						if(wgtBean != null){
							// Downloaded weights are appended unsorted. syncEnd sorts the list.
							mAllWgtData.add(wgtBean);
							// Downloaded records count as synced, so the next sync neither uploads
							// them nor asks for them again.
							wgtBean.setIsUpload(1);
							// 由测量日期字符串得到测量时间
							Date date = AppUtil.stringToDate(wgtBean.getMeasDate());
							if(date != null){
								wgtBean.setMeasTimes(date.getTime());
							}
							saveObjToDatabase(wgtBean, wgtBean.getId(), null);
						}
					} catch (Exception e) {
					}
					downloadWgtData(); // 继续下载
				}
				@Override
				public void error(int errorCode, String errorMessage) {
					downloadWgtData(); // 继续下载
				}
			}, String.class);
			
			mWgtDwnPos++;
			updateStateText("Download weight data ("+mWgtDwnPos+"/"+mWgtDwnSum+")");
			// Weight downloads fill the first half of the bar: max is twice the count. For
			// example, with 4 records, the third request shows 3 of 8.
			mDwnProgBar.setMax(mWgtDwnSum*2);
			mDwnProgBar.setProgress(mWgtDwnPos);
		}else{ // 下载完成，开始下载体脂
			startDownloadFat();
		}
	}
	
	/**
	 * 下载体脂
	 */
	private void startDownloadFat(){
		// 已经下载的测量ID, 用于排除下载
		String urlTail = "(";
		int count = 0;
		for(FatValueBean obj : mAllFatData){
			if(obj.getIsUpload() > 0){
				if(count > 0){
					urlTail += "," + obj.getMeasId();
				}else{
					urlTail += obj.getMeasId();
				}
				count++;
			}
		}
		urlTail += ")";
		// 先获取数量 Wgt?id={id}&exist={exist}&idx=2
		String url = UrlFactory.getPrefix() + "Wgt?id=" + mApp.getBodyId() + "&exist=" + urlTail + "&idx=2";
		NetworkDelegate.getInstance().delete(url, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				String s = result.replace("\"", "");
				mFatDwnSum = Integer.parseInt(s); // 需要下载的数目
				mFatDwnPos = 0; // 下载点重置
				downloadFatData(); // 开始下载
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				// A failed count request ends the sync.
				syncEnd(); // 结束同步
			}
		}, String.class);
	}
	
	/**
	 * 下载体脂数据
	 */
	private void downloadFatData(){
		if(mFatDwnPos < mFatDwnSum){
			BaseRequest req = PostDataFactory.getDownloadFatReq(mApp.getBodyId(), mFatDwnPos);
			PostDataFactory.httpPut(req, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					String s = result.replace("[", "").replace("]", ""); // 去掉括号
					try {
						FatValueBean fatBean = new Gson().fromJson(s, FatValueBean.class);
						if(fatBean != null){
							// 已经是上传下载了
							fatBean.setIsUpload(1);
							// 由测量日期字符串得到测量时间
							Date date = AppUtil.stringToDate(fatBean.getMeasDate());
							if(date != null){
								fatBean.setMeasTimes(date.getTime());
							}
							// 只保存有效范围内的脂肪数据
							if(fatBean.get_dFatValue() > 0.01 && fatBean.get_dFatValue() < 100){
								saveObjToDatabase(fatBean, fatBean.getId(), null);
								mAllFatData.add(fatBean);
							}
						}
					} catch (Exception e) {
					}
					downloadFatData(); // 继续下载
				}
				@Override
				public void error(int errorCode, String errorMessage) {
					downloadFatData(); // 继续下载
				}
			}, String.class);
			
			mFatDwnPos++;
			updateStateText("Download weight data ("+mFatDwnPos+"/"+mFatDwnSum+")");
			mDwnProgBar.setMax(mFatDwnSum*2);
			// Fat downloads fill the second half: with 4 fat records, the third request shows 4 +
			// 3 = 7 of 8.
			mDwnProgBar.setProgress(mFatDwnSum + mFatDwnPos);
		}else{ // 下载完成
			syncEnd(); // 同步完毕
		}
	}
	
	/**
	 * 同步结束，更新界面
	 */
	private void syncEnd(){
		// Every path through the chain ends here, whether its stages succeeded or failed, so the
		// same success text is shown either way.
		dismissLoadDialog();
		updateStateText("Sync Data Success!");
		updateProgBar(false);
		// 设置体重
		Collections.sort(mAllWgtData); // 排序
		Collections.sort(mAllFatData); // 排序
		if(mAllWgtData.size() > 0){ // 取最后一个数据作为当前体重
			WeightValueBean wgtBean = mAllWgtData.get(mAllWgtData.size()-1);
			double wgt = wgtBean.getWgtValue();
			if(wgtBean.getMeasUnit() == 2){
				wgt = wgt / AppUtil.kgToLb();
			}
			mApp.setWgtKgValue(wgt);
			mWeightKg = wgt;
		}
		getStatisticsData(); // 统计数据
		updateUi();
		// Resets the window to all dates and redraws both charts with the merged data.
		onClick(mDate1TV); // 格式化图表
	}
	
	// ===========================================================================
	// ViewPager 监听
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Relabels the header for the page now shown: weight in the current unit on page 0, fat
		// percent on any other page.
		if(position == 0){ // 体重显示
			mStateTV.setText("Body Weight");
			if(mUnit == 1){
				mUnitTV.setText("kg");
			}else{
				mUnitTV.setText("lb");
			}
		}else{ // fat
			mStateTV.setText("Body Fat");
			mUnitTV.setText("Fat %");
		}
	}

}
