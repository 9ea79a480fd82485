/*
 * Shows and edits a user's profile: first and last name, gender, height, weight, birth month and
 * activity level. On create it fetches the user record to fill the name fields, and a loading
 * dialog stays up until that reply arrives. The kg radio button converts the typed height and
 * weight between metric and imperial, and it swaps which height inputs are visible. Saving checks
 * the form and copies the inputs into the m* fields. It then sends two name updates and the
 * profile post. On a successful profile reply it logs in again with the stored credentials,
 * updates the app's body id and opens MainActivity.
 */
package com.lornelix.accuroapp.ui.activity;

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
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.ui.view.wheel.NumericWheelAdapter;
import com.lornelix.accuroapp.ui.view.wheel.WheelView;
import com.lornelix.accuroapp.util.AppUtil;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class PersonalInfoActivity extends AppBaseActivity {

	private static final String TAG = PersonalInfoActivity.class
			.getSimpleName();

	@ViewInject(id = R.id.text_view_save)
	private TextView mSaveTV;

	@ViewInject(id = R.id.edit_text_first_name)
	private EditText mFirstNameET;

	@ViewInject(id = R.id.edit_text_last_name)
	private EditText mLastNameET;

	@ViewInject(id = R.id.edit_text_height)
	private EditText mHeightET;

	@ViewInject(id = R.id.edit_text_height_foot)
	private EditText mHgtFootET;

	@ViewInject(id = R.id.edit_text_height_inch)
	private EditText mHgtInchET;

	@ViewInject(id = R.id.edit_text_weight)
	private EditText mWeightET;

	@ViewInject(id = R.id.text_view_birth)
	private TextView mBirthTV;

	@ViewInject(id = R.id.radio_female)
	private RadioButton mFemaleRB;

	@ViewInject(id = R.id.radio_male)
	private RadioButton mMaleRB;

	@ViewInject(id = R.id.radio_general)
	private RadioButton mGeneralRB;

	@ViewInject(id = R.id.radio_amateur)
	private RadioButton mAmateurRB;

	@ViewInject(id = R.id.radio_professional)
	private RadioButton mProfessRB;

	@ViewInject(id = R.id.radio_kg)
	private RadioButton mKgRB;

	@ViewInject(id = R.id.radio_lb)
	private RadioButton mLbRB;

	@ViewInject(id = R.id.layout_height_foot)
	private LinearLayout mHgtFtLay;

	@ViewInject(id = R.id.layout_height_mile)
	private LinearLayout mHgtMeterLay;

	private String mFirstName = "";

	private String mLastName = "";

	/**
	 * Height text in metres when mHgtUnit is 1; when mHgtUnit is 2, callApi replaces it with
	 * decimal feet before sending.
	 */
	private String mHeight;

	private String mWeight;

	private String mBirth = "";

	/**
	 * 0 when the female button is checked, 1 otherwise; set by getValue.
	 */
	private int mGender = 0;

	/**
	 * 0 for general, 1 for amateur, 2 for anything else including professional; set by getValue.
	 */
	private int mActLevel = 0;

	/**
	 * Unit codes sent with the profile: 1 means kg and metres, 2 means lb and feet/inches. The kg
	 * listener always sets both codes together.
	 */
	private int mWgtUnit = 1;

	private int mHgtUnit = 1;

	// date pick
	private int mYear = 1980;
	/**
	 * One-based month (1-12) as the wheel picker uses it; the wheel shows mMonth - 1 as its index.
	 */
	private int mMonth = 1;
	/**
	 * The pickers set only year and month; the day part of mBirth comes from this field.
	 */
	private int mDay = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initViews();
		// The fetch starts here so the name fields fill once the reply arrives; the other inputs
		// keep their layout defaults.
		callGetUserInfoApi();
	}

	private void initViews() {

		mSaveTV.setOnClickListener(mClickListener);

		mBirthTV.setOnClickListener(mClickListener);

		// Converts on every check change so the visible numbers keep the same value when the unit
		// flips. Fields that do not parse count as 0, so an empty weight becomes 0 after a switch.
		mKgRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					final boolean isChecked) {

				mHeight = mHeightET.getText().toString().trim();
				mWeight = mWeightET.getText().toString().trim();

				// Fields that are empty or not numbers leave these at 0.
				double height = 0;
				double weight = 0;
				int foot = 0;
				int inch = 0;

				try {
					height = Double.parseDouble(mHeight);
				} catch (Exception exception) {
				}

				try {
					weight = Double.parseDouble(mWeight);
				} catch (Exception exception) {
				}

				try {
					foot = Integer.parseInt(mHgtFootET.getText().toString()
							.trim());
				} catch (Exception exception) {
				}

				try {
					inch = Integer.parseInt(mHgtInchET.getText().toString()
							.trim());
				} catch (Exception exception) {
				}

				// Only the kg button has a listener, so checking the lb button arrives here as kg
				// becoming unchecked.
				if (isChecked) { // change to kg & m

					mWgtUnit = 1;
					mHgtUnit = 1;

					// The weight is taken to be in lb before this branch and is divided by
					// AppUtil's kg-to-lb factor.
					weight = weight / AppUtil.kgToLb();

					// Feet and inches become decimal feet, e.g. 5 ft 9 in gives 5 + 9/12 = 5.75.
					// AppUtil's foot-to-metre factor then turns that into metres.
					double dFoot = foot + inch / 12.0d;

					height = dFoot * AppUtil.footToMeter();

					mWeightET.setText(Util.getPointAfterTwoDataStr(weight));
					mHeightET.setText(Util.getPointAfterTwoDataStr(height));

					mHgtFtLay.setVisibility(View.GONE);
					mHgtMeterLay.setVisibility(View.VISIBLE);

				} else { // change to lb & ft/in

					mWgtUnit = 2;
					mHgtUnit = 2;

					weight = weight * AppUtil.kgToLb();

					// Metres go back to decimal feet using the same factor as the metric branch.
					double dFoot = height / AppUtil.footToMeter();

					// Rounding to whole inches first keeps inch in 0-11. For example, 5.99 ft is
					// 71.88 in, which rounds to 72 and gives 6 ft 0 in, not 5 ft 12 in.
					foot = (int) Math.round(dFoot * 12) / 12;

					inch = (int) Math.round(dFoot * 12) % 12;

					mWeightET.setText(Util.getPointAfterTwoDataStr(weight));

					mHgtFootET.setText(foot + "");
					mHgtInchET.setText(inch + "");

					mHgtFtLay.setVisibility(View.VISIBLE);
					mHgtMeterLay.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Copies the names, the height and weight text and the radio choices into fields. It must run
	 * before callApi, which sends these fields and not the views.
	 */
	private void getValue() {

		mFirstName = mFirstNameET.getText().toString().trim();

		mLastName = mLastNameET.getText().toString().trim();

		mHeight = mHeightET.getText().toString().trim();

		mWeight = mWeightET.getText().toString().trim();

		if (mFemaleRB.isChecked()) {

			mGender = 0;
		} else {

			mGender = 1;
		}

		if (mGeneralRB.isChecked()) {

			mActLevel = 0;
		} else if (mAmateurRB.isChecked()) {

			mActLevel = 1;
		} else {

			mActLevel = 2;
		}
	}

	/**
	 * pre user register
	 */
	private boolean preUserRegister() {

		// Checks run in order and only the first failure is toasted. True means every required
		// input is non-blank, not that it is a number.
		boolean valid = false;

		mFirstName = mFirstNameET.getText().toString().trim();

		mLastName = mLastNameET.getText().toString().trim();

		if (mFirstName.equals("")) {

			showToast("Please input first name");
		} else if (mLastName.equals("")) {

			showToast("Please input last name");
		} else if ((mHgtUnit == 1 ? mHeightET : mHgtFootET).getText().toString().trim().equals("")) {

			// Reached when the height field for the current unit is blank: metres for unit 1, feet
			// for unit 2. The inches field may stay blank and then counts as 0 in callApi.
			showToast("Please input height");
		} else if (mWeightET.getText().toString().trim().equals("")) {

			showToast("Please input weight");
		} else {

			valid = true;
		}

		return valid;
	}

	/**
	 * call update first and last name api
	 */
	private void callUpdateNameApi(String firstName, String lastName,
			boolean isFirstName) {
		// Sends both names every time, and isFirstName is passed through to the request factory;
		// the save button calls this once with false and once with true. A success reply is
		// ignored; only an error shows a toast.
		BaseRequest req = PostDataFactory.updateUserNameReq(mApp.getBodyId(),
				firstName, lastName, isFirstName);

		PostDataFactory.httpPut(req, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {

			}

			@Override
			public void error(int errorCode, String errorMessage) {
				showToast("Set personally information failed!");
			}
		}, String.class);
	}

	/**
	 * call api to personal info
	 */
	private void callApi() {

		// For unit 2 the sent height is decimal feet built from the two fields, e.g. 6 ft 3 in
		// gives 6.25. For unit 1, mHeight is the metres text read by getValue.
		if (mHgtUnit == 2) { // ft & in

			int foot = 0;
			int inch = 0;

			try {
				foot = Integer.parseInt(mHgtFootET.getText().toString().trim());
			} catch (Exception exception) {
			}

			try {
				inch = Integer.parseInt(mHgtInchET.getText().toString().trim());
			} catch (Exception exception) {
			}

			double dFoot = foot + inch / 12.0d;

			mHeight = Util.getPointAfterTwoDataStr(dFoot);
		}

		// Sends the values captured by getValue, so mWeight is the weight text in whichever unit
		// mWgtUnit names.
		BaseRequest req = PostDataFactory.getRegiPersonReq(mApp.getBodyId(),
				mGender, mHeight, mWeight, mWgtUnit, mHgtUnit, mBirth,
				mActLevel);

		PostDataFactory.httpPost(req, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {
				// Dismisses the loading dialog shown by the save button.
				dismissLoadDialog();
				if (result != null && !result.equals("")) {

					// The reply counts as a failure only when it is exactly -1 after lowercasing
					// and removing double quotes, e.g. "-1". Any other non-empty text counts as
					// success and starts the login.
					if (!result.toLowerCase().replace("\"", "").equals("-1")) {

						showToast("Set personally information success!");

						callLoginApi();
					} else {

						showToast("Set personally information failed!");
					}

				} else {

					showToast("Set personally information failed!");
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				dismissLoadDialog();
			}
		}, String.class);
	}

	private void callGetUserInfoApi() {

		// The user record is fetched by the body id held on the app object.
		String url = UrlFactory.getPrefix() + "User/" + mApp.getBodyId();

		NetworkDelegate.getInstance().get(url, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {
				dismissLoadDialog();
				if (result != null && !result.equals("")) {
					Gson gson = new Gson();
					AppUserBean bean = gson.fromJson(result, AppUserBean.class);
					if (bean != null) {
						// Only the names reach the form, through mAppUserInfo and updateView.
						mAppUserInfo = bean;
						updateView();
					}
				}

			}

			@Override
			public void error(int errorCode, String errorMessage) {
				dismissLoadDialog();
			}
		}, String.class);

		// The dialog is shown after the request is queued, and both callback paths dismiss it.
		showLoadDialog();
	}

	private void updateView() {

		if (mAppUserInfo != null) {
			mFirstNameET.setText(mAppUserInfo.getFirstName());
			mLastNameET.setText(mAppUserInfo.getLastName());
		}
	}

	/**
	 * call login api
	 */
	private void callLoginApi() {

		// Logs in again with the credentials held by mApp. A matching entry in the reply updates
		// the body id and tag id and moves on to MainActivity.
		String email = mApp.getUsername();
		String pwd = mApp.getPassword();
		String pwdParam = "";

		try {
			// Only the password is URL-encoded, as UTF-8; if encoding fails it is sent empty. The
			// email goes into the path as it is.
			pwdParam = URLEncoder.encode(pwd, "utf8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		String url = UrlFactory.getPrefix() + "Mob/GetMobLoginInfo/" + email
				+ "?sPswd=" + pwdParam;

		NetworkDelegate.getInstance().get(url, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {

				dismissLoadDialog();

				if (result != null && !result.equals("")) {

					// wrap the returned array so Gson can map it to LoginResp
					String s = "{\"list\":" + result + "}";

					Gson gsonGet = new Gson();

					LoginResp resp = gsonGet
							.fromJson(s, LoginResp.class);

					boolean isSucees = false;

					if (resp != null) {

						// The first entry with type 10 and a positive body id wins. If none
						// matches, nothing else happens and the user stays on this screen.
						for (LoginUserInfo tmp : resp.getList()) {

							if (tmp.get_nType() == 10 && tmp.get_nBodyId() > 0) {

								mSmartApp.setLogin(true);

								mApp.setBodyId(tmp.get_nBodyId());
								mApp.setUserTagId(tmp.get_sTagId());

								isSucees = true;
								break;
							}
						}
					}

					if (isSucees) {

						mApp.persistentActivity(PersonalInfoActivity.class);

						Intent intent = new Intent(PersonalInfoActivity.this,
								MainActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so Back from
						// MainActivity does not return to the form.
						finish();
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
	 * set date pick call back
	 */
	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {

		// DatePickerDialog reports a zero-based month, so mMonth is stored zero-based here and one
		// is added before formatting. For example, month 0 of 1990 with mDay 1 gives mBirth
		// 01/01/1990 and the label 1990-01.
		@Override
		public void onDateSet(final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			int tmp = mMonth + 1;
			mBirth = String.format("%02d/%02d/%d", tmp, mDay, mYear);
			String showStr = String.format("%d-%02d", mYear, tmp);
			mBirthTV.setText(showStr);
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {

			switch (view.getId()) {

				case R.id.text_view_save:

					if (preUserRegister()) {

						// getValue must run before callApi, which reads the fields it fills. The
						// three requests do not wait for one another, and only the profile post's
						// callbacks dismiss the loading dialog.
						getValue();
						callUpdateNameApi(mFirstName, mLastName, false);
						callUpdateNameApi(mFirstName, mLastName, true);
						callApi();
						showLoadDialog();
					}
					break;
				case R.id.text_view_birth:

					// A new dialog is built on every tap and preset from mYear and mMonth.
					Dialog dialog = getDatePickTime();
					dialog.show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * get date pick time
	 */
	private Dialog getDatePickTime() {

		// Builds a full-width year/month wheel dialog anchored at the bottom. OK writes the choice
		// back to mYear, mMonth, mBirth and the birth label; Cancel or a touch outside only
		// dismisses.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);

		View view = inflater.inflate(R.layout.date_picker_dialog, null);

		dialog.setContentView(view);

		final WheelView yearWheel = (WheelView) view.findViewById(R.id.year);

		// Wheel index 0 is AppConfig.MIN_YEAR, so year = index + MIN_YEAR, up to 2016.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
				AppConfig.MIN_YEAR, 2016);
		yearWheel.setAdapter(yearAdapter);

		yearWheel.setLabel("   -");

		final WheelView monthWheel = (WheelView) view.findViewById(R.id.month);
		// Months show as 01-12 while the index runs 0-11.
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1,
				12, "%02d");

		monthWheel.setAdapter(monthAdapter);

		// ok
		final TextView sure = (TextView) view.findViewById(R.id.sure);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				dialog.dismiss();

				// For example, year index 10 gives MIN_YEAR + 10, and month index 5 gives 6.
				// mBirth then becomes 06/01/<year> when mDay is 1, and the label reads <year>-06.
				mYear = yearWheel.getCurrentItem() + AppConfig.MIN_YEAR;
				mMonth = monthWheel.getCurrentItem() + 1;
				mBirth = String.format("%02d/%02d/%d", mMonth, mDay, mYear);
				String showStr = String.format("%d-%02d", mYear, mMonth);
				mBirthTV.setText(showStr);
			}
		});

		// cancel
		final TextView cancel = (TextView) view.findViewById(R.id.cancel);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				dialog.dismiss();
			}
		});

		// Presets the wheels from the last choice; with the defaults this is index 1980 - MIN_YEAR
		// and month index 0.
		yearWheel.setCurrentItem(mYear - AppConfig.MIN_YEAR);
		monthWheel.setCurrentItem(mMonth - 1);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Gson target for the wrapped login reply; the list field matches the "list" key added in
	 * callLoginApi.
	 */
	private class LoginResp {
		private ArrayList<LoginUserInfo> list;

		public ArrayList<LoginUserInfo> getList() {
			return list;
		}

		public void setList(ArrayList<LoginUserInfo> list) {
			this.list = list;
		}

	}

	/**
	 * One entry of the login reply; Gson maps JSON keys to these fields by their exact names.
	 */
	private class LoginUserInfo {
		private int _nType;
		private int _nBodyId;
		private String _sTagId;

		public int get_nType() {
			return _nType;
		}

		public void set_nType(int _nType) {
			this._nType = _nType;
		}

		public int get_nBodyId() {
			return _nBodyId;
		}

		public void set_nBodyId(int _nBodyId) {
			this._nBodyId = _nBodyId;
		}

		public String get_sTagId() {
			return _sTagId;
		}

		public void set_sTagId(String _sTagId) {
			this._sTagId = _sTagId;
		}

	}
}
