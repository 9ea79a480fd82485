/*
 * Database row for one weight reading that holds the value and its unit code, a measurement id,
 * time, date string and upload flag. Its id defaults to the creation time in milliseconds, and its
 * natural order follows measTimes, as in the blood and fat beans.
 */
package com.lornelix.accuroapp.bean;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

public class WeightValueBean implements Comparable<WeightValueBean> {
	/**
	 * afinal primary key; two beans made in the same millisecond share this default.
	 */
	@Id
	private String id = "";
	private long measTimes = 0;
	private int isUpload = 0;
	private int MeasId = 0;
	private String MeasDate = "";
	private double WgtValue = 0;
	/**
	 * The unit defaults to 1; WgtValue is read together with this code, and no conversion happens
	 * in this class.
	 */
	private int MeasUnit = 1;
	
	
	public WeightValueBean() {

		Date nowDate = new Date();
		id = nowDate.getTime() + "";
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id "00001" "00002"
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return MeasId
	 */
	public int getMeasId() {
		return MeasId;
	}

	/**
	 * @param MeasId
	 */
	public void setMeasId(int measId) {
		MeasId = measId;
	}
	
	/**
	 * @return WgtValue
	 */
	public double getWgtValue() {
		return WgtValue;
	}


	/**
	 * Stores the number as given; the unit is set separately through setMeasUnit.
	 */
	public void setWgtValue(double dValue) {
		this.WgtValue = dValue;
	}
	
	/**
	 * @return MeasUnit
	 */
	public int getMeasUnit() {
		return MeasUnit;
	}
	
	public void setMeasUnit(int nMeasUnit) {
		MeasUnit = nMeasUnit;
	}

	/**
	 * @return MeasTimes
	 */
	public long getMeasTimes() {
		return measTimes;
	}

	/**
	 * @param measTimes
	 */
	public void setMeasTimes(long measTimes) {
		this.measTimes = measTimes;
	}
	
	/**
	 * @return isUpload
	 */
	public int getIsUpload() {
		return isUpload;
	}

	/**
	 * @param isUpload
	 */
	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
	
	/**
	 * @return MeasDate
	 */
	public String getMeasDate() {
		return MeasDate;
	}

	/**
	 * @param MeasDate
	 */
	public void setMeasDate(String measDate) {
		MeasDate = measDate;
	}

	@Override
	public int compareTo(WeightValueBean other) {

		int ret = 0;
		
		// 3000 against 2000 gives d = 1000 and returns 1, so the larger measTimes sorts after.
		long d = this.measTimes - other.measTimes;
		
		if(d > 0)
		{
			ret = 1;
		}
		else if(d < 0)
		{
			ret = -1;
		}
		
		return ret;
	}
}
