/*
 * Application subclass that keeps one process-wide instance reachable through a static accessor,
 * opens the app's local database, and stores the signed-in user's identity and latest health
 * readings as SharedPreferences entries, with one getter and setter pair per key. Other code, such
 * as AppConfig, reads settings through getAccuroApp(), which stays null until onCreate has run.
 * userLogout ties the parts together: it passes default profile and goal beans to
 * savePrefernceObject, resets the identity and reading keys to the defaults their getters use, and
 * calls deleteByWhere for the five measurement bean types. The server id, weight unit and heart
 * device id keys are left as they are.
 */
package com.lornelix.accuroapp;

import android.content.SharedPreferences;

import com.lornelix.accuroapp.bean.AppUserBean;
import com.lornelix.accuroapp.bean.BloodValueBean;
import com.lornelix.accuroapp.bean.FatValueBean;
import com.lornelix.accuroapp.bean.HeartItemBean;
import com.lornelix.accuroapp.bean.HeartValue;
import com.lornelix.accuroapp.bean.UserGoalInfo;
import com.lornelix.accuroapp.bean.WeightValueBean;
import com.lornelix.android.app.LornelixApp;
import com.lornelix.expand.http.AsyncHttpAdapter;
import com.lornelix.expand.http.NetworkDelegate;

import net.tsz.afinal.SyncFinalDb;

public class AccuroApp extends LornelixApp {
	
	/**
	 * Static singleton set in onCreate, so callers must cope with null before then, as
	 * AppConfig.getAppServerId does.
	 */
	private static AccuroApp gApp = null;
	
	public static AccuroApp getAccuroApp() {
		return gApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Turns on logging in the HTTP adapter before any request is sent.
		AsyncHttpAdapter.setLoggerEnable(true); 
		// Assigned after super.onCreate, so code running inside the parent's onCreate still gets
		// null from getAccuroApp().
		gApp = this;
		
		// 90 * 1000 gives 90000, the timeout handed to the shared network delegate for later
		// requests.
		NetworkDelegate.getInstance().setTimeout(90 * 1000);
	}

	@Override
	protected SyncFinalDb onFinalDbCreate() {
		
		// The file name decides which database file is opened; with a different name the app would
		// open a different file and would no longer read the records in this one.
		SyncFinalDb finalDb = SyncFinalDb.create(this, "accuro_17.db", false, 1, null);
		
		return finalDb;
	}
	
	@Override
	public void userLogout() {
		
		// The parent's logout runs first, before the local profile, preference keys and tables are
		// reset.
		super.userLogout();
		
		// A freshly built bean holds only its field defaults, and it is passed to
		// savePrefernceObject in place of the signed-in user's profile.
		AppUserBean userInfo = new AppUserBean();
		savePrefernceObject(userInfo);
		
		UserGoalInfo userGoal = new UserGoalInfo();
		savePrefernceObject(userGoal);
		
		// -1 matches the default that getBodyId returns when the key is absent, so callers see the
		// same value after logout as on a fresh install.
		setBodyId(-1);
		setUserFullName("");
		setUserTagId("");
		
		// Readings go back to 0, the same defaults their getters fall back to.
		setHeartCurrValue(0);
		setHeartAvgValue(0);
		setHeartMaxValue(0);
		setBloodHighValue(0);
		setBloodLowValue(0);
		setWgtKgValue(0.0);
		setFatValue(0.0);
		setWaterValue(0.0);
		
		// Each of the five bean types that hold per-user measurement history is passed to
		// deleteByWhere, after the preference values have been reset.
		mDb.deleteByWhere(HeartItemBean.class, "");
		mDb.deleteByWhere(HeartValue.class, "");
		mDb.deleteByWhere(BloodValueBean.class, "");
		mDb.deleteByWhere(WeightValueBean.class, "");
		mDb.deleteByWhere(FatValueBean.class, "");
	}
	
	
	/**
	 * Body ID:
	 */
	public int getBodyId() {

		// Falls back to -1 when no body id has been stored.
		int bodyId = mSharedPreferences.getInt("body_id", -1);
		
		return bodyId;
	}
	
	public void setBodyId(int bodyId) {

		// commit() writes synchronously, so a get right after this setter sees the new value;
		// every setter below follows the same edit, put, commit pattern.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("body_id", bodyId);
        editor.commit();
	}	
	
	
	/**
	 * Server ID:
	 * 0 or 1, selects the server host and port in AppConfig.
	 */
	public int getServerId() {
		
		// Defaults to 0, the primary server in AppConfig; a stored value other than 0 or 1 also
		// ends up on AppConfig's default host and port.
		int serverId = mSharedPreferences.getInt("app_server_id", 0);
		
		return serverId;
	}

	
	public void setServerId(int serverId) {
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("app_server_id", serverId);
        editor.commit();
	}
	
	
	/**
	 * Heart device ID:
	 */
	public String getHeartDeviceId() {

		// Empty string when no heart device has been saved; userLogout does not clear this key.
		String devId = mSharedPreferences.getString("heart_device_id", ""); 
	    
		return devId;
	}

	
	public void setHeartDeviceId(String devId) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("heart_device_id", devId);
        editor.commit();
	}	
	
	/**
	 * User ID:
	 */
	public String getUserTagId() {

		String userTagId = mSharedPreferences.getString("user_tag_id", ""); 
	    
		return userTagId;
	}

	
	public void setUserTagId(String tagId) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_tag_id", tagId);
        editor.commit();
	}	

	/**
	 * User Name:
	 */
	public String getUserFullName() {
		
		String fullName = mSharedPreferences.getString("user_full_name", ""); 
		
		return fullName;
	}

	
	public void setUserFullName(String strFullName) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_full_name", strFullName);
        editor.commit();
	}

	/**
	 * Heart Current:
	 */
	public int getHeartCurrValue() {
		
		int heartValue = mSharedPreferences.getInt("heart_curr_value", 0); 
		
		return heartValue;
	}

	
	public void setHeartCurrValue(int value) {
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("heart_curr_value", value);
        editor.commit();
	}

	/**
	 * Avg Heart:
	 */
	public int getHeartAvgValue() {

		int avgHeartValue = mSharedPreferences.getInt("heart_avg_value", 0); 
	    
		return avgHeartValue;
	}

	
	public void setHeartAvgValue(int value) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("heart_avg_value", value);
        editor.commit();
	}

	/**
	 * Heart Max:
	 */
	public int getHeartMaxValue() {
		
		int heartValue = mSharedPreferences.getInt("heart_max_value", 0); 
		
		return heartValue;
	}

	
	public void setHeartMaxValue(int value) {
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("heart_max_value", value);
        editor.commit();
	}

	
	/**
	 * Blood Pressure High:
	 */
	public int getBloodHighValue() {

		int highBloodValue = mSharedPreferences.getInt("blood_high_value", 0); 
	    
		return highBloodValue;
	}

	
	public void setBloodHighValue(int value) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("blood_high_value", value);
        editor.commit();
	}

	/**
	 * Blood Pressure Low:
	 */
	public int getBloodLowValue() {

		int lowBloodValue = mSharedPreferences.getInt("blood_low_value", 0); 
	    
		return lowBloodValue;
	}

	
	public void setBloodLowValue(int value) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("blood_low_value", value);
        editor.commit();
	}
	
	/**
	 * Weight Kg:
	 */
	public double getWgtKgValue() {

		// The value is stored as a float, so it is narrowed on save: 70.1 is written as the
		// nearest float and reads back as about 70.09999847.
		double fValue = mSharedPreferences.getFloat("weight_kg_value", 0); 
	    
		return fValue;
	}

	
	public void setWgtKgValue(double fValue) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The cast is needed because SharedPreferences has no double type, so precision beyond a
        // float is lost.
        editor.putFloat("weight_kg_value", (float)fValue);
        editor.commit();
	}

	/**
	 * Weight Unit:
	 */
	public int getWgtUnit() {

		// Defaults to 2 when unset, unlike the unit fields in AppUserBean and WeightValueBean,
		// which default to 1.
		int nValue = mSharedPreferences.getInt("weight_unit_value", 2); 
	    
		return nValue;
	}

	
	public void setWgtUnit(int nValue) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("weight_unit_value", nValue);
        editor.commit();
	}

	
	/**
	 * Body Fat:
	 */
	public double getFatValue() {

		// Uses the same float storage as weight; returns 0 when unset or after logout.
		double fValue = mSharedPreferences.getFloat("fat_value", 0); 
	    
		return fValue;
	}

	
	public void setFatValue(double fValue) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat("fat_value", (float)fValue);
        editor.commit();
	}

	
	/**
	 * Body Water:
	 */
	public double getWaterValue() {

		// Float-backed like fat and weight; userLogout writes 0.0 here.
		double fValue = mSharedPreferences.getFloat("water_value", 0); 
	    
		return fValue;
	}

	
	public void setWaterValue(double fValue) {

		SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat("water_value", (float)fValue);
        editor.commit();
	}
	
}
