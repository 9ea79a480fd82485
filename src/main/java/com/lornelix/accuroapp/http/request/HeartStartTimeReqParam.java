/*
 * Carries a start time string and a session id; the string starts empty and the id at 0 until set.
 */
package com.lornelix.accuroapp.http.request;

public class HeartStartTimeReqParam extends BodyIdBaseParam {
	private String m_sStart;
	private int m_nHrateId;

	public HeartStartTimeReqParam() {
		m_sStart = "";
	}

	public void setM_sStart(String m_sStart) {
		this.m_sStart = m_sStart;
	}

	public void setM_nHrateId(int m_nHrateId) {
		this.m_nHrateId = m_nHrateId;
	}
}
