/*
 * Carries one heart value for a session: m_nHrateId, the value HrateVal and its time string
 * MeasTime, all sent as given. MeasTime starts empty.
 */
package com.lornelix.accuroapp.http.request;

public class HeartValueUploadReqParam extends BodyIdBaseParam {
	private int m_nHrateId;
	private int HrateVal;
	private String MeasTime;

	public HeartValueUploadReqParam() {
		MeasTime = "";
	}

	public void setM_nHrateId(int m_nHrateId) {
		this.m_nHrateId = m_nHrateId;
	}

	public void setHrateVal(int hrateVal) {
		this.HrateVal = hrateVal;
	}

	public void setMeasTime(String measTime) {
		this.MeasTime = measTime;
	}
}
