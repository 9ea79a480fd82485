/*
 * Plain holder for one scale result that combines a body id, device id, weight with its unit code,
 * a date-time string, fat and water values, two further ints, and separate weight and fat
 * measurement ids. Unlike the other beans, it has no database key annotation and is not
 * Serializable.
 */
package com.lornelix.accuroapp.bean;

public class WifiWgtResult {
	
	/**
	 * Only this field has an explicit initializer; the strings start as null and the numbers at 0
	 * or 0.0, so callers must check the strings before use.
	 */
	private int _nBodyId = 0;
	private String _sDevId;
	private double _fWgtVal;
	private int _nWgtUnit;
	/**
	 * Date and time arrive as one string, and this class does no parsing of it.
	 */
	private String _sCurtDateTime;
	private double _fFatVal;
	private double _fWatVal;
	private int _nOthVal1;
	private int _nOthVal2;
	/**
	 * Weight and fat each get their own measurement id here, while the weight and fat beans each
	 * hold a single MeasId.
	 */
	private int _nMeasWgtId;
	private int _nMeasFatId;
	 
	
	public int get_nBodyId() {
		return _nBodyId;
	}
	public void set_nBodyId(int _nBodyId) {
		this._nBodyId = _nBodyId;
	}
	public String get_sDevId() {
		return _sDevId;
	}
	public void set_sDevId(String _sDevId) {
		this._sDevId = _sDevId;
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
	public double get_fFatVal() {
		return _fFatVal;
	}
	public void set_fFatVal(double _fFatVal) {
		this._fFatVal = _fFatVal;
	}
	public double get_fWatVal() {
		return _fWatVal;
	}
	public void set_fWatVal(double _fWatVal) {
		this._fWatVal = _fWatVal;
	}
	public int get_nOthVal1() {
		return _nOthVal1;
	}
	public void set_nOthVal1(int _nOthVal1) {
		this._nOthVal1 = _nOthVal1;
	}
	public int get_nOthVal2() {
		return _nOthVal2;
	}
	public void set_nOthVal2(int _nOthVal2) {
		this._nOthVal2 = _nOthVal2;
	}
	public int get_nMeasWgtId() {
		return _nMeasWgtId;
	}
	public void set_nMeasWgtId(int _nMeasWgtId) {
		this._nMeasWgtId = _nMeasWgtId;
	}
	public int get_nMeasFatId() {
		return _nMeasFatId;
	}
	public void set_nMeasFatId(int _nMeasFatId) {
		this._nMeasFatId = _nMeasFatId;
	}
}
