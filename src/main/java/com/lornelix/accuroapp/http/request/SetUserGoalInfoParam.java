/*
 * Sends m_nGoalId, the double m_fGoalVal and the two unit fields with the body id; each is 0
 * unless set.
 */
package com.lornelix.accuroapp.http.request;

public class SetUserGoalInfoParam extends BodyIdBaseParam {
	private int m_nGoalId;
	private double m_fGoalVal;
	private int m_nValUnit;
	private int m_nUnitType;

	public void setM_nGoalId(int m_nGoalId) {
		this.m_nGoalId = m_nGoalId;
	}

	public void setM_fGoalVal(double m_fGoalVal) {
		this.m_fGoalVal = m_fGoalVal;
	}

	public void setM_nValUnit(int m_nValUnit) {
		this.m_nValUnit = m_nValUnit;
	}

	public void setM_nUnitType(int m_nUnitType) {
		this.m_nUnitType = m_nUnitType;
	}
}
