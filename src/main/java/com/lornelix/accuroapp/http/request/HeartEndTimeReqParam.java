/*
 * Carries a session's id plus its start and end as strings, sent as given under m_sStart and
 * m_sEnd; the strings start empty and the id at 0.
 */
package com.lornelix.accuroapp.http.request;

public class HeartEndTimeReqParam extends BodyIdBaseParam {
	private String m_sStart;
	private String m_sEnd;
	private int m_nHrateId;

	public HeartEndTimeReqParam() {
		m_sStart = "";
		m_sEnd = "";
	}

	public void setM_sStart(String m_sStart) {
		this.m_sStart = m_sStart;
	}

	public void setM_sEnd(String m_sEnd) {
		this.m_sEnd = m_sEnd;
	}

	public void setM_nHrateId(int m_nHrateId) {
		this.m_nHrateId = m_nHrateId;
	}
}
