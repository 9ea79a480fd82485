/*
 * Shows the signed-in user's profile and fitness goals, and lets each item be edited in its own
 * dialog. onCreate first fills the screen from the profile cached in preferences, then asks the
 * server for the profile and for the goal list; each reply replaces the cached data and calls
 * updateView to redraw. Every edit dialog sends one field to the server, and its callback writes
 * the new value into mAppUserInfo or mUserGoal, saves that object back to preferences and redraws.
 * Both objects are shared by all handlers, and updateView reads them together with the age, sex
 * and kilogram weight that getUserData derives just before.
 */
package com.lornelix.accuroapp.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelix.accuroapp.AppConfig;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.UserGoalList;
import com.lornelix.accuroapp.bean.UserGoalParserBean;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.ui.view.wheel.NumericWheelAdapter;
import com.lornelix.accuroapp.ui.view.wheel.WheelView;
import com.lornelix.accuroapp.util.ArithUtil;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.AppUtil;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Clicks reach this screen through onWidgetClick, which picks a handler by the clicked view's id;
 * every handler ends by changing mAppUserInfo or mUserGoal and redrawing through updateView.
 */
public class UserInfoAct extends AppBaseActivity {

	/**
	 * Each ViewInject field names the layout id of the label it stands for; updateView writes
	 * every profile and goal value into these labels as text.
	 */
	@ViewInject(id=R.id.text_view_first_name)
	private TextView mFirstNameTV;
	
	@ViewInject(id=R.id.text_view_last_name)
	private TextView mLastNameTV;
	
	@ViewInject(id=R.id.text_view_email)
	private TextView mEmailTV;
	
	@ViewInject(id=R.id.text_view_tag_id)
	private TextView mTagIdTV;
	
	@ViewInject(id=R.id.text_view_birth)
	private TextView mBirthTV;
	
	@ViewInject(id=R.id.text_view_gender)
	private TextView mGenderTV;
	
	@ViewInject(id=R.id.text_view_weight)
	private TextView mWeightTV;
	
	@ViewInject(id=R.id.text_view_height)
	private TextView mHeightTV;
	
	@ViewInject(id=R.id.text_view_act_level)
	private TextView mActLevelTV;
	
	@ViewInject(id=R.id.text_view_goal_wgt)
	private TextView mGoalWgtTV;
	
	@ViewInject(id=R.id.text_view_goal_step)
	private TextView mGoalStepTV;
	
	@ViewInject(id=R.id.text_view_goal_dis)
	private TextView mGoalDisTV;
	
	@ViewInject(id=R.id.text_view_max_heart)
	private TextView mMaxHeartTV;
	
	@ViewInject(id=R.id.text_view_calor_day)
	private TextView mCalorDayTV;
	
	@ViewInject(id=R.id.text_view_visit_week)
	private TextView mVisitWeekTV;
	
	@ViewInject(id=R.id.text_view_store_location)
	private TextView mStoreLocationTV;
	
	@ViewInject(id=R.id.text_view_sign_prog)
	private TextView mSignProgTV;
	
	@ViewInject(id=R.id.text_view_sign_terms)
	private TextView mSignTermsTV;
	
	@ViewInject(id=R.id.text_view_chest)
	private TextView mChestTV;
	
	@ViewInject(id=R.id.text_view_waist)
	private TextView mWaistTV;
	
	/**
	 * The version and server labels are set once in initView and are not touched by updateView.
	 */
	@ViewInject(id=R.id.text_view_version)
	private TextView mVersionTV;
	
	@ViewInject(id=R.id.text_view_server)
	private TextView mServerTV;
	
	/**
	 * The profile being shown and edited. It starts as the cached copy or an empty bean, is
	 * replaced whole by the server reply in callGetUserInfoApi, and is otherwise changed one field
	 * at a time in the update callbacks, each of which saves it to preferences.
	 */
	private AppUserBean mAppUserInfo;
	/**
	 * Max heart rate shown on screen and prefilled in its dialog; updateView sets it from the goal
	 * or, when the goal has none, from a computed reference value.
	 */
	private int mHeartCriticalMaxValue = 0;
	/**
	 * Inputs to the max-heart-rate fallback in updateView. These defaults hold only until
	 * getUserData overwrites them; mWeight is always in kilograms, and mAge keeps its last value
	 * when the birthday cannot be parsed.
	 */
	private double mWeight = 70.0;
	private int mAge = 30;
    private boolean mIsMan = true;
    
    /**
     * Day Picker related
     */
    private int mYear = 1980;
	private int mMonth = 1;
	private int mDay = 1;
	
	/**
	 * Listener for a standard DatePickerDialog, which reports the month 0-based, hence the + 1
	 * when formatting: year 1985, monthOfYear 4, day 9 gives "1985/05/09". The local birthday
	 * changes at once, before the server answers.
	 */
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String birthDay = String.format("%d/%02d/%02d", mYear, mMonth + 1, mDay);
			mAppUserInfo.setBodyBirthDay(birthDay);
			callUpdateBirthApi(birthDay);
			updateView();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_act);
		// Null here means no profile has been cached yet, so an empty bean is used until the
		// server reply arrives.
		mAppUserInfo = mApp.getPreferncesObject(AppUserBean.class);
		if (mAppUserInfo == null) {
			mAppUserInfo = new AppUserBean();
		} else {
			// Copying the cached weight unit into the app lets updateView show the goal weight in
			// the user's unit before any network reply.
			mApp.setWgtUnit(mAppUserInfo.getWgtUnit());
		}
		initView();
		// Cached values are drawn first; the two requests below redraw again when their replies
		// arrive, in whatever order they come.
		updateView();
		callGetUserInfoApi();
		callGetUserGoalInfoApi();
	}
	
	private void initView() {
		// Version text is "V" followed by the app's version string.
		mVersionTV.setText("V" +AppUtil.getVersion(this));
		// Server id 0 selects the first label; any other id selects the second.
		mServerTV.setText(AppConfig.getAppServerId() == 0 ? "USA" : "中国南京");
	}
	
	/**
	 * Redraws every label from mAppUserInfo and mUserGoal. It is called after each local change
	 * and each server reply, so it must stay cheap and free of requests.
	 */
	private void updateView() {
		AppUserBean userBean = mAppUserInfo;
		if (userBean != null) {
			// getUserData has to run before the labels below, because the birthday label and the
			// max-heart fallback read the mAge, mIsMan and mWeight it sets.
			getUserData();
			mFirstNameTV.setText(userBean.getFirstName());
			mLastNameTV.setText(userBean.getLastName());
			mEmailTV.setText(userBean.getEmail());
			mTagIdTV.setText(mApp.getUserTagId());
			// The birthday is shown as stored, followed by the age in parentheses.
			mBirthTV.setText(userBean.getBodyBirthDay() + " (" + mAge + "Y)");
			if (userBean.getGender() == 1) {
				mGenderTV.setText("Male");
			} else {
				mGenderTV.setText("Female");
			}
			// Weight unit code 1 is labelled KG and any other code LB; the stored weight is
			// already in that unit, so it is only formatted to one decimal and not converted.
			if (userBean.getWgtUnit() == 1) {
				mWeightTV.setText(Util.getPointAfterOneDataStr(userBean.getBodyWgt()) + " KG");
			} else {
				mWeightTV.setText(Util.getPointAfterOneDataStr(userBean.getBodyWgt()) + " LB");
			}
			// Height unit code 1 means meters. Chest and waist follow the height unit, showing cm
			// with meters and Inch otherwise, and have no unit of their own.
			if (userBean.getHgtUnit() == 1) {
				mHeightTV.setText(Util.getPointAfterTwoDataStr(userBean.getBodyHgt()) + " Meter");
				mChestTV.setText(Util.getPointAfterOneDataStr(userBean.getChestSize()) + " cm");
				mWaistTV.setText(Util.getPointAfterOneDataStr(userBean.getWaistLine()) + " cm");
			} else {
				// In foot units the height is stored as decimal feet. It is turned into whole
				// inches, rounded: 5.75 shows as 5 Foot, 9 Inch, and 5.8 shows as 5 Foot, 10 Inch
				// (9.6 rounded).
				int foot = (int) Math.round(userBean.getBodyHgt() * 12) / 12;
				int inch     =  (int) Math.round(userBean.getBodyHgt() * 12) % 12;
				
				mHeightTV.setText(foot + " Foot, " + inch + " Inch");
				mChestTV.setText(Util.getPointAfterOneDataStr(userBean.getChestSize()) + " Inch");
				mWaistTV.setText(Util.getPointAfterOneDataStr(userBean.getWaistLine()) + " Inch");
			}
			// Fitness level 0 and 1 have their own labels; every other value shows the highest
			// level.
			if (userBean.getFitLvl() == 0) {
				mActLevelTV.setText("Not Active");
			} else if (userBean.getFitLvl() == 1) {
				mActLevelTV.setText("Active");
			} else {
				mActLevelTV.setText("Very Active");
			}
			// The goal weight is kept in kilograms, because setupUserGoalInfo and the weight-goal
			// dialog both convert to kg. It is converted to pounds for display whenever the app's
			// weight unit is not 1; the app's unit decides this, not the profile's.
			double goalWgt = mUserGoal.getGoalWgtKg();
			if (mApp.getWgtUnit() == 1) {
				mGoalWgtTV.setText(Util.getPointAfterOneDataStr(goalWgt) + " KG");
			} else {
				goalWgt = goalWgt * com.lornelix.accuroapp.util.AppUtil.kgToLb();
				mGoalWgtTV.setText(Util.getPointAfterOneDataStr(goalWgt) + " LB");
			}
			mGoalStepTV.setText(mUserGoal.getSteps()+"");
			// The distance goal is always labelled in miles, with two decimals and no conversion.
			mGoalDisTV.setText(Util.getPointAfterTwoDataStr(mUserGoal.getStepDist()) + " miles");
			
			// A max heart goal of zero or less is replaced by a reference rate computed from age,
			// sex and kg weight, and saved into the goals. Later redraws and the dialog therefore
			// reuse it until the server list supplies a positive type-14 value.
			mHeartCriticalMaxValue = mUserGoal.getMaxHeart();
			if (mHeartCriticalMaxValue <= 0) {
				mHeartCriticalMaxValue = com.lornelix.accuroapp.util.AppUtil.getReferMaxHeartRate(mAge, mIsMan, mWeight);
				mUserGoal.setMaxHeart(mHeartCriticalMaxValue);
				mApp.savePrefernceObject(mUserGoal);
			}
			mMaxHeartTV.setText(mHeartCriticalMaxValue + " bpm");
			mCalorDayTV.setText(Util.getPointAfterTwoDataStr(mUserGoal.getCaloriesDay()));
			mVisitWeekTV.setText(mUserGoal.getVisitWeek()+"");
			// Store location, programs and terms all come from the weight-goal entry of the server
			// list, as setupUserGoalInfo fills them.
			mStoreLocationTV.setText(com.lornelix.accuroapp.util.AppUtil.getUserInfoShowString(mUserGoal.getStoreLoca()));
			mSignProgTV.setText(com.lornelix.accuroapp.util.AppUtil.getUserInfoShowString(mUserGoal.getSignPrograms()));
			mSignTermsTV.setText(com.lornelix.accuroapp.util.AppUtil.getUserInfoShowString(mUserGoal.getSignTerms()));
		}
	}
	
	/**
	 * Derives the three fallback inputs from the profile: mIsMan is true only for gender 1,
	 * mWeight is converted to kg, and mAge is computed from the birthday.
	 */
	private void getUserData() {
		AppUserBean userBean = mAppUserInfo;
		if (userBean != null) {
			if (userBean.getGender() == 1) {
				mIsMan = true;
			} else {
				mIsMan = false;
			}
			if (userBean.getWgtUnit() == 1) {
				mWeight = userBean.getBodyWgt();
			} else {
				// A weight in pounds is divided by kgToLb(), so mWeight is always in kilograms
				// whichever unit the profile uses.
				mWeight = userBean.getBodyWgt() / com.lornelix.accuroapp.util.AppUtil.kgToLb();
			}
			Date date = com.lornelix.accuroapp.util.AppUtil.stringToDate3(userBean.getBodyBirthDay());
			if (date != null) {
				Date nowDate = new Date();
				// Date.getYear returns years since 1900 and only their difference is used, so the
				// month and day of birth never change the result.
				mAge = nowDate.getYear()  - date.getYear();
			}
		}
	}
	
	
	/**
	 * Each case opens the editor for one profile or goal item. The birth case first loads mYear,
	 * mMonth and mDay from the stored birthday so the picker opens on it.
	 */
	public void onWidgetClick(View view) {
		switch (view.getId()) {
		case R.id.first_name_layout:
			showFirstNameDialog();
			break;
		case R.id.last_name_layout:
			showLastNameDialog();
			break;
		case R.id.birth_layout:
			String birthDay = mAppUserInfo.getBodyBirthDay();
			if (birthDay != null && !birthDay.equals("")) {
				// A first part shorter than four characters means the year comes last. For
				// example, "05/09/1985" becomes {"1985","05","09"}, while "1985/05/09" is left as
				// it is.
				String[] tmp = birthDay.split("/");
				// month/day/year order is rearranged to year/month/day
				if (tmp[0].length() < 4) {
					String sY = tmp[2];
					String sM = tmp[0];
					String sD = tmp[1];
					tmp[0] = sY;
					tmp[1] = sM;
					tmp[2] = sD;
				}
				// Each part is parsed on its own. A part that fails keeps the previous field
				// value, so an unreadable part leaves the 1980, 1, 1 defaults or earlier picks in
				// place.
				try {
					mYear = Util.parseIntByString(tmp[0]);
				} catch (Exception e) {}
				try {
					mMonth = Util.parseIntByString(tmp[1]);
				} catch (Exception e) {}
				try {
					mDay =  Util.parseIntByString(tmp[2]);
				} catch (Exception e) {}
			}
			// getDatePickTime reads mYear and mMonth when it builds the wheels, so parsing has to
			// finish before the dialog is built.
			Dialog dialog = getDatePickTime();
			dialog.show();
			break;
		case R.id.gender_layout:
			showUserGenderDialog();
			break;
		case R.id.body_wgt_layout:
			showWeightDialog();
			break;
		case R.id.body_hgt_layout:
			showHeightDialog();
			break;
		case R.id.act_level_layout:
			showUserActLevelDialog();
			break;
		case R.id.goal_wgt_layout:
			showWgtGoalDialog();
			break;
		case R.id.goal_step_layout:
			showGoalStepDialog();
			break;
		case R.id.goal_dis_layout:
			showGoalDistanceDialog();
			break;
		case R.id.max_heart_rate_layout:
			showMaxHeartDialog();
			break;
		case R.id.body_chest_layout:
			showChestDialog();
			break;
			
		case R.id.body_waist_layout:
			showWaistDialog();
			break;
		// Logout clears the session, starts LoginActivity and finishes this screen, so the back
		// key does not return here.
		case R.id.text_view_logout:
			mApp.userLogout();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			mApp.persistentActivity(LoginActivity.class);
			mApp.userLogout();
			break;
		}
	}
	
	/**
	 * Makes the dialog's right button close it. The dialog travels as the button's tag and is read
	 * back in onClick; the left (confirm) buttons in every dialog below use the same tag pattern.
	 */
	private void setDialogCancleBtn( AlertDialog diglog, View layoutView){
		TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
			}
		});
	}
	
	/**
	 * Edits the weight goal in the app's current weight unit, prefilled with two decimals from the
	 * kilogram goal.
	 */
	private void showWgtGoalDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_weight_dialog, null);
		final AlertDialog diglog = builder.create();
		final EditText weightET = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		TextView unitTV = (TextView) layoutView.findViewById(R.id.text_view_unit);
		if (mApp.getWgtUnit() == 1) {
			unitTV.setText("KG");
			weightET.setText(Util.getPointAfterTwoDataStr(mUserGoal.getGoalWgtKg()));
		} else {
			unitTV.setText("LB");
			weightET.setText(Util.getPointAfterTwoDataStr(mUserGoal.getGoalWgtKg() * com.lornelix.accuroapp.util.AppUtil.kgToLb()));
		}
		// The goal's unit is set to the app unit when the dialog opens, so the request below sends
		// the typed number together with the unit it was typed in.
		mUserGoal.setWgtUnit(mApp.getWgtUnit());
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				
				// The typed number stays in the app unit for the server, while kgWgt turns pounds
				// (unit 2) into kilograms for the local goal. A value of 0.01 or less changes
				// nothing, but the dialog still closes.
				double weight = Util.parseDoubleByString(weightET.getText().toString());
				double kgWgt = weight;
				if (mApp.getWgtUnit() == 2) {
					kgWgt =  kgWgt / com.lornelix.accuroapp.util.AppUtil.kgToLb();
				}
				if (weight > 0.01) {
					mUserGoal.setGoalWgtKg(kgWgt);
					// Type code 11 is the weight goal, the same code setupUserGoalInfo reads it
					// back under.
					callSetUserGoalInfoApi(mUserGoal.getWgtGoalId(), weight, mUserGoal.getWgtUnit(), 11);
				}
				diglog.dismiss();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Edits the daily step goal. The local goal changes before the request and the error path only
	 * shows a toast, so a failed save stays visible locally until the next goal fetch replaces it.
	 */
	private void showGoalStepDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_goal_step_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText edittext = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		edittext.setText(mUserGoal.getSteps()+"");
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				long value = com.lornelix.accuroapp.util.AppUtil.parseLongByString(edittext.getText().toString());
				mUserGoal.setSteps(value);
				// Steps are sent with unit code 2 and type code 12, the type setupUserGoalInfo
				// maps back to steps.
				callSetUserGoalInfoApi(mUserGoal.getStepGoalId(), value, 2, 12);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Edits the distance goal, shown and sent as a plain number with two decimals, under type code
	 * 13.
	 */
	private void showGoalDistanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_goal_distance_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText edittext = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		edittext.setText(Util.getPointAfterTwoDataStr(mUserGoal.getStepDist()));
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				double value = Util.parseDoubleByString(edittext.getText().toString());
				mUserGoal.setStepDist(value);
				callSetUserGoalInfoApi(mUserGoal.getStepDistGoalId(), value, 2, 13);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Prefills the current max heart value, which may be the computed fallback from updateView,
	 * and sends the typed integer under type code 14.
	 */
	private void showMaxHeartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_max_heart_rate_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText edittext = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		edittext.setText(mHeartCriticalMaxValue+"");
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				int value = Util.parseIntByString(edittext.getText().toString());
				mUserGoal.setMaxHeart(value);
				callSetUserGoalInfoApi(mUserGoal.getHeartGoalId(), value, 2, 14);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Edits the first name. The request carries both names with the current last name unchanged,
	 * and the local profile changes only in the success callback.
	 */
	private void showFirstNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_first_name_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText edittext = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		edittext.setText(mAppUserInfo.getFirstName());
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				String name = edittext.getText().toString();
				
				callUpdateNameApi(name, mAppUserInfo.getLastName(), true);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Mirror of the first-name dialog: the current first name is sent unchanged and the flag false
	 * marks the last name as the edited one.
	 */
	private void showLastNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_last_name_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText edittext = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		edittext.setText(mAppUserInfo.getLastName());
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				String name = edittext.getText().toString();
				
				callUpdateNameApi(mAppUserInfo.getFirstName(), name, false);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Gender 0 preselects female and any other value preselects male. On confirm the gender sent
	 * is 1 unless female is checked.
	 */
	private void showUserGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_user_gender_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final RadioButton femaleRB = (RadioButton) layoutView.findViewById(R.id.radio_female);
		RadioButton maleRB = (RadioButton) layoutView.findViewById(R.id.radio_male);
		
		if (mAppUserInfo.getGender() == 0) {
			femaleRB.setChecked(true);
		} else {
			maleRB.setChecked(true);
		}
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				int gender = 1;
				if (femaleRB.isChecked()) {
					gender = 0;
				}
				callUpdateUserGenderApi(gender);
				// This redraw still shows the old gender, because mAppUserInfo changes only in the
				// request callback, which redraws again.
				updateView();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Levels 0 and 1 preselect the first two radios and any other level the third. On confirm the
	 * level sent is 0, 1 or 2 according to the checked radio.
	 */
	private void showUserActLevelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_user_activiy_level_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final RadioButton oneRB = (RadioButton) layoutView.findViewById(R.id.radio_general);
		final RadioButton twoRB = (RadioButton) layoutView.findViewById(R.id.radio_amateur);
		final RadioButton thrRB = (RadioButton) layoutView.findViewById(R.id.radio_professional);
		
		if (mAppUserInfo.getFitLvl() == 0) {
			oneRB.setChecked(true);
		} else if (mAppUserInfo.getFitLvl() == 1) {
			twoRB.setChecked(true);
		} else {
			thrRB.setChecked(true);
		}
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				int runClass = 0;
				if (oneRB.isChecked()) {
					runClass = 0;
				} else if (twoRB.isChecked()) {
					runClass = 1;
				} else {
					runClass = 2;
				}
				callUpdateUserRunClassApi(runClass);
				updateView();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Height editor with two input layouts, only one visible at a time. Meters are prefilled with
	 * two decimals; decimal feet are split into whole feet and rounded inches, as in updateView.
	 */
	private void showHeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_user_height_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final LinearLayout hgtMeterLay = (LinearLayout) layoutView.findViewById(R.id.layout_height_mile);
		final EditText heightET = (EditText) layoutView.findViewById(R.id.edit_text_height);
		
		final LinearLayout hgtFtLay = (LinearLayout) layoutView.findViewById(R.id.layout_height_foot);
		final EditText hgtFootET = (EditText) layoutView.findViewById(R.id.edit_text_height_foot);
		final EditText hgtInchET = (EditText) layoutView.findViewById(R.id.edit_text_height_inch);
		
		
		final RadioButton meterRB = (RadioButton) layoutView.findViewById(R.id.radio_meter);
		final RadioButton footRB = (RadioButton) layoutView.findViewById(R.id.radio_foot);
		
		AppUserBean userBean = mAppUserInfo;
		
		if (userBean.getHgtUnit() == 1) {
			meterRB.setChecked(true);
			hgtFtLay.setVisibility(View.GONE);
			hgtMeterLay.setVisibility(View.VISIBLE);
			
			heightET.setText(Util.getPointAfterTwoDataStr(userBean.getBodyHgt()));
		} else {
			footRB.setChecked(true);
			hgtFtLay.setVisibility(View.VISIBLE);
			hgtMeterLay.setVisibility(View.GONE);
			
			int foot = (int) Math.round(userBean.getBodyHgt() * 12) / 12;
			int inch     =  (int) Math.round(userBean.getBodyHgt() * 12) % 12;
			hgtFootET.setText(foot+"");
			hgtInchET.setText(inch+"");
		}
		
		// Only meterRB has a listener. It runs whenever meterRB's checked state changes: becoming
		// checked converts the feet and inches fields to meters, and becoming unchecked converts
		// meters back to feet and inches.
		meterRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// All three fields are read on every change, and any field that does not parse
				// counts as 0, so an empty inch field converts as zero inches.
				String strHeight = heightET.getText().toString().trim();
				double height = 0.0;
				int foot = 0;
				int inch = 0;
				
				try {
					height = Double.parseDouble(strHeight);
				} catch (Exception e) {}
				
				try {
					foot = Integer.parseInt(hgtFootET.getText().toString().trim());
				} catch (Exception e) {}
				
				try {
					inch = Integer.parseInt(hgtInchET.getText().toString().trim());
				} catch (Exception e) {}
				
				if (isChecked) {
					// Feet plus inches / 12 gives decimal feet, which are scaled by footToMeter()
					// to fill the metric field. For example, 5 ft 6 in gives 5.5 before scaling.
					double dFoot = ArithUtil.add(foot, ArithUtil.div(inch, 12.0));
					height = ArithUtil.mul(dFoot, com.lornelix.accuroapp.util.AppUtil.footToMeter());
					heightET.setText(Util.getPointAfterTwoDataStr(height));
					
					hgtFtLay.setVisibility(View.GONE);
					hgtMeterLay.setVisibility(View.VISIBLE);
				} else {
					// Reverse of the branch above, rounded to the nearest whole inch.
					double dFoot = ArithUtil.div(height, com.lornelix.accuroapp.util.AppUtil.footToMeter());
					foot = (int)Math.round(ArithUtil.mul(dFoot, 12.0)) / 12;
					inch = (int)Math.round(ArithUtil.mul(dFoot, 12.0)) % 12;
					hgtFootET.setText(foot+"");
					hgtInchET.setText(inch+"");
					
					hgtFtLay.setVisibility(View.VISIBLE);
					hgtMeterLay.setVisibility(View.GONE);
				}
				
			}
		});
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			// The meter field is always parsed first. When foot is checked its value is replaced
			// by decimal feet with unit 2, e.g. 6 ft 3 in gives 6 + 3/12 = 6.25. The profile
			// changes only in the request callback.
			@Override
			public void onClick(View v) {
				double height = 0.0;
				int hgtUnit = 1;
				try {
					height = Double.parseDouble(heightET.getText().toString().trim());
				} catch (Exception e) {}
				
				if (footRB.isChecked()) {
					hgtUnit = 2;
					int foot = 0;
					int inch = 0;
					
					try {
						foot = Integer.parseInt(hgtFootET.getText().toString().trim());
					} catch (Exception e) {}
					
					try {
						inch = Integer.parseInt(hgtInchET.getText().toString().trim());
					} catch (Exception e) {}
					
					height = foot + inch /12.0;
				}
				
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				callUpdateUserHeightApi(height, hgtUnit);
				updateView();
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Weight editor prefilled with the stored weight to one decimal, in the stored unit, with the
	 * matching radio checked.
	 */
	private void showWeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_user_weight_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText weightET = (EditText) layoutView.findViewById(R.id.edit_text_weight);
		
		final RadioButton kgRB = (RadioButton) layoutView.findViewById(R.id.radio_kg);
		final RadioButton lbRB = (RadioButton) layoutView.findViewById(R.id.radio_lb);
		
		AppUserBean userBean = mAppUserInfo;
		weightET.setText(Util.getPointAfterOneDataStr(userBean.getBodyWgt()));
		
		if (userBean.getWgtUnit() == 1) {
			kgRB.setChecked(true);
		} else {
			lbRB.setChecked(true);
		}
		
		// Toggling kgRB converts the number already typed. Becoming checked treats it as pounds
		// and divides by kgToLb(); becoming unchecked multiplies. Each toggle rounds the text to
		// two decimals.
		kgRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				String strWeight = weightET.getText().toString().trim();
				double weight = 0.0;
				try {
					weight = Double.parseDouble(strWeight);
				} catch (Exception e) {}
				
				if (isChecked) {
					weight = weight / com.lornelix.accuroapp.util.AppUtil.kgToLb();
					weightET.setText(Util.getPointAfterTwoDataStr(weight));
				} else {
					weight = weight * com.lornelix.accuroapp.util.AppUtil.kgToLb();
					weightET.setText(Util.getPointAfterTwoDataStr(weight));
				}
			}
		});
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				// The number is sent exactly as shown, with unit 1 for kilograms or 2 for pounds.
				// The callback stores both and sets the app unit, which also switches the goal
				// weight display.
				double weight = 0.0;
				try {
					weight = Double.parseDouble(weightET.getText().toString().trim());
				} catch (Exception e) {}
				int wgtUnit = 1;
				if (lbRB.isChecked()) {
					wgtUnit = 2;
				}
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				callUpdateStartWgtApi(weight, wgtUnit);
				updateView();
			}
		});
		
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Chest editor. The unit label follows the height unit, and the value is sent as typed with
	 * mAppUserInfo.getHgtUnit() and no conversion; text that fails to parse sends 0.
	 */
	private void showChestDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_user_chest_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText chestET = (EditText) layoutView.findViewById(R.id.edit_text_height);
		final TextView unitTV = (TextView) layoutView.findViewById(R.id.unit_text_view);
		
		AppUserBean userBean = mAppUserInfo;
		chestET.setText(Util.getPointAfterOneDataStr(userBean.getChestSize()));
		
		if (userBean.getHgtUnit() == 1) {
			unitTV.setText("cm");
		} else {
			unitTV.setText("inch");
		}
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				double chest = 0.0;
				try {
					chest = Double.parseDouble(chestET.getText().toString().trim());
				} catch (Exception e) {}
								
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				callUpdateUserChestApi(chest);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Waist editor, built the same way as the chest editor.
	 */
	private void showWaistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final View layoutView = getLayoutInflater().inflate(R.layout.set_user_waist_dialog, null);
		final AlertDialog diglog = builder.create();
		
		final EditText waistET = (EditText) layoutView.findViewById(R.id.edit_text_height);
		TextView unitTV = (TextView) layoutView.findViewById(R.id.unit_text_view);
		
		AppUserBean userBean = mAppUserInfo;
		waistET.setText(Util.getPointAfterOneDataStr(userBean.getWaistLine()));
		
		if (userBean.getHgtUnit() == 1) {
			unitTV.setText("cm");
		} else {
			unitTV.setText("inch");
		}
		
		setDialogCancleBtn(diglog, layoutView);
		
		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
		leftBtn.setTag(diglog);
		leftBtn.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				double waist = 0.0;
				try {
					waist = Double.parseDouble(waistET.getText().toString().trim());
				} catch (Exception e) {}
								
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
				
				callUpdateUserWaistApi(waist);
			}
		});
		
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
	
	/**
	 * Fetches the full profile from "User/" plus the body id. The loading dialog is shown after
	 * the request is issued and dismissed on both reply and error; a null or empty reply leaves
	 * the current profile untouched.
	 */
	@SuppressWarnings("rawtypes")
	private void callGetUserInfoApi() {
		String url = UrlFactory.getPrefix() + "User/" + mApp.getBodyId();
		
		NetworkDelegate.getInstance().get(url, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				dismissLoadDialog();
				if (result != null && !result.equals("")) {
					AppUserBean bean = new Gson().fromJson(result, AppUserBean.class);
					if (bean != null) {
						
						// The server copy replaces the whole profile, is cached for the next
						// onCreate, and its weight unit becomes the app unit before the redraw.
						mAppUserInfo = bean;
						mApp.savePrefernceObject(bean);
						mApp.setWgtUnit(bean.getWgtUnit());
						updateView();
					} 
				} 
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				dismissLoadDialog();
			}
		}, String.class);
		
		showLoadDialog();
	}
	
	/**
	 * Sends both names and a flag saying which one was edited. The success callback does not
	 * inspect the reply and copies only the flagged name into the profile; on error nothing local
	 * changes.
	 */
	@SuppressWarnings("rawtypes")
	private void callUpdateNameApi(final String firstName, final String lastName,
			final boolean isFirstName) {
		BaseRequest req = PostDataFactory.updateUserNameReq(
				mApp.getBodyId(), firstName, lastName, isFirstName);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (isFirstName) {
					mAppUserInfo.setFirstName(firstName);
				} else {
					mAppUserInfo.setLastName(lastName);
				}
				mApp.savePrefernceObject(mAppUserInfo);
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	/**
	 * Sends the birthday. The local field is set only when the reply contains "OK", but the
	 * profile is saved and redrawn either way; both callers have already set the field before
	 * calling.
	 */
	@SuppressWarnings("rawtypes")
	private void callUpdateBirthApi(final String birthday) {
		BaseRequest req = PostDataFactory.updateUserBirthdayReq(
				mApp.getBodyId(), birthday);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setBodyBirthDay(birthday);
				}
				mApp.savePrefernceObject(mAppUserInfo);
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}

	/**
	 * Sends the body weight with its unit. Only an "OK" reply stores weight and unit and changes
	 * the app unit; the screen is redrawn either way.
	 */
	@SuppressWarnings("rawtypes")
	private void callUpdateStartWgtApi(final double wgt, final int wgtUnit) {
		BaseRequest req = PostDataFactory.updateUserStartWeightReq(
				mApp.getBodyId(), wgt, wgtUnit);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setBodyWgt(wgt);
					mAppUserInfo.setWgtUnit(wgtUnit);
					mApp.setWgtUnit(wgtUnit);
					mApp.savePrefernceObject(mAppUserInfo);
				}
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	/**
	 * Sends height with its unit. On "OK" the values are stored and the full profile is fetched
	 * again, so the screen redraws once now and again when that fetch replies.
	 */
	@SuppressWarnings("rawtypes")
	private void callUpdateUserHeightApi(final double hgt, final int hgtUnit) {
		BaseRequest req = PostDataFactory.updateUserHeightReq(
				mApp.getBodyId(), hgt, hgtUnit);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setBodyHgt(hgt);
					mAppUserInfo.setHgtUnit(hgtUnit);
					mApp.savePrefernceObject(mAppUserInfo);
					callGetUserInfoApi();
				}
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	/**
	 * Chest, waist, level and gender updates below follow one pattern: store and save only on an
	 * "OK" reply, redraw either way, and show a toast on error.
	 */
	@SuppressWarnings("rawtypes")
	private void callUpdateUserChestApi(final double chest) {
		BaseRequest req = PostDataFactory.updateUserChestReq(
				mApp.getBodyId(), chest, mAppUserInfo.getHgtUnit());
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setChestSize(chest);
					mApp.savePrefernceObject(mAppUserInfo);
				}
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	@SuppressWarnings("rawtypes")
	private void callUpdateUserWaistApi(final double waist) {
		BaseRequest req = PostDataFactory.updateUserWaistReq(
				mApp.getBodyId(), waist, mAppUserInfo.getHgtUnit());
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setWaistLine(waist);
					mApp.savePrefernceObject(mAppUserInfo);
				}
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	@SuppressWarnings("rawtypes")
	private void callUpdateUserRunClassApi(final int runClass) {
		BaseRequest req = PostDataFactory.updateUserRunClassReq(
				mApp.getBodyId(), runClass);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setFitLvl(runClass);
					mApp.savePrefernceObject(mAppUserInfo);
				}
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	@SuppressWarnings("rawtypes")
	private void callUpdateUserGenderApi(final int gender) {
		BaseRequest req = PostDataFactory.updateUserGenderReq(
				mApp.getBodyId(), gender);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result.contains("OK")) {
					mAppUserInfo.setGender(gender);
					mApp.savePrefernceObject(mAppUserInfo);
				}
				updateView();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	/**
	 * Posts the whole profile in one request: birthday re-formatted as MM/dd/yyyy (empty when
	 * unparseable), height with two decimals and weight with one, both as strings. A reply of "-1"
	 * after removing quotes and lower-casing, or an empty reply, counts as failure; errors are
	 * ignored silently.
	 */
	@SuppressWarnings("rawtypes")
	private void callSetPersonallyInfoApi() {
		if (mAppUserInfo != null) {
			String birth = "";
			Date date = com.lornelix.accuroapp.util.AppUtil.stringToDate3(mAppUserInfo.getBodyBirthDay());
			if (date != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
				birth = dateFormat.format(date);
			}
			BaseRequest req = PostDataFactory.getRegiPersonReq(
					mApp.getBodyId(), 
					mAppUserInfo.getGender(), 
					Util.getPointAfterTwoDataStr(mAppUserInfo.getBodyHgt()), 
					Util.getPointAfterOneDataStr(mAppUserInfo.getBodyWgt()), 
					mAppUserInfo.getWgtUnit(), 
					mAppUserInfo.getHgtUnit(), 
					birth, 
					mAppUserInfo.getFitLvl());
			PostDataFactory.httpPost(req, new IHttpCallback<String>() {
				@Override
				public void callback(String result) {
					if (result != null && !result.equals("")) {
						if (result.toLowerCase().replace("\"", "").equals("-1")) {
							showToast("Set personally information failed!");
						} else {
							showToast("Set personally information success!");
							mApp.setWgtUnit(mAppUserInfo.getWgtUnit());
							mApp.savePrefernceObject(mAppUserInfo);
						}
					} else {
						showToast("Set personally information failed!");
					}
				}
				@Override
				public void error(int errorCode, String errorMessage) {
				}
			}, String.class);
		}
	}
	
	/**
	 * Fetches the goal list from "Host/" plus the body id. The reply is a bare JSON array, so it
	 * is wrapped as {"list": ...} to fit UserGoalList: "[{...},{...}]" becomes
	 * {"list":[{...},{...}]}. Errors and empty replies keep the current goals.
	 */
	@SuppressWarnings("rawtypes")
	private void callGetUserGoalInfoApi() {
		String url = UrlFactory.getPrefix() + "Host/" + mApp.getBodyId();
		
		NetworkDelegate.getInstance().delete(url, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				if (result != null && !result.equals("")) {
					String json = "{\"list\":" + result + "}";
					UserGoalList bean = new Gson().fromJson(json, UserGoalList.class);
					if (bean != null) {
						if (bean.getList() != null) {
							setupUserGoalInfo(bean.getList());
							updateView();
						}
					} 
				} 
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				
			}
		}, String.class);
	}
	
	/**
	 * Copies server goal entries into mUserGoal with one pass per type code, 11 to 16. In each
	 * pass the first entry of that type wins; a type missing from the list keeps its previous
	 * value. The result is saved to preferences at the end.
	 */
	private void setupUserGoalInfo(ArrayList<UserGoalParserBean> list) {
		for (UserGoalParserBean bean : list) {
			if (bean.get_nType() == 11) {
				double weight = bean.get_fGoalVal();
				int unit = bean.get_nGoalUn();
				mUserGoal.setWgtUnit(unit);
				// A weight goal in unit 2 is divided by kgToLb(), so getGoalWgtKg always holds
				// kilograms for updateView and the weight-goal dialog.
				if (unit == 2) {
					weight = weight / com.lornelix.accuroapp.util.AppUtil.kgToLb();
				}
				mUserGoal.setGoalWgtKg(weight);
				mUserGoal.setWgtGoalId(bean.get_nGoalId());
				// Store location, programs and terms are read only from the weight-goal entry, so
				// a list without type 11 leaves them unchanged.
				mUserGoal.setStoreLoca(bean.get_sLocaInfo());
				mUserGoal.setSignPrograms(bean.get_sProgNes());
				mUserGoal.setSignTerms(bean.get_sGrpNes());
				break;
			}
		}
		for (UserGoalParserBean bean : list) {
			if (bean.get_nType() == 12) {
				// Steps and weekly visits are truncated to long and max heart to int, e.g. 8000.9
				// becomes 8000.
				mUserGoal.setSteps((long) bean.get_fGoalVal());
				mUserGoal.setStepGoalId(bean.get_nGoalId());
				break;
			}
		}
		for (UserGoalParserBean bean : list) {
			if (bean.get_nType() == 13) {
				mUserGoal.setStepDist(bean.get_fGoalVal());
				mUserGoal.setStepDistGoalId(bean.get_nGoalId());
				break;
			}
		}
		for (UserGoalParserBean bean : list) {
			if (bean.get_nType() == 14) {
				mUserGoal.setMaxHeart((int) bean.get_fGoalVal());
				mUserGoal.setHeartGoalId(bean.get_nGoalId());
				break;
			}
		}
		for (UserGoalParserBean bean : list) {
			if (bean.get_nType() == 15) {
				mUserGoal.setCaloriesDay(bean.get_fGoalVal());
				break;
			}
		}
		for (UserGoalParserBean bean : list) {
			if (bean.get_nType() == 16) {
				mUserGoal.setVisitWeek((long) bean.get_fGoalVal());
				break;
			}
		}
		mApp.savePrefernceObject(mUserGoal);
	}
	/**
	 * Sends one goal as id, value, unit and type code. On success the already-changed local goal
	 * is saved and redrawn, then the list is fetched again so the server's values and ids replace
	 * the local ones. An error only shows a toast.
	 */
	@SuppressWarnings("rawtypes")
	private void callSetUserGoalInfoApi(int goalId, double value, int unit, int type) {
		BaseRequest req = PostDataFactory.setUserGoalInfo(mApp.getBodyId(), goalId, value, unit, type);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			@Override
			public void callback(String result) {
				mApp.savePrefernceObject(mUserGoal);
				updateView();
				callGetUserGoalInfoApi();
			}
			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}
	
	/**
	 * Builds a bottom-aligned, screen-wide dialog with year and month wheels. There is no day
	 * wheel, so confirming keeps mDay from the last parse.
	 */
	private Dialog getDatePickTime() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        final View view = inflater.inflate(R.layout.date_picker_dialog, null);
        dialog.setContentView(view);

        final WheelView yearWheel = (WheelView) view.findViewById(R.id.year);
        // The year wheel runs from AppConfig.MIN_YEAR up to 2016; the month wheel shows 1 to 12 as
        // two digits.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(AppConfig.MIN_YEAR, 2016);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setLabel("   -");

        final WheelView monthWheel = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
        monthWheel.setAdapter(monthAdapter);

        TextView sure = (TextView) view.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Wheel items are 0-based offsets from MIN_YEAR and from January.
                mYear = yearWheel.getCurrentItem() + AppConfig.MIN_YEAR;
                mMonth = monthWheel.getCurrentItem() + 1;
                
                // The birthday is written year first with a 1-based month: a month wheel item of 4
                // gives mMonth 5, formatted "05".
                String birthDay = String.format("%d/%02d/%02d", mYear, mMonth, mDay);
                mAppUserInfo.setBodyBirthDay(birthDay);
    			callUpdateBirthApi(birthDay);
    			updateView();
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Wheel index = year - MIN_YEAR (1900), so 1980 selects item 80. This only lands on a real
        // entry for years 1900 to 2016, the range of the adapter above.
        yearWheel.setCurrentItem(mYear - AppConfig.MIN_YEAR);
        // The month wheel item is mMonth - 1 because the wheel starts at January with item 0.
        monthWheel.setCurrentItem(mMonth - 1);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Setting the window width to the display width makes the dialog span the screen, and
        // BOTTOM gravity places it at the lower edge.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
	}
	
}
