/*
 * Base screen for the app's activities. On creation it caches the application object and loads the
 * stored user profile and goal. It reports each resume and pause to the analytics agent.
 * Subclasses can call initTitleMenuBtn so the menu view opens the user info screen.
 */
package com.lornelix.accuroapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lornelix.accuroapp.AccuroApp;
import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.android.ui.SmartBaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AppBaseActivity extends SmartBaseActivity {
	protected AccuroApp mApp;
	protected AppUserBean mAppUserInfo;
	protected UserGoalInfo mUserGoal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (AccuroApp) getApplication();
		refreshUserInfo();
	}

	/**
	 * Reloads both objects from preferences and can be called again later. An empty object
	 * replaces any missing one, so after this call neither field is null.
	 */
	protected void refreshUserInfo() {
		mAppUserInfo = mApp
				.getPreferncesObject(AppUserBean.class);
		if (mAppUserInfo == null) {
			mAppUserInfo = new AppUserBean();
		}

		mUserGoal = mApp
				.getPreferncesObject(UserGoalInfo.class);
		if (mUserGoal == null) {
			mUserGoal = new UserGoalInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is paired with the pause report below, so the agent can measure time spent
		// on the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * init title menu button view for display user info.
	 */
	protected void initTitleMenuBtn() {
		View menuView = findViewById(R.id.menu_view);
		if (menuView != null) {
			menuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(AppBaseActivity.this,
							UserInfoAct.class);
					startActivity(intent);
				}
			});
		}
	}
}
