/*
 * Holds one heart-rate session as a row for afinal's sqlite layer, where @Id makes heartItemId the
 * key, so the signed session number is stored as a string. Start and end are kept both as
 * millisecond times and as display strings, which the caller sets separately. compareTo orders by
 * startTimes, descending.
 */
package com.lornelix.accuroapp.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * One heart-rate session, kept as a table row keyed by heartItemId. Local sessions have negative
 * ids, sessions known to the server positive ones. Sorting puts the newest start first.
 */
public class HeartItemBean implements Comparable<HeartItemBean> {
	@Id
	private String heartItemId = "";
	private long startTimes = 0;
	private long endTimes = 0;
	private String strStartTime = "";
	private String strEndTime = "";
	/** Activity class 1 to 5; 0 means none chosen. */
	private int actLevel = 0;
	/** 1 for a live session, 0 for one taken from the strap's memory. */
	private int isRealData = 0;

	public HeartItemBean() {
	}

	public String getHeartItemId() {
		return heartItemId;
	}

	public void setHeartItemId(String heartItemId) {
		this.heartItemId = heartItemId;
	}

	public long getStartTimes() {
		return startTimes;
	}

	public void setStartTimes(long startTimes) {
		this.startTimes = startTimes;
	}

	public long getEndTimes() {
		return endTimes;
	}

	public void setEndTimes(long endTimes) {
		this.endTimes = endTimes;
	}

	public String getStrStartTime() {
		return strStartTime;
	}

	public void setStrStartTime(String strStartTime) {
		this.strStartTime = strStartTime;
	}

	public String getStrEndTime() {
		return strEndTime;
	}

	public void setStrEndTime(String strEndTime) {
		this.strEndTime = strEndTime;
	}

	public int getActLevel() {
		return actLevel;
	}

	public void setActLevel(int actLevel) {
		this.actLevel = actLevel;
	}

	public int getIsRealData() {
		return isRealData;
	}

	public void setIsRealData(int isRealData) {
		this.isRealData = isRealData;
	}

	@Override
	public int compareTo(HeartItemBean other) {

		// Equal start times compare as 0.
		int ret = 0;
		
		// Newest first: the later start time sorts before the earlier one.
		long d = this.startTimes - other.startTimes;
		
		// The sign of the difference is tested rather than cast to int, so large millisecond gaps
		// cannot overflow. For example, 1000 against 500 gives d = 500 > 0, so this item sorts
		// first.
		if(d > 0)
		{
			ret = -1;
		}
		else if(d < 0)
		{
			ret = 1;
		}
		
		return ret;
	}
}
