/*
 * Database row for one body-composition reading that pairs a fat value and a water value with a
 * measurement id, time, date string and upload flag. It sorts by measTimes like the other
 * measurement beans, and its default id comes from the creation time.
 */
package com.lornelix.accuroapp.bean;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

public class FatValueBean implements Comparable<FatValueBean> {
	/**
	 * afinal primary key; because it is text built from a millisecond clock, beans created back to
	 * back within one millisecond collide unless setId gives them distinct ids.
	 */
	@Id
	private String id = "";
	private long measTimes = 0;
	private int isUpload = 0;
	/**
	 * Zero until set, and separate from the generated id field.
	 */
	private int MeasId = 0;
	private String MeasDate = "";
	private double _dFatValue = 0;
	private double _dWatValue = 0;
	
	public FatValueBean() {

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
	 * @return _dFatValue
	 */
	public double get_dFatValue() {
		return _dFatValue;
	}

	/**
	 * @param _dFatValue
	 */
	public void set_dFatValue(double _dFatValue) {
		this._dFatValue = _dFatValue;
	}

	/**
	 * @return time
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
	
	/**
	 * @return _dWatValue
	 */
	public double get_dWatValue() {
		return _dWatValue;
	}

	/**
	 * @param _dWatValue
	 */
	public void set_dWatValue(double _dWatValue) {
		this._dWatValue = _dWatValue;
	}

	@Override
	public int compareTo(FatValueBean other) {

		int ret = 0;
		
		// For 5000 against 5000, d is 0 and compareTo returns 0, so a stable sort such as
		// Collections.sort keeps such beans in their existing relative order.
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
