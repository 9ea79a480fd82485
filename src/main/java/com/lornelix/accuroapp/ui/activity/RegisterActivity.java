/*
 * Collects an email, a password with its confirmation, and a first and last name, checks them and
 * posts a registration request. A reply of the form text:number with no "sorry" in it gives the
 * new body id. That id is stored on the app object with the full name, and then
 * VerificationCodeActivity opens with the email and password. Two buttons pick server 0 or 1 on
 * the app object, and their backgrounds are refreshed on every resume and click. The other buttons
 * close the screen or open LoginActivity.
 */
package com.lornelix.accuroapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.Util;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * register
 */
public class RegisterActivity extends AppBaseActivity {

	private static final String TAG = RegisterActivity.class.getSimpleName();

	@ViewInject(id = R.id.text_view_cancel)
	private TextView mCancelTV;

	@ViewInject(id = R.id.text_view_save)
	private TextView mSaveTV;

	@ViewInject(id = R.id.edit_text_user_name)
	private EditText mUsernameET;

	@ViewInject(id = R.id.edit_text_password)
	private EditText mPwdET;

	@ViewInject(id = R.id.edit_text_confirm_pwd)
	private EditText mConPwdET;

	@ViewInject(id = R.id.edit_text_first_name)
	private EditText mFirstNameET;

	@ViewInject(id = R.id.edit_text_last_name)
	private EditText mLastNameET;

	@ViewInject(id = R.id.usa_text_view)
	private TextView mUsaTV;

	@ViewInject(id = R.id.china_text_view)
	private TextView mChinaTV;

	@ViewInject(id = R.id.login_text_view)
	private TextView mLoginTV;

	private String mUsername = "";

	private String mPwd = "";

	private String mConPwd = "";

	private String mFirstName = "";

	private String mLastName = "";

	/** on create */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume makes the buttons match the app's current server id after returning
		// from another screen.
		updateServerBtn();
	}

	private void updateServerBtn() {
		int serverId = mApp.getServerId();
		// Server id 0 highlights the USA button; any other value highlights the China button.
		if (serverId == 0) {
			mUsaTV.setBackgroundResource(R.drawable.blue_left_press_bg);
			mChinaTV.setBackgroundResource(R.drawable.blue_left_normal_bg);
		} else {
			mUsaTV.setBackgroundResource(R.drawable.blue_left_normal_bg);
			mChinaTV.setBackgroundResource(R.drawable.blue_left_press_bg);
		}
	}

	private void initViews() {

		mCancelTV.setOnClickListener(mClickListener);

		mSaveTV.setOnClickListener(mClickListener);

		mLoginTV.setOnClickListener(mClickListener);

		mUsaTV.setOnClickListener(mClickListener);

		mChinaTV.setOnClickListener(mClickListener);

	}

	private void getValue() {
		// Reads trimmed inputs into fields that preUserRegister and callRegisterApi use, so this
		// must run first. Passwords are trimmed too, so surrounding spaces are never part of them.
		mUsername = mUsernameET.getText().toString().trim();
		mPwd = mPwdET.getText().toString().trim();
		mConPwd = mConPwdET.getText().toString().trim();
		mFirstName = mFirstNameET.getText().toString().trim();
		mLastName = mLastNameET.getText().toString().trim();
	}

	/**
	 * pre user register
	 */
	private boolean preUserRegister() {

		// Checks run in order and only the first failure is shown. The match test comes last, so
		// blank fields are reported before a mismatch.
		boolean valid = false;

		if (!Util.isEmail(mUsername)) {

			showToast("Please input valid email");
		} else if (mPwd.equals("")) {

			showToast("Please input password");
		} else if (mConPwd.equals("")) {

			showToast("Please input confirm password");
		} else if (mFirstName.equals("")) {

			showToast("Please input first name");
		} else if (mLastName.equals("")) {

			showToast("Please input last name");
		} else if (!mPwd.equals(mConPwd)) {
			showToast("Password must be the same");
		} else {

			valid = true;
		}

		return valid;
	}

	/**
	 * call register api
	 */
	private void callRegisterApi() {

		BaseRequest req = PostDataFactory.getRegisterReqParam(mUsername,
				mPwd, mFirstName, mLastName);

		PostDataFactory.httpPost(req, new IHttpCallback<String>() {

			@Override
			public void callback(String result) {

				dismissLoadDialog();

				if (result != null && !result.equals("")) {

					// For example, a reply of "Ok:123" becomes ok:123, splits into two parts and
					// yields body id 123. Replies with more or fewer colons, or containing sorry,
					// are shown as a toast unchanged.
					String tmpStr = result.toLowerCase().replace("\"", "");
					String[] strs = tmpStr.split(":");
					if (strs != null && strs.length == 2
							&& !tmpStr.contains("sorry")) {

						int bodyId = Integer.parseInt(strs[1]);

						registerSuccess(bodyId);
					} else {

						showToast(result);
					}

				} else {

					showToast("User register failed!");
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {

				showToast("User register failed!");
				dismissLoadDialog();
			}
		}, String.class);
	}

	/**
	 * register success to do something
	 */
	private void registerSuccess(final int bodyId) {

		showToast("User register success!");

		// Stores the new id and display name on the app object, then opens verification with
		// is_request_code false. This screen is not finished, so it stays behind the new one.
		mApp.setBodyId(bodyId);

		mApp.setUserFullName(mFirstName + " " + mLastName);

		// first to go to verification activity

		Intent intent = new Intent(this, VerificationCodeActivity.class);
		intent.putExtra("is_request_code", false);
		intent.putExtra("verify_email", mUsername);
		intent.putExtra("verify_password", mPwd);
		startActivity(intent);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {

			switch (view.getId()) {
				case R.id.usa_text_view:
					mApp.setServerId(0);
					updateServerBtn();
					break;
				case R.id.china_text_view:
					mApp.setServerId(1);
					updateServerBtn();
					break;
				case R.id.text_view_cancel:
					finish();
					break;

				case R.id.text_view_save:

					getValue();

					if (preUserRegister()) {

						callRegisterApi();

						showLoadDialog();
					}
					break;
				case R.id.login_text_view:
					// Opens login with is_close_other false; this screen stays open beneath it.
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					intent.putExtra("is_close_other", false);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
}
