/*
 * Hosts the main tab screen, showing heart-rate, blood-pressure, step and weight summaries for the
 * user kept by the application object. onCreate loads the cached user and goal records from
 * preferences and builds the tabs and views. It then checks Bluetooth, fills the weight, BMI and
 * water texts, and starts two server requests whose callbacks replace and save those records. The
 * tab order set in createFrag gives the indices that createTabView, initTab and the weight tab
 * listener rely on. Heart text is refreshed both on resume and when a heart-action broadcast
 * arrives.
 */
package com.lornelix.accuroapp.ui.activity;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lornelix.accuroapp.AccuroApp;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppTabItemBean;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.accuroapp.bean.UserGoalList;
import com.lornelix.accuroapp.bean.UserGoalParserBean;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.ui.fragment.BloodFragment;
import com.lornelix.accuroapp.ui.fragment.HeartFragment;
import com.lornelix.accuroapp.ui.fragment.StepsFragment;
import com.lornelix.accuroapp.ui.fragment.WeightFragment;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.accuroapp.util.ArithUtil;
import com.lornelix.android.bean.TabItemBean;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.ui.TabHostBaseAct;
import com.lornelix.expand.http.NetworkDelegate;

import java.util.ArrayList;

public class MainActivity extends TabHostBaseAct {
	
	public static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Shared application object; heart, blood, weight, water and unit values are read from it, not
	 * stored here.
	 */
	protected AccuroApp mApp;
	/**
	 * Starts as the copy saved in preferences, or an empty bean; callGetUserInfoApi replaces it
	 * with the server result.
	 */
	protected AppUserBean mAppUserInfo;
	/**
	 * Loaded from preferences, then filled in place by setupUserGoalInfo, so goal types the server
	 * omits keep their cached values.
	 */
	protected UserGoalInfo mUserGoal;
	
	private BluetoothAdapter btAdapt;
	private LinearLayout mWeightTab;
	private TextView mFatTV;
	private TextView mHeartTV;
	private TextView mBloodTV;
	private TextView mStepsTV;
	private TextView mMassIndexTV;
	private TextView mWeightTV;
	
	@Override
	protected void showToast(String text){
		// Null or empty text shows nothing.
		if(text != null && !text.equals("")){
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT );
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (AccuroApp) getApplication();
		mAppUserInfo = mApp.getPreferncesObject(AppUserBean.class);
		if(mAppUserInfo == null) {
			mAppUserInfo = new AppUserBean();
		}
		mUserGoal = mApp.getPreferncesObject(UserGoalInfo.class);
		if(mUserGoal == null) {
			mUserGoal = new UserGoalInfo();
		}
		// setContentView is a function of Activity class, set the view by id. 
		setContentView(R.layout.main_activity);// get 'main_activity' xml and display.
		
		initTabHostView();//Tab view
		initView();
		
		BluetoothManager bluetoothManager =
		(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		btAdapt = bluetoothManager.getAdapter();
		
		// With no adapter the activity finishes without registering the heart receiver, so
		// unregisterHeartReceiver must handle a null receiver in onDestroy.
		if (btAdapt == null) {
			Log.e(TAG, "No BlueTooth Device!");
			showToast("No BlueTooth Device!");
			finish();
		} else {
			if (btAdapt.getState() == BluetoothAdapter.STATE_OFF) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Please open Bluetooth!");
				builder.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btAdapt.enable();
					}
				});
				builder.setNegativeButton(getString(android.R.string.cancel),
						null);
				builder.show();
			}
			// Runs even when Bluetooth is off and the user cancels the dialog; only a missing
			// adapter stops setup.
			updateWeight();
			updateWater();
			
			callGetUserInfoApi();
			callGetUserGoalInfoApi();
			registerHeartReceiver();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterHeartReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateWeight();
		updateWater();
		
		// mHeartTV and mBloodTV are the tab indicator texts assigned in createTabView.
		mHeartTV.setText(AppUtil.getIntValueStr(mApp.getHeartAvgValue(), "bpm"));
		
		int bloodHight = mApp.getBloodHighValue();
		int bloodLow = mApp.getBloodLowValue();
		// The placeholder appears only when both readings are zero or less; if only one is set,
		// both print, e.g. high 120 and low 0 gives "120/0mmHg".
		if (bloodHight <= 0 && bloodLow <= 0) {
			mBloodTV.setText("---/-- mmHg");
		} else {
			mBloodTV.setText(bloodHight + "/" + bloodLow + "mmHg");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes every activity the application tracks, not just this one.
		mApp.destoryAllActivity();
		finish();
	}
	
	private void initView() {
		mWeightTab = (LinearLayout) findViewById(R.id.layout_weight);
		mWeightTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The weight tab is the last entry in mFragList (index 3); its own indicator is
				// hidden, so this layout stands in for it.
				int index = mFragList.size() - 1;
				if (mTabHost.getCurrentTab() != index) {
					mTabHost.setCurrentTab(index);
					mWeightTab.setSelected(true);
				}
			}
		});
		mWeightTV = (TextView) findViewById(R.id.weight_text_value);
		mMassIndexTV = (TextView) findViewById(R.id.mass_index_text_value);
		mFatTV = (TextView) findViewById(R.id.fat_text_value);
	}
	
	@Override
	protected void createFrag() {
		int i = 0;
		{
			AppTabItemBean tabHeartItem = new AppTabItemBean();
			tabHeartItem.setId(i++);
			tabHeartItem.setTabClass(HeartFragment.class);
			tabHeartItem.setTagStr(HeartFragment.class.getName());
			tabHeartItem.setTitle("Average Heart Rate");
			tabHeartItem.setBackgroundResource(R.drawable.ic_tab_setting);
			tabHeartItem.setContainerViewId(R.id.realTabcontent);
			mFragList.add(tabHeartItem);
		}
		{
			AppTabItemBean tabBloodPresItem = new AppTabItemBean();
			tabBloodPresItem.setId(i++);
			tabBloodPresItem.setTabClass(BloodFragment.class);
			tabBloodPresItem.setTagStr(BloodFragment.class.getName());
			tabBloodPresItem.setTitle("Blood Pressure");
			tabBloodPresItem.setBackgroundResource(R.drawable.ic_tab_setting);
			tabBloodPresItem.setContainerViewId(R.id.realTabcontent);
			mFragList.add(tabBloodPresItem);
		}
		{
			AppTabItemBean tabPedoItem = new AppTabItemBean();
			tabPedoItem.setId(i++);
			tabPedoItem.setTabClass(StepsFragment.class);
			tabPedoItem.setTagStr(StepsFragment.class.getName());
			tabPedoItem.setTitle("Pedo's Steps");
			tabPedoItem.setBackgroundResource(R.drawable.ic_tab_setting);
			tabPedoItem.setContainerViewId(R.id.realTabcontent);
			mFragList.add(tabPedoItem);
		}
		{	
			AppTabItemBean tabWeightItem = new AppTabItemBean();
			tabWeightItem.setId(i++);
			tabWeightItem.setTabClass(WeightFragment.class);
			tabWeightItem.setTagStr(WeightFragment.class.getName());
			tabWeightItem.setTitle("Weight");
			tabWeightItem.setBackgroundResource(R.drawable.ic_tab_setting);
			tabWeightItem.setContainerViewId(R.id.realTabcontent);
			mFragList.add(tabWeightItem);
		}
	}

	
	@Override
	protected void createTabView() {
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		for (int i = 0; i < mFragList.size(); i++) {
			TabItemBean tmpBean = mFragList.get(i);
			// Entries that are not AppTabItemBean are skipped and get no indicator or text view.
			if(tmpBean == null || !(tmpBean instanceof AppTabItemBean) ) {
				continue ;
			}
			AppTabItemBean tabBean = (AppTabItemBean) tmpBean;

			RelativeLayout tabIndicator = (RelativeLayout)inflater.inflate(R.layout.tab_indicator_2, mTabWidget, false);
			tabBean.setIndicator(tabIndicator);
			
			// The weight tab's indicator is hidden; mWeightTab selects that tab instead.
			if (i == mFragList.size() - 1) {
				tabIndicator.setVisibility(View.GONE);
			} else {
				TextView valueTV = (TextView)tabIndicator.findViewById(R.id.nav_text_value);
				// Keeps each indicator's value text view by tab index so later updates can write
				// to it; the steps value starts as a dash placeholder.
				switch (i) {
				case 0:
					mHeartTV = valueTV;
					break;
				case 1:
					mBloodTV = valueTV;
					break;
				case 2:
					mStepsTV = valueTV;
					mStepsTV.setText("----");
					break;
				default:
					break;
				}
				TextView titleTV = (TextView)tabIndicator.findViewById(R.id.nav_text);
				titleTV.setText(tabBean.getTitle());
			}
		}
	}
	
	@Override
	protected void setupTabFragment(TabItemBean tabBean, FragmentTransaction ft){
		super.setupTabFragment(tabBean,ft);

	}
	
	@Override
	public void initTab(){
		super.initTab();
		// Only the three visible indicators get listeners; each switches tabs and clears the
		// weight layout's selected state, the reverse of mWeightTab's listener.
		for(int i = 0 ; i < 3 ; i++ ){
			final int fi = i ;
			mTabWidget.getChildAt(i).setOnClickListener( new View.OnClickListener (){
				@Override
				public void onClick( View v ){
					if(mTabHost.getCurrentTab() != fi) {
						mTabHost.setCurrentTab(fi);
						mWeightTab.setSelected(false);
					}
				}
			});
		}
	}
	
	public void updateWeight() {
		// BMI is refreshed each time, using the application's kg weight rather than the value
		// below.
		updateBMI();
		int unit = mApp.getWgtUnit();
		
		double weight = mAppUserInfo.getBodyWgt();
		// Unit code 2 is pounds. The stored weight is first converted back to kg by dividing by
		// the kg-to-lb factor, then multiplied again only if the display unit is also 2, so the
		// value stays in its own unit when both units match.
		if (mAppUserInfo.getWgtUnit() == 2) {
			weight = ArithUtil.div(weight, AppUtil.kgToLb());
		}
		
		String unitStr = "kg";
		if(unit == 2) {
			unitStr = "lb";
			weight = ArithUtil.mul(weight, AppUtil.kgToLb());
		}
		mWeightTV.setText(AppUtil.getDoubleValueAfterOneStr(weight, unitStr));
	}
	
	public void updateBMI() {
		AppUserBean userBean = mAppUserInfo;
		double bmi = 0;
		double weight = mApp.getWgtKgValue();
		double heightMeter = userBean.getBodyHgt();
		// Height in unit code 2 is scaled by the foot-to-metre factor before use.
		if (userBean.getHgtUnit() == 2) {
			heightMeter *= AppUtil.footToMeter();
		}
		// Heights of 0.01 m or less leave bmi at 0, avoiding division by zero; 0 is passed with
		// the "--.-" default. Example: 70 kg at 1.75 m gives 70 / 1.75 / 1.75 ≈ 22.86.
		if (heightMeter > 0.01)
			bmi = weight / (heightMeter ) / (heightMeter );
		
		mMassIndexTV.setText(AppUtil.getDoubleValueAfterOneStrWhitDef(bmi, "", "--.-"));
	}

	public void updateWater() {
		double water = mApp.getWaterValue();
		// The water value fills the view named for fat.
		mFatTV.setText(AppUtil.getDoubleValueAfterOneStrWhitDef(water, "", "--.-"));
	}

	private void callGetUserInfoApi() {
		// The request path is built from the body id held by the application.
		String url = UrlFactory.getPrefix() + "User/"+ mApp.getBodyId();
    		
    	NetworkDelegate.getInstance().get(url, new IHttpCallback<String> () {
			@Override
			public void callback(String result) {
				// Null or empty replies leave the cached user unchanged; errors are ignored too.
				if(result == null || result.equals("")) {
					return ;
				}
				Gson gson = new Gson();
				AppUserBean bean = gson.fromJson(result, AppUserBean.class);
				if(bean != null ) {
					// Views are not redrawn here; the new weight and units show at the next
					// updateWeight, such as in onResume.
					mAppUserInfo = bean;
					mApp.savePrefernceObject(bean);
					mApp.setWgtUnit(bean.getWgtUnit());
				}
			}
			@Override
			public void error(int errorCode, String errorMessage) {
			}
		}, String.class);
	}
	
	private void callGetUserGoalInfoApi() {
		String url = UrlFactory.getPrefix() + "Host/" + mApp.getBodyId();
    	// Sent through NetworkDelegate's delete method; the reply is handled as a JSON array of
    	// goals.
    	NetworkDelegate.getInstance().delete(url, new IHttpCallback<String> () {
			@Override
			public void callback(String result) {
				if(result == null || result.equals("")) {
					return ;
				}
				
				// wrap the returned JSON array so it parses into UserGoalList
				result = "{\"list\":"+result+"}";
				Gson gson = new Gson();
				UserGoalList userGoalList = gson.fromJson(result, UserGoalList.class);
				if(userGoalList != null && userGoalList.getList() != null) {
					setupUserGoalInfo(userGoalList.getList());
				}
			}
			@Override
			public void error(int errorCode, String errorMessage) {
			}
		}, String.class);
	}
	
	/**
	 * Scans the list once per goal type code, 11 to 16, and takes the first match of each, so
	 * duplicates after it are ignored.
	 */
	private void setupUserGoalInfo(ArrayList<UserGoalParserBean> list) {
		// set Weight value
		for (UserGoalParserBean bean : list) {
			if(bean.get_nType() != 11){
				continue ;
			}
			double value = bean.get_fGoalVal();
			int unit = bean.get_nGoalUn();
			mUserGoal.setWgtUnit(unit);
			// Unit code 2 means the goal is in pounds; it is divided by the kg-to-lb factor so the
			// stored goal is always kg, with the original unit kept separately.
			if(unit == 2){
				value = value / AppUtil.kgToLb();
			}
			
			mUserGoal.setGoalWgtKg(value);
			mUserGoal.setWgtGoalId(bean.get_nGoalId());
			mUserGoal.setStoreLoca(bean.get_sLocaInfo());
			mUserGoal.setSignPrograms(bean.get_sProgNes());
			mUserGoal.setSignTerms(bean.get_sGrpNes());
			
			break;
		}
		// set Step value
		for (UserGoalParserBean bean : list) {
			if(bean.get_nType() != 12){
				continue ;
			}
			// The cast truncates, e.g. a goal of 9999.7 steps is stored as 9999.
			long value = (long) bean.get_fGoalVal();
			mUserGoal.setSteps(value);
			mUserGoal.setStepGoalId(bean.get_nGoalId());
			
			break;
		}
		// set Step Dist value
		for (UserGoalParserBean bean : list) {
			if(bean.get_nType() != 13){
				continue ;
			}
			double value = bean.get_fGoalVal();
			mUserGoal.setStepDist(value);
			mUserGoal.setStepDistGoalId(bean.get_nGoalId());
			
			break;
		}
		// set Heart value
		for (UserGoalParserBean bean : list) {
			if(bean.get_nType() != 14){
				continue ;
			}
			int value = (int) bean.get_fGoalVal();
			mUserGoal.setMaxHeart(value);
			mUserGoal.setHeartGoalId(bean.get_nGoalId());
			
			break;
		}
		// set Calories Day value
		for (UserGoalParserBean bean : list) {
			if(bean.get_nType() != 15){
				continue ;
			}
			double value = bean.get_fGoalVal();
			mUserGoal.setCaloriesDay(value);
			break;
		}
		// set Visit Week value
		for (UserGoalParserBean bean : list) {
			if(bean.get_nType() != 16){
				continue ;
			}
			long value = (long) bean.get_fGoalVal();
			mUserGoal.setVisitWeek(value);
			
			break;
		}
		// Saved even when no type matched, writing back the unchanged record.
		mApp.savePrefernceObject(mUserGoal);
	}
	
	private ControlReceiver mBroadcastReceiver;
	
	private void registerHeartReceiver(){
		mBroadcastReceiver = new ControlReceiver();
		IntentFilter it = new IntentFilter();
		// The receiver listens only for this action string; broadcasts must use the same value.
		it.addAction("com.lornelix.accuroapp.heart.action");
		registerReceiver(mBroadcastReceiver, it);
	}

	private void unregisterHeartReceiver() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * The broadcast carries no value that is read; the heart text is taken again from the
	 * application's current average.
	 */
	private class ControlReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null&&intent.getAction().equals("com.lornelix.accuroapp.heart.action")){
				
				mHeartTV.setText(AppUtil.getIntValueStr(mApp.getHeartAvgValue(), "bpm"));
				
			}
		}
	}
}
