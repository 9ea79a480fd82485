/*
 * Database row for one blood-pressure reading with its low and high values, heart rate,
 * measurement time, date string and upload flag. Instances sort in ascending order of measTimes,
 * so a sorted list runs from the smallest measTimes to the largest.
 */
package com.lornelix.accuroapp.bean;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

public class BloodValueBean implements Comparable<BloodValueBean> {
	/**
	 * Marks id as the primary key for the afinal database mapping; userLogout passes this type to
	 * deleteByWhere.
	 */
	@Id
	private String id = "";
	private int BldpLval = 0;
	private int BldpHval = 0;
	private int Hrate = 0;
	private long measTimes = 0;
	private String MeasDate = "";
	/**
	 * Zero until a setter changes it, and kept as an int flag rather than a boolean.
	 */
	private int isUpload = 0;
	
	/**
	 * The id is the construction time in milliseconds written as decimal text, so two beans made
	 * in the same millisecond get equal ids unless setId changes one.
	 */
	public BloodValueBean() {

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
	 * @return BldpLval
	 */
	public int getBldpLval() {
		return BldpLval;
	}

	/**
	 * @param bldpLval
	 */
	public void setBldpLval(int bldpLval) {
		BldpLval = bldpLval;
	}
	
	/**
	 * @return BldpHval
	 */
	public int getBldpHval() {
		return BldpHval;
	}


	/**
	 * @param bldpHval
	 */
	public void setBldpHval(int bldpHval) {
		BldpHval = bldpHval;
	}
	
	/**
	 * @return Hrate
	 */
	public int getHrate() {
		return Hrate;
	}

	/**
	 * @param Hrate
	 */
	public void setHrate(int hrate) {
		Hrate = hrate;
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
	public int compareTo(BloodValueBean other) {

		int ret = 0;
		
		// Only the sign of the difference is used: 1000 against 2500 gives d = -1500 and so -1,
		// and equal times give 0.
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
