/*
 * One heart-rate sample holding a value, its time and an interval, linked to a group through
 * itemId and stored by afinal under a text primary key. Samples sort by heartTimes.
 */
package com.lornelix.accuroapp.bean;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

public class HeartValue implements Comparable<HeartValue> {
	@Id
	private String id = "";
	/**
	 * Starts at -1 rather than 0 until setItemId is called.
	 */
	private int itemId = -1;
	private int heartValue;
	private long heartTimes;
	private long intervalTimes; 
	
	public HeartValue() {

		Date nowDate = new Date();
		id = nowDate.getTime() + "";
	}	
	
	/**
	 * The suffix is appended to the millisecond time, so a time of 1000 and idEx "_3" give the id
	 * "1000_3"; distinct suffixes keep ids apart for samples created in the same millisecond.
	 */
	public HeartValue(String idEx) {

		Date nowDate = new Date();
		id = nowDate.getTime() + idEx;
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
	 * @return itemid
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemid "0"
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}	
	
	/**
	 * @return value
	 */
	public int getHeartValue() {
		return heartValue;
	}

	/**
	 * @param value
	 */
	public void setHeartValue(int value) {
		this.heartValue = value;
	}

	/**
	 * @return time
	 */
	public long getHeartTimes() {
		return heartTimes;
	}

	/**
	 * @param time
	 */
	public void setHeartTimes(long time) {
		this.heartTimes = time;
	}

	/**
	 * @return time
	 */
	public long getIntervalTimes() {
		return intervalTimes;
	}

	/**
	 * @param time
	 */
	public void setIntervalTimes(long time) {
		this.intervalTimes = time;
	}



	@Override
	public int compareTo(HeartValue other) {

		int ret = 0;
		
		// Orders by heartTimes, not intervalTimes, and only the sign of the difference becomes the
		// result.
		long d = this.heartTimes - other.heartTimes;
		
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
