/*
 * Copies a HeartCalsStaticInfo into fields named as the server's JSON keys. The start time becomes
 * a date string, and the five zone minutes are flattened into m_fZone1 to m_fZone5.
 */
package com.lornelix.accuroapp.http.request;

import com.lornelix.accuroapp.bean.HeartCalsStaticInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Statistics of a finished session, sent once per statistics class (1, 2 and 3). Every class
 * carries the same figures; m_nStatClass tells the copies apart.
 */
public class HeartCalsStaticReqParam extends BodyIdBaseParam {
	private int m_nHrateId;
	private int m_nStatClass;
	private String m_sStart;
	private int m_nSumTimes;
	private int m_nAvgHrate;
	private int m_nMaxHrate;
	private int m_nReferMax;
	private double m_fSumCals;
	private double m_fCalsMin;
	private double m_fIntensity;
	private double m_fZone1;
	private double m_fZone2;
	private double m_fZone3;
	private double m_fZone4;
	private double m_fZone5;

	public HeartCalsStaticReqParam() {
		m_sStart = "";
	}

	/**
	 * Copies the statistics of info; a null info leaves them at 0 and sends only the ids.
	 */
	public void setData(HeartCalsStaticInfo info, int bodyId, int statClass) {
		setBodyId(bodyId);
		m_nStatClass = statClass;
		// Returns after the ids, leaving the other fields at 0 and m_sStart empty.
		if (info == null) {
			return;
		}
		// The same pattern HeartParserBean parses: month, day and year separated by slashes, then
		// the time with milliseconds, formatted in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
		m_nHrateId = info.getItemId();
		m_sStart = dateFormat.format(new Date(info.getStartTimes()));
		m_nSumTimes = info.getSumTimes();
		m_nAvgHrate = info.getAvgValue();
		m_nMaxHrate = info.getMaxValue();
		m_nReferMax = info.getReferMaxValue();
		m_fSumCals = info.getSumCals();
		m_fCalsMin = info.getCalsMin();
		m_fIntensity = info.getIntensity();
		// getClassMinutes counts classes from 1, so zone n is class n, held at index n - 1.
		m_fZone1 = info.getClassMinutes(1);
		m_fZone2 = info.getClassMinutes(2);
		m_fZone3 = info.getClassMinutes(3);
		m_fZone4 = info.getClassMinutes(4);
		m_fZone5 = info.getClassMinutes(5);
	}
}
