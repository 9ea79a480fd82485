/*
 * Mutable holder for one weight reading: a measurement id, a device id, a body id, a value with
 * its unit code, a date-time string, a scale number and a type, on top of the fields inherited
 * from BaseParam. Every setter stores its argument as given.
 */
package com.lornelix.accuroapp.http.request;

public class WeightUploadReqParam extends BaseParam {
	private int _nMeasWgtId;
	private String _sDevId;
	private int _nBodyId;
	/**
	 * The weight value is a double, and its unit is a separate int code that this class does not
	 * interpret.
	 */
	private double _fWgtVal;
	private int _nWgtUnit;
	private String _sCurtDateTime;
	/**
	 * ScaleNo lacks the underscore-type prefix of the other fields, and its accessors are
	 * getScaleNo and setScaleNo.
	 */
	private String ScaleNo;
	private int _nType;

	/**
	 * Only _sDevId is given a value. _sCurtDateTime and ScaleNo start null, the ints start at 0
	 * and _fWgtVal starts at 0.0.
	 */
	public WeightUploadReqParam() {
		_sDevId = "";
	}

	public int get_nMeasWgtId() {
		return _nMeasWgtId;
	}

	public void set_nMeasWgtId(int _nMeasWgtId) {
		this._nMeasWgtId = _nMeasWgtId;
	}

	public String get_sDevId() {
		return _sDevId;
	}

	public void set_sDevId(String _sDevId) {
		this._sDevId = _sDevId;
	}

	public int get_nBodyId() {
		return _nBodyId;
	}

	public void set_nBodyId(int _nBodyId) {
		this._nBodyId = _nBodyId;
	}

	public double get_fWgtVal() {
		return _fWgtVal;
	}

	public void set_fWgtVal(double _fWgtVal) {
		this._fWgtVal = _fWgtVal;
	}

	public int get_nWgtUnit() {
		return _nWgtUnit;
	}

	public void set_nWgtUnit(int _nWgtUnit) {
		this._nWgtUnit = _nWgtUnit;
	}

	public String get_sCurtDateTime() {
		return _sCurtDateTime;
	}

	public void set_sCurtDateTime(String _sCurtDateTime) {
		this._sCurtDateTime = _sCurtDateTime;
	}

	public String getScaleNo() {
		return ScaleNo;
	}

	public void setScaleNo(String scaleNo) {
		ScaleNo = scaleNo;
	}

	public int get_nType() {
		return _nType;
	}

	public void set_nType(int _nType) {
		this._nType = _nType;
	}

}
