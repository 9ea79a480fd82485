/*
 * Uses the same keys as UpdateUserBaseInfoIntParam, with m_fGoalVal and RegDate as doubles, so
 * Gson writes them with a fraction: 70 goes out as 70.0. Every field is 0 unless set.
 */
package com.lornelix.accuroapp.http.request;

public class UpdateUserBaseInfoParam extends BodyIdBaseParam {
	private int m_nGoalId;
	private int m_nValUnit;
	private int m_nUnitType;
	private int m_nTypeIdx;
	private double m_fGoalVal;
	private double RegDate;

	public void setM_nGoalId(int m_nGoalId) {
		this.m_nGoalId = m_nGoalId;
	}

	public void setM_nValUnit(int m_nValUnit) {
		this.m_nValUnit = m_nValUnit;
	}

	public void setM_nUnitType(int m_nUnitType) {
		this.m_nUnitType = m_nUnitType;
	}

	public void setM_nTypeIdx(int m_nTypeIdx) {
		this.m_nTypeIdx = m_nTypeIdx;
	}

	public void setM_fGoalVal(double m_fGoalVal) {
		this.m_fGoalVal = m_fGoalVal;
	}

	public void setRegDate(double regDate) {
		this.RegDate = regDate;
	}
}
