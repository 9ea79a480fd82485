/*
 * Names one heart session by m_nHrateId plus an hType; both stay 0 unless set.
 */
package com.lornelix.accuroapp.http.request;

public class DeleteHeartItemParam extends BodyIdBaseParam {
	private int hType;
	private int m_nHrateId;

	public void sethType(int hType) {
		this.hType = hType;
	}

	public void setM_nHrateId(int m_nHrateId) {
		this.m_nHrateId = m_nHrateId;
	}
}
