/*
 * Holds three int values on top of the fields inherited from BodyIdBaseParam, exposed through
 * plain getters and setters. All three start at 0 because there is no constructor.
 */
package com.lornelix.accuroapp.http.request;

public class ChangeHeartActClassParam extends BodyIdBaseParam {
	private int m_nHrateId;
	private int _nActType;
	private int hType;

	public int gethType() {
		return hType;
	}

	public void sethType(int hType) {
		this.hType = hType;
	}

	public int getM_nHrateId() {
		return m_nHrateId;
	}

	public void setM_nHrateId(int m_nHrateId) {
		this.m_nHrateId = m_nHrateId;
	}

	public int get_nActType() {
		return _nActType;
	}

	public void set_nActType(int _nActType) {
		this._nActType = _nActType;

	}

}
