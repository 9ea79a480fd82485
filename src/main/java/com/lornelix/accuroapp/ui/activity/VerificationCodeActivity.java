/*
 * Verifies an email account by code. On creation it takes the email, password and a request flag
 * from the launching intent and stores the email and password on mApp. When the flag is set, it
 * asks the server by PUT to send a code, and a positive integer reply becomes mApp's body id. The
 * verify button reads the code and rejects it if empty. It then POSTs the code with mApp's current
 * body id, so a body id must already be stored, either by the request step or earlier. An "ok"
 * reply opens PersonalInfoActivity and closes this screen.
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

public class VerificationCodeActivity extends AppBaseActivity {
	private static final String TAG = VerificationCodeActivity.class.getSimpleName();
	@ViewInject(id=R.id.edit_text_verify_code)
	private EditText mCodeET;
	@ViewInject(id=R.id.text_view_cancel)
	private TextView mCancelTV;
	@ViewInject(id=R.id.text_view_verify)
	private TextView mVerifyTV;
	
	private String mCode = "";
	private boolean mIsReqCode = false;
	private String mEmail = "";
	private String mPwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_verification);
		
		// A missing extra keeps the default of false, so no code is requested.
		mIsReqCode = getIntent().getBooleanExtra("is_request_code", mIsReqCode);
		// getStringExtra gives null when the extra is absent, which replaces the empty-string
		// defaults of these fields.
		mEmail = getIntent().getStringExtra("verify_email");
		mPwd = getIntent().getStringExtra("verify_password");
		mApp.setUsername(mEmail);
		mApp.setPassword(mPwd);
		initViews();
		
		// Runs after initViews, so the buttons already work while the code request is in flight.
		if (mIsReqCode) {
			callApiReqVerifiCode();
		}
	}
	
	private void initViews() {
		mCancelTV.setOnClickListener(mClickListener);
		mVerifyTV.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_view_cancel:
				finish();
				break;
			case R.id.text_view_verify:
				getValue();
				// The code is trimmed in getValue, so input of only spaces counts as empty and
				// nothing is sent.
				if (preUserRegister()) {
					callApi();
					// The dialog opens after the post is started and is closed by either callback
					// below.
					showLoadDialog();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void getValue() {
		mCode = mCodeET.getText().toString().trim();
	}
	/**
	 * 
	 * @Description: Submits the entered verification code
	 * @Title: callApi
	 * @return void
	 */
	private void callApi() {
		String userFullName = mApp.getUserFullName();
		// An empty full name falls back to the email, which then serves as the name sent with the
		// code.
		if (userFullName.equals("")) {
			userFullName = mEmail;
		}
		BaseRequest req = PostDataFactory.getVerificaReq(mApp.getBodyId(),
				mCode, mEmail, userFullName);
		PostDataFactory.httpPost(req, new IHttpCallback<String>() {

			@Override
			public void callback(String obj) {
				Intent intent;
				dismissLoadDialog();
				// A null or empty reply is treated as a failure.
				if (obj != null && !obj.equals("")) {
					// The reply is lower-cased and stripped of quotes, so only a reply of "ok" in
					// any case counts as success, for example "\"OK\"".
					String msg = obj.toLowerCase().replace("\"", "");
					if(msg.equals("ok")) {
						intent = new Intent(VerificationCodeActivity.this, PersonalInfoActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Any reply other than "ok" is shown to the user as it is, lower-cased and
						// with quotes removed.
						showToast(msg);
					}
				} else {
					showToast("Verification code failed!");
				}
			}

			@Override
			public void error(int errno, String strerror) {
				dismissLoadDialog();
				showToast("Verification code failed!");
			}
		}, String.class);
	}
	
	/**
	 * 请求邮箱验证码
	 * @Title: callApiReqVerifiCode
	 */
	private void callApiReqVerifiCode() {
		BaseRequest putReq = PostDataFactory.getRequestEmailCodeReq(mEmail, mPwd);
		PostDataFactory.httpPut(putReq, new IHttpCallback<String>() {

			@Override
			public void callback(String obj) {
				dismissLoadDialog();
				boolean isSuccess = false;
				if (obj != null && !obj.equals("")) {
					try {
						// A reply of "42" stores body id 42. A reply of "0", "-1" or text that
						// throws is caught and leaves isSuccess false, which shows the failure
						// toast.
						int bodyId = Util.parseIntByString(obj);
						if (bodyId > 0) {
							mApp.setBodyId(bodyId);
							isSuccess = true;
						}
					} catch (Exception e) {
						
					}
				}
				if (!isSuccess) {
					showToast("Request verification code failed!");
				}
			}

			@Override
			public void error(int errno, String strerror) {
				dismissLoadDialog();
				showToast("Request verification code failed!");
			}
		}, String.class);
		// The loading dialog is shown after the PUT is issued and is dismissed in both callbacks.
		showLoadDialog();
	}
	
	/**
	 * Returns false and shows a prompt when the trimmed code is empty; otherwise returns true.
	 */
	private boolean preUserRegister(){
		boolean ret = true;
		if(mCode.equals("")){
			showToast("Please input verification code");
			ret = false;
		}		
		return ret;
	}
	
}
