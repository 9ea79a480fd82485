/*
 * Builds the request objects for account, profile, heart-rate, blood-pressure, weight and body-fat
 * calls, and sends them. Each builder creates a BaseRequest for an endpoint from UrlFactory,
 * sometimes with the body id added to the path or query string. It then fills one parameter
 * object, attaches it with setParam and returns the request without touching the network. A caller
 * passes the result to httpPost or httpPut, which wraps the parameter object in a GsonEntity and
 * hands it to the NetworkDelegate singleton. The only field is a constant, so builders and senders
 * can be called in any order.
 */
package com.lornelix.accuroapp.http;

import com.lornelix.accuroapp.http.request.BaseRequest;
import com.lornelix.accuroapp.http.request.BindingWifiScaleReqParam;
import com.lornelix.accuroapp.http.request.BloodDownloadReqParam;
import com.lornelix.accuroapp.http.request.BloodPreUploadReqParam;
import com.lornelix.accuroapp.http.request.BloodUploadReqParam;
import com.lornelix.accuroapp.http.request.ChangeHeartActClassParam;
import com.lornelix.accuroapp.http.request.DeleteHeartItemParam;
import com.lornelix.accuroapp.http.request.DownlaodWgtReqParam;
import com.lornelix.accuroapp.http.request.FatUploadReqParam;
import com.lornelix.accuroapp.http.request.ForgetPasswrodParam;
import com.lornelix.accuroapp.http.request.HeartCalsStaticReqParam;
import com.lornelix.accuroapp.http.request.HeartEndTimeReqParam;
import com.lornelix.accuroapp.http.request.HeartGetItemIdReqParam;
import com.lornelix.accuroapp.http.request.HeartStartTimeReqParam;
import com.lornelix.accuroapp.http.request.HeartValueDownloadReqParam;
import com.lornelix.accuroapp.http.request.HeartValueUploadReqParam;
import com.lornelix.accuroapp.http.request.LoginReqParam;
import com.lornelix.accuroapp.http.request.RegiPersonInfoReqParam;
import com.lornelix.accuroapp.http.request.RegisterReqParam;
import com.lornelix.accuroapp.http.request.ReqVerifyEmailCodeParam;
import com.lornelix.accuroapp.http.request.SetUserGoalInfoParam;
import com.lornelix.accuroapp.http.request.UpdateUserBaseInfoIntParam;
import com.lornelix.accuroapp.http.request.UpdateUserBaseInfoParam;
import com.lornelix.accuroapp.http.request.UpdateUserNameParam;
import com.lornelix.accuroapp.http.request.VerificaReqParam;
import com.lornelix.accuroapp.http.request.WeightUploadReqParam;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.expand.http.NetworkDelegate;

public class PostDataFactory {
	
	/**
	 * Content type passed with every httpPost and httpPut call, so every request body goes out
	 * under this one type.
	 */
	private static final String CONTENT_TYPE = "application/json";
	
	/**
	 * Registration request: the body id is the fixed value -3, not a caller-supplied id, and the
	 * other four fields are copied unchanged.
	 */
	public static BaseRequest getRegisterReqParam(
												String email,
												String password,
												String firstName,
												String lastName){
		BaseRequest request = new BaseRequest(UrlFactory.getUserRegisterUrl());
		RegisterReqParam param = new RegisterReqParam();
		param.setEmail(email);
		param.setPassword(password);
		param.setFirstName(firstName);
		param.setLastName(lastName);
		param.setBodyId(-3);
		request.setParam(param);
		return request;
	}
	
	public static BaseRequest getLoginReqParam(String email, String password){
		BaseRequest request = new BaseRequest(UrlFactory.getUserLoginUrl());
		LoginReqParam param = new LoginReqParam();
		param.setEmail(email);
		param.setPassword(password);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The caller's full name is stored in the parameter's userName field, and the body id is
	 * passed through as given.
	 */
	public static BaseRequest getVerificaReq(int bodyId, String actCode,
						String email, String userFullName){
		BaseRequest request = new BaseRequest(UrlFactory.VERIFIC_CODE_URL());
		VerificaReqParam param = new VerificaReqParam();
		param.setBodyId(bodyId);
		param.setActCode(actCode);
		param.setEmail(email);
		param.setUserName(userFullName);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The URL is the prefix followed by the literal path "Host/0", and the body id is fixed at 0,
	 * so the email is the only caller-supplied value.
	 */
	public static BaseRequest getForgetPwdReq(String email){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Host/0");
		ForgetPasswrodParam param = new ForgetPasswrodParam();
		param.setBodyId(0);
		param.setEmail(email);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Uses the literal path "User/-9" after the prefix, and no body id is set on the parameter,
	 * only the email and password.
	 */
	public static BaseRequest getRequestEmailCodeReq(String email, String pwd){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"User/-9");
		ReqVerifyEmailCodeParam param = new ReqVerifyEmailCodeParam();
		
		param.setEmail(email);
		param.setPassword(pwd);
		request.setParam(param);
		
		return request;
	}
	
	/**
	 * Posts to the same URL as getVerificaReq but with a person-info parameter; the argument
	 * bodyBithDay is written through setBodyBirthDay.
	 */
	public static BaseRequest getRegiPersonReq(int bodyId, 
										int gender, String bodyHgt, 
										String bodyWgt, int wgtUnit, int hgtUnit,
										String bodyBithDay, int fitLvl){
		BaseRequest request = new BaseRequest(UrlFactory.VERIFIC_CODE_URL());
		RegiPersonInfoReqParam param = new RegiPersonInfoReqParam();
		param.setBodyId(bodyId);
		param.setBodyBirthDay(bodyBithDay);
		param.setBodyHgt(bodyHgt);
		param.setBodyWgt(bodyWgt);
		param.setFitLvl(fitLvl);
		param.setGender(gender);
		param.setHgtUnit(hgtUnit);
		param.setWgtUnit(wgtUnit);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Both names are joined with one space into the goal value and regDate, so "Ann" and "Lee"
	 * give "Ann Lee" whichever branch runs. isFirstName only switches the unit type and type index
	 * between 1 and 2.
	 */
	public static BaseRequest updateUserNameReq(int bodyId,String firstName, 
													String lastName, boolean isFirstName){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserNameParam param = new UpdateUserNameParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(1);
		if(isFirstName){
			param.setM_nUnitType(1);
			param.setM_nTypeIdx(1);
			
		}else{
			param.setM_nUnitType(2);
			param.setM_nTypeIdx(2);
		}
		param.setM_fGoalVal(firstName+" "+lastName);
		param.setRegDate(firstName+" "+lastName);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The profile-field updates from here down to updateUserGenderReq share one shape: path "Mob/"
	 * plus the body id, goal id 0, a per-field code in both unit type and type index, and the
	 * value copied into both goal value and regDate. Birthday uses code 5 and the string-valued
	 * parameter class.
	 */
	public static BaseRequest updateUserBirthdayReq(int bodyId,String birthday){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserNameParam param = new UpdateUserNameParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(1);
		param.setM_nUnitType(5);
		param.setM_nTypeIdx(5);
		param.setM_fGoalVal(birthday);
		param.setRegDate(birthday);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Double-valued variant using code 7; unlike the string and int variants, the caller's unit
	 * becomes the value unit instead of the fixed 1.
	 */
	public static BaseRequest updateUserStartWeightReq(int bodyId, double wgt, int wgtUnit){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserBaseInfoParam param = new UpdateUserBaseInfoParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(wgtUnit);
		param.setM_nUnitType(7);
		param.setM_nTypeIdx(7);
		param.setM_fGoalVal(wgt);
		param.setRegDate(wgt);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Height uses code 8, with the caller's height unit as the value unit.
	 */
	public static BaseRequest updateUserHeightReq(int bodyId, double hgt, int hgtUnit){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserBaseInfoParam param = new UpdateUserBaseInfoParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(hgtUnit);
		param.setM_nUnitType(8);
		param.setM_nTypeIdx(8);
		param.setM_fGoalVal(hgt);
		param.setRegDate(hgt);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Chest (code 23) and waist (code 24) take their value unit from an argument named hgtUnit.
	 */
	public static BaseRequest updateUserChestReq(int bodyId, double chest, int hgtUnit){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserBaseInfoParam param = new UpdateUserBaseInfoParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(hgtUnit);
		param.setM_nUnitType(23);
		param.setM_nTypeIdx(23);
		param.setM_fGoalVal(chest);
		param.setRegDate(chest);
		request.setParam(param);
		return request;
	}
	
	public static BaseRequest updateUserWaistReq(int bodyId, double waist, int hgtUnit){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserBaseInfoParam param = new UpdateUserBaseInfoParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(hgtUnit);
		param.setM_nUnitType(24);
		param.setM_nTypeIdx(24);
		param.setM_fGoalVal(waist);
		param.setRegDate(waist);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Int-valued variant with the value unit fixed to 1; run class uses code 9 and gender, below,
	 * uses code 6.
	 */
	public static BaseRequest updateUserRunClassReq(int bodyId, int runClass){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserBaseInfoIntParam param = new UpdateUserBaseInfoIntParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(1);
		param.setM_nUnitType(9);
		param.setM_nTypeIdx(9);
		param.setM_fGoalVal(runClass);
		param.setRegDate(runClass);
		request.setParam(param);
		return request;
	}
	
	public static BaseRequest updateUserGenderReq(int bodyId, int gender){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		UpdateUserBaseInfoIntParam param = new UpdateUserBaseInfoIntParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(0);
		param.setM_nValUnit(1);
		param.setM_nUnitType(6);
		param.setM_nTypeIdx(6);
		param.setM_fGoalVal(gender);
		param.setRegDate(gender);
		request.setParam(param);
		return request;
	}
	
	/**
	 * General goal setter on the same "Mob/" path. Unlike the field updates, the caller supplies
	 * goal id, unit and type, and neither type index nor regDate is set.
	 */
	public static BaseRequest setUserGoalInfo(int bodyId, int goalId,
			double value, int unit, int type){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"Mob/"+bodyId);
		SetUserGoalInfoParam param = new SetUserGoalInfoParam();
		param.setBodyId(bodyId);
		param.setM_nGoalId(goalId);
		param.setM_fGoalVal(value);
		param.setM_nValUnit(unit);
		param.setM_nUnitType(type);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Posts only the body id to HEART_HOST.
	 */
	public static BaseRequest getHeartItemIdReq(int bodyId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_HOST());
		HeartGetItemIdReqParam param = new HeartGetItemIdReqParam();
		param.setBodyId(bodyId);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The body id is concatenated straight onto HEART_UPLOAD_URL with no separator added here, so
	 * the base URL must end where an id can follow. The same m_nHrateId ties this start time to
	 * the later end-time request.
	 */
	public static BaseRequest getHeartUploadStartTimesReq(int bodyId, String times, int m_nHrateId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_UPLOAD_URL()+bodyId);
		HeartStartTimeReqParam param = new HeartStartTimeReqParam();
		param.setBodyId(bodyId);
		param.setM_sStart(times);
		param.setM_nHrateId(m_nHrateId);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Resends the start time together with the end time for the same m_nHrateId.
	 */
	public static BaseRequest getHeartUploadEndTimesReq(int bodyId, String startTimes,
			String endTimes, int m_nHrateId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_UPLOAD_URL()+bodyId);
		HeartEndTimeReqParam param = new HeartEndTimeReqParam();
		param.setBodyId(bodyId);
		param.setM_sStart(startTimes);
		param.setM_sEnd(endTimes);
		param.setM_nHrateId(m_nHrateId);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Sends a caller-built parameter as it is; the body id is used only in the URL and is not
	 * written into the parameter.
	 */
	public static BaseRequest getHeartCalsStaticReq(int bodyId, HeartCalsStaticReqParam param){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_UPLOAD_URL()+bodyId);
		request.setParam(param);
		return request;
	}
	
	/**
	 * One heart-rate sample: the value and its measurement time, tagged with the item id.
	 */
	public static BaseRequest getHeartValueUploadReq(int bodyId, String times, int heartValue, int m_nHrateId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_UPLOAD_URL()+bodyId);
		HeartValueUploadReqParam param = new HeartValueUploadReqParam();
		param.setBodyId(bodyId);
		param.setM_nHrateId(m_nHrateId);
		param.setHrateVal(heartValue);
		param.setMeasTime(times);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The body id goes into both the "?id=" query string and the parameter; pos is the sync
	 * position to download from.
	 */
	public static BaseRequest getHeartValueDownloadReq(int bodyId, int pos){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_MSYNC_URL()+"?id="+bodyId);
		HeartValueDownloadReqParam param = new HeartValueDownloadReqParam();
		param.setBodyId(bodyId);
		param.set_nSyncPos(pos);
		request.setParam(param);
		return request;
	}
	
	/**
	 *设置活动类型
	 */
	public static BaseRequest getChangeHeartActClassReq(int bodyId, int m_nHrateId, int _nActType){
		// hType 4 selects this operation on the HEART_MSYNC_URL endpoint, which here has no query
		// string.
		BaseRequest request = new BaseRequest(UrlFactory.HEART_MSYNC_URL());
		ChangeHeartActClassParam param = new ChangeHeartActClassParam();
		param.setBodyId(bodyId);
		param.sethType(4);
		param.setM_nHrateId(m_nHrateId);
		param.set_nActType(_nActType);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Same URL and fields as the activity-type change but with hType 99 and no activity type.
	 */
	public static BaseRequest getDeleteHeartItemReq(int bodyId, int m_nHrateId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_MSYNC_URL());
		DeleteHeartItemParam param = new DeleteHeartItemParam();
		param.setBodyId(bodyId);
		param.sethType(99);
		param.setM_nHrateId(m_nHrateId);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The blood, weight and fat pre-upload requests all use BloodPreUploadReqParam on HEART_HOST
	 * and differ only in hType: 21 here, 41 for weight, 42 for fat.
	 */
	public static BaseRequest bloodPreUploadReq(int bodyId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_HOST());
		BloodPreUploadReqParam param = new BloodPreUploadReqParam();
		param.setBodyId(bodyId);
		param.sethType(21);
		request.setParam(param);
		return request;
	}
	
	/**
	 * high maps to Hval and low to Lval; mType is fixed at 2, and the body id is also appended to
	 * the upload URL.
	 */
	public static BaseRequest bloodUploadReq(int bodyId,int measId,int high,int low,int heart,String meastime){
		BaseRequest request = new BaseRequest(UrlFactory.BLOOD_UPLOAD_URL()+bodyId);
		BloodUploadReqParam param = new BloodUploadReqParam();
		param.setBodyId(bodyId);
		param.setBldpHval(high);
		param.setBldpLval(low);
		param.setHrate(heart);
		param.setMeasDate(meastime);
		param.setMeasId(measId);
		param.setmType(2);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The date range bounds the download; the body id travels only in the parameter, not in the
	 * URL.
	 */
	public static BaseRequest bloodDownloadReq(int bodyId, String frDt, String toDt){
		BaseRequest request = new BaseRequest(UrlFactory.BLOOD_DOWNLOAD_URL());
		BloodDownloadReqParam param = new BloodDownloadReqParam();
		param.setBodyId(bodyId);
		param.setFrDt(frDt);
		param.setToDt(toDt);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Weight pre-upload: hType 41.
	 */
	public static BaseRequest weightPreUploadReq(int bodyId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_HOST());
		BloodPreUploadReqParam param = new BloodPreUploadReqParam();
		param.setBodyId(bodyId);
		param.sethType(41);
		request.setParam(param);
		return request;
	}
	
	/**
	 * isEnter sets both the device id and the scale number to "enter", otherwise to "BleScale";
	 * _nType is fixed at 5. This parameter class uses underscore-prefixed setters such as
	 * set_nBodyId.
	 */
	public static BaseRequest weightUploadReq(int bodyId,int measId,double weight,
			int wgtUnit,String meastime, boolean isEnter){
		BaseRequest request = new BaseRequest(UrlFactory.WGT_UPLOAD_URL());
		WeightUploadReqParam param = new WeightUploadReqParam();
		param.set_nBodyId(bodyId);
		param.set_nMeasWgtId(measId);
		param.set_fWgtVal(weight);
		param.set_nWgtUnit(wgtUnit);
		param.set_sCurtDateTime(meastime);
		if(isEnter){
			param.set_sDevId("enter");
			param.setScaleNo("enter");
		}else{
			param.set_sDevId("BleScale");
			param.setScaleNo("BleScale");
		}
		param.set_nType(5);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Fat pre-upload: hType 42.
	 */
	public static BaseRequest fatPreUploadReq(int bodyId){
		BaseRequest request = new BaseRequest(UrlFactory.HEART_HOST());
		BloodPreUploadReqParam param = new BloodPreUploadReqParam();
		param.setBodyId(bodyId);
		param.sethType(42);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Same URL as the weight upload but _nType 6. The device id is always "BleScale", and measId
	 * is stored as _nMeasFatId.
	 */
	public static BaseRequest fatUploadReq(int bodyId, int measId,
			double _fFatVal, double _fWatVal, int _nOthVal1, int _nOthVal2,
			double _fBodyHgt, int _nHgtUn, String meastime){
		BaseRequest request = new BaseRequest(UrlFactory.WGT_UPLOAD_URL());
		FatUploadReqParam param  = new FatUploadReqParam();
		param.set_nBodyId(bodyId);
		param.set_fBodyHgt(_fBodyHgt);
		param.set_fFatVal(_fFatVal);
		param.set_fWatVal(_fWatVal);
		param.set_nHgtUn(_nHgtUn);
		param.set_nMeasFatId(measId);
		param.set_nOthVal1(_nOthVal1);
		param.set_nOthVal2(_nOthVal2);
		param.set_sCurtDateTime(meastime);
		param.set_sDevId("BleScale");
		param.set_nType(6);
		request.setParam(param);
		return request;
	}
	
	/**
	 * The URL is WGT_UPLOAD_URL, "/" and the body id, and the body id appears nowhere else. _nType
	 * 1 is sent with the device and tag ids.
	 */
	public static BaseRequest getBindingWifiScaleReqParam(int bodyId,String _sDevId,
			String _sTagId){
		BaseRequest request = new BaseRequest(UrlFactory.WGT_UPLOAD_URL()+"/"+bodyId);
		BindingWifiScaleReqParam param = new BindingWifiScaleReqParam();
		param.set_nType(1);
		param.set_sDevId(_sDevId);
		param.set_sTagId(_sTagId);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Weight and fat downloads share this URL and parameter class and differ only in hType: 1
	 * here, 2 in getDownloadFatReq. pos is the sync position.
	 */
	public static BaseRequest getDownloadWeightReq(int bodyId, int pos){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"/Wgt?id="+bodyId);
		DownlaodWgtReqParam param = new DownlaodWgtReqParam();
		param.setBodyId(bodyId);
		param.sethType(1);
		param.set_nSyncPos(pos);
		request.setParam(param);
		return request;
	}
	
	public static BaseRequest getDownloadFatReq(int bodyId, int pos){
		BaseRequest request = new BaseRequest(UrlFactory.getPrefix()+"/Wgt?id="+bodyId);
		DownlaodWgtReqParam param = new DownlaodWgtReqParam();
		param.setBodyId(bodyId);
		param.sethType(2);
		param.set_nSyncPos(pos);
		request.setParam(param);
		return request;
	}
	
	/**
	 * Sends the request's parameter as the body of a POST; nothing is returned, and the outcome
	 * reaches the callback typed as cls. It relies on a parameter having been set, which every
	 * builder above does.
	 */
	public static <Model> void httpPost(BaseRequest request, ICallback<Model> callback, Class<Model> cls) {
		GsonEntity entity = new GsonEntity();
		entity.setGsonObj(request.getParam());
		NetworkDelegate.getInstance().post(request.getUrl(),
				entity, CONTENT_TYPE, callback, cls);
	}
	
	/**
	 * Same as httpPost but with PUT; the caller picks the method that suits each endpoint.
	 */
	public static <Model> void httpPut(BaseRequest request, ICallback<Model> callback, Class<Model> cls){
		GsonEntity entity = new GsonEntity();
		entity.setGsonObj(request.getParam());
		NetworkDelegate.getInstance().put(request.getUrl(),
				entity, CONTENT_TYPE, callback, cls);
	}
}
