/*
 * Mutable holder for one measurement upload: an id, a date string, three int readings and an int
 * type, on top of the fields inherited from BodyIdBaseParam. With no constructor, every int starts
 * at 0 and MeasDate starts null.
 */
package com.lornelix.accuroapp.http.request;

public class BloodUploadReqParam extends BodyIdBaseParam {
	private int MeasId;
	/**
	 * The date is stored as whatever string the caller gives. No format is checked here.
	 */
	private String MeasDate;
	private int BldpHval;
	private int BldpLval;
	private int Hrate;
	private int mType;

	public int getBldpHval() {
		return BldpHval;
	}

	public void setBldpHval(int bldpHval) {
		this.BldpHval = bldpHval;
	}

	public int getBldpLval() {
		return BldpLval;
	}

	public void setBldpLval(int bldpLval) {
		this.BldpLval = bldpLval;
	}

	public int getHrate() {
		return Hrate;
	}

	public void setHrate(int hrate) {
		this.Hrate = hrate;
	}

	public String getMeasDate() {
		return MeasDate;
	}

	public void setMeasDate(String measDate) {
		this.MeasDate = measDate;
	}

	public int getMeasId() {
		return MeasId;
	}

	public void setMeasId(int measId) {
		this.MeasId = measId;
	}

	/**
	 * The accessors for mType are named getmType and setmType.
	 */
	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}
}
