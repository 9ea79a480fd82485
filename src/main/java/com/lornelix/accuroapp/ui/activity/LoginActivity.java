/*
 * Login screen that checks the typed email and password, saves them as remembered credentials,
 * calls the login endpoint with a GET and, from its JSON reply, opens MainActivity or
 * VerificationCodeActivity or shows a failure toast. It also switches mApp between server id 0 and
 * 1 and runs a forgot-password dialog that sends a PUT and reads its plain-text reply. One click
 * listener routes every button by view id. getValue must run before any validation or request,
 * because both read mUsername and mPwd. Each request shows the load dialog after it is sent, and
 * both of its callbacks dismiss it.
 */
package com.lornelix.accuroapp.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.http.PostDataFactory;
import com.lornelix.accuroapp.http.UrlFactory;
import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends AppBaseActivity{

	private static final String TAG = LoginActivity.class.getSimpleName();
	
	@ViewInject(id = R.id.text_view_cancel)
	private TextView mCancelTV;
	
	@ViewInject(id = R.id.forget_text_view)
	private TextView mForgetTV;
	
	@ViewInject(id = R.id.edit_text_user_name)
	private EditText mUsernameET;
	
	@ViewInject(id = R.id.edit_text_password)
	private EditText mPwdET;
	
	@ViewInject(id = R.id.text_view_login)
	private TextView mLoginTV;
	
	@ViewInject(id = R.id.textview_register_user)
	private TextView mRegisterTV;

	@ViewInject(id = R.id.text_view_status)
	private TextView mStatusTV;
	
	@ViewInject(id = R.id.usa_text_view)
	private TextView mUsaTV;
	
	@ViewInject(id = R.id.china_text_view)
	private TextView mChinaTV;
	
	private String mPwd = "";
	private String mUsername = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// When the extra is absent this defaults to true, so a plain launch calls
		// mApp.persistentActivity for this class.
		boolean isCloseOther = getIntent().getBooleanExtra("is_close_other", true);
		
		initViews();
		
		if(isCloseOther) {
			mApp.persistentActivity(LoginActivity.class);
		}
		
		// The stored values are written in the login click path before the request is sent, so a
		// failed attempt is still prefilled next time.
		if(mSmartApp.isRememberUser()) {
			mUsernameET.setText(mSmartApp.getUsername());
			mPwdET.setText(mSmartApp.getPassword());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the highlighted server is repainted when the user returns from
		// another screen.
		updateServerBtn();
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.forget_text_view:
				getValue();
				// Forgot-password checks only the email field; an empty password is accepted here.
				if(!Util.isEmail(mUsername)) {
					showToast("Please input valid email");
				}else {
					showForgetPwddialog();
				}
				break;

			case R.id.text_view_cancel:
				finish();
				break;
				
			case R.id.usa_text_view:
				// Setting the id and repainting right away keeps the highlight in step with mApp.
				mApp.setServerId(0);
				updateServerBtn();
				break;
				
			case R.id.china_text_view:
				mApp.setServerId(1);
				updateServerBtn();
				break;
				
			case R.id.text_view_login:
				getValue();
				if(preUserRegister()) {
					// Credentials and the remember flag are saved before the request, whatever the
					// request's outcome.
					mSmartApp.setUsername(mUsername);
					mSmartApp.setPassword(mPwd);
					mSmartApp.setRememberUser(true);
					
					callLoginApi();
				}
				
				break;
				
			// Opens RegisterActivity and finishes this screen; control then falls into default,
			// which does nothing more.
			case R.id.textview_register_user:
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Gives the pressed background to exactly one of the two server buttons, based on mApp's
	 * stored id.
	 */
	private void updateServerBtn() {
		int serverId = mApp.getServerId();
		
		// server id 0 is the US server, anything else the China server
		if(serverId == 0) {
			mUsaTV.setBackgroundResource(R.drawable.blue_left_press_bg);
			mChinaTV.setBackgroundResource(R.drawable.blue_left_normal_bg);
		}else {
			mUsaTV.setBackgroundResource(R.drawable.blue_left_normal_bg);
			mChinaTV.setBackgroundResource(R.drawable.blue_left_press_bg);
		}
	}
	private void initViews() {
		mCancelTV.setOnClickListener(mClickListener);
		
		mLoginTV.setOnClickListener(mClickListener);
		
		mRegisterTV.setOnClickListener(mClickListener);
		
		mForgetTV.setOnClickListener(mClickListener);
		
		mUsaTV.setOnClickListener(mClickListener);
		
		mChinaTV.setOnClickListener(mClickListener);
	}
	
	private void getValue() {
		mPwd = mPwdET.getText().toString().trim();
		mUsername = mUsernameET.getText().toString().trim();
	}
	
	/**
	 * Returns true only for a valid email and a non-empty password; the email is checked first, so
	 * at most one toast appears.
	 */
	private boolean preUserRegister() {
		boolean result = false;
		if(!Util.isEmail(mUsername)) {
			showToast("Please input valid email");
		}else if(mPwd.equals("")) {
			showToast("Please input password");
		}else {
			result = true;
		}
		
		return result;
	}
	
	private void callLoginApi() {
		String pwdParam = "";
		
		try {
			// Encodes the password for the query string, e.g. "a b&c" becomes "a+b%26c"; if
			// encoding throws, pwdParam stays empty.
			pwdParam = URLEncoder.encode(mPwd, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Only the password is URL-encoded; the username goes into the path as typed.
		String url = UrlFactory.getPrefix() + "Mob/GetMobLoginInfo/" + mUsername + "?sPswd=" + pwdParam;
		NetworkDelegate.getInstance().get(url, new IHttpCallback<String>() {
			
			@Override
			public void error(int statusCode, String message) {
				dismissLoadDialog();
				
				showToast("User login failed!");
			}
			
			@Override
			public void callback(String data) {
				dismissLoadDialog();
				
				// A null or empty reply dismisses the dialog and shows no toast.
				if(data != null && !data.equals("")) {
					// The reply is a bare JSON array; wrapping it, e.g. [{"_nType":10,...}] into
					// {"list":[...]}, lets Gson fill LoginResp.list.
					String result = "{\"list\":"+data+"}";
					
					LoginResp resp = new Gson().fromJson(result, LoginResp.class);
					
					boolean isSucees = false;
					if(resp != null) {
						// The first entry with the body-id type and a positive body id decides the
						// outcome; the break after it ignores later entries.
						for(LoginUserInfo tmp : resp.getList()) {
							
							if(tmp.get_nType() == LoginUserInfo.INFO_TYPE_BODY_ID
									&& tmp.get_nBodyId() > 0) {
								
								// A tag of "-1" sends the user to verification with a code request
								// and returns early, so no toast is shown.
								if(tmp.get_sTagId().equals("-1")) {
									Intent intent = new Intent(LoginActivity.this, VerificationCodeActivity.class);
									intent.putExtra("is_request_code", true);
									intent.putExtra("verify_email", mUsername);
									intent.putExtra("verify_password", mPwd);
									startActivity(intent);
									
									finish();
									return;
								}else {
									mSmartApp.setLogin(true);
									
									mApp.setBodyId(tmp.get_nBodyId());
									
									mApp.setUserTagId(tmp.get_sTagId());
									
									isSucees = true;
								}
								
								break;
							}
						}
					}
					
					// isSucees stays false when no entry matched, which covers an empty list.
					if(isSucees) {
						showToast("User login success!");
						
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						showToast("User login failed!");
					}
				}
			}
		}, String.class);
		
		// The dialog is shown after the request is queued; both callbacks above dismiss it.
		showLoadDialog();
	}
	
	/**
	 * The dialog is kept in the button's tag so the listener can dismiss it without a field.
	 */
	private void setDialogCancleBtn(AlertDialog diglog, View layoutView) {
		TextView rightBtn = (TextView)layoutView.findViewById(R.id.dialog_right_btn);
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View button) {
				AlertDialog diglog = (AlertDialog)button.getTag();
				diglog.dismiss();
			}
		});
	}
	
	/**
	 * The confirm button dismisses the dialog, then requests a reset for the mUsername that was
	 * read when the link was clicked.
	 */
	protected void showForgetPwddialog() {        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);     
        View layoutView = getLayoutInflater().inflate(R.layout.forget_pwd_dialog, null);     
        
        AlertDialog diglog = builder.create();
        setDialogCancleBtn(diglog, layoutView);
        TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
        leftBtn.setTag(diglog);
        leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View button) {
				AlertDialog diglog = (AlertDialog)button.getTag();
				diglog.dismiss();
				
				callApiForgetPwd();
			}
		});
        
        // Zero spacing lets the inflated layout fill the dialog body.
        diglog.setView(layoutView, 0, 0, 0, 0);     
        diglog.show();
    } 
	
	private void callApiForgetPwd() {
		// Clears an earlier success message before the new request.
		mStatusTV.setText("");
		BaseRequest req = PostDataFactory.getForgetPwdReq(mUsername);
		PostDataFactory.httpPut(req, new IHttpCallback<String>() {
			
			@Override
			public void error(int errorCode, String msg) {
				dismissLoadDialog();
			}
			
			@Override
			public void callback(String data) {
				dismissLoadDialog();
				
				if(data == null || data.equals("")) {
					
					showToast("The account is not registered");
					
				} else {
					// Normalizes the reply, e.g. "\"OK\"" becomes ok, so the checks below ignore
					// case and quotes.
					data = data.toLowerCase().replace("\"", "");
					if(data.contains("ok")) {
						
						mStatusTV.setText("Password has sent to your email box");
						
						showToast("Password has sent to your email box");
					} else if(data.contains("actcode")){
						// Drops the first seven characters, the length of "actcode", so
						// "actcode123" yields 123 as the body id.
						int id = Util.parseIntByString(data.substring(7));
						
						mApp.setBodyId(id);
						
						Intent intent = new Intent(LoginActivity.this, VerificationCodeActivity.class);
						intent.putExtra("is_request_code", false);
						intent.putExtra("verify_email", mUsername);
						intent.putExtra("verify_password", mPwd);
						// Unlike the login path, this screen is not finished and stays on the back
						// stack.
						startActivity(intent);
					} else {
						showToast("The account is not registered");
					}
				}
				
			}
		}, String.class);
		
		showLoadDialog();
	}
	
	/**
	 * Gson target for the wrapped login reply; list holds the array entries.
	 */
	private class LoginResp {
		@SuppressWarnings("unused")
		private ArrayList<LoginUserInfo> list;

		public ArrayList<LoginUserInfo> getList() {
			return list;
		}

		public void setList(ArrayList<LoginUserInfo> list) {
			this.list = list;
		} 
	}
	
	/**
	 * One login reply entry; Gson fills the fields from JSON keys of the same names, and only
	 * entries whose type equals INFO_TYPE_BODY_ID are considered.
	 */
	private class LoginUserInfo {
		@SuppressWarnings("unused")
		private int _nType;
		@SuppressWarnings("unused")
		private int _nBodyId;
		@SuppressWarnings("unused")
		private String _sTagId;//if this is "-1", jump to verification code activity; otherwise, jump to home page
		
		public static final int INFO_TYPE_BODY_ID = 10;

		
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
