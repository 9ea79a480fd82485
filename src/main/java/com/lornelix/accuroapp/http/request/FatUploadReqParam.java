/*
 * Body of a fat upload. It extends BaseParam rather than BodyIdBaseParam, so the id travels as
 * _nBodyId, not BodyId. Every field name is its JSON key, so renaming a field changes what the
 * server receives. The two strings start empty and the numbers at 0.
 */
package com.lornelix.accuroapp.http.request;

public class FatUploadReqParam extends BaseParam {
	private int _nMeasFatId;
	private String _sDevId;
	private int _nBodyId;
	private double _fFatVal;
	private double _fWatVal;
	private int _nOthVal1;
	private int _nOthVal2;
	private double _fBodyHgt;
	private int _nHgtUn;
	private String _sCurtDateTime;
	private int _nType;

	public FatUploadReqParam() {
		_sDevId = "";
		_sCurtDateTime = "";
	}

	public void set_nMeasFatId(int _nMeasFatId) {
		this._nMeasFatId = _nMeasFatId;
	}

	public void set_sDevId(String _sDevId) {
		this._sDevId = _sDevId;
	}

	public void set_nBodyId(int _nBodyId) {
		this._nBodyId = _nBodyId;
	}

	public void set_fFatVal(double _fFatVal) {
		this._fFatVal = _fFatVal;
	}

	public void set_fWatVal(double _fWatVal) {
		this._fWatVal = _fWatVal;
	}

	public void set_nOthVal1(int _nOthVal1) {
		this._nOthVal1 = _nOthVal1;
	}

	public void set_nOthVal2(int _nOthVal2) {
		this._nOthVal2 = _nOthVal2;
	}

	public void set_fBodyHgt(double _fBodyHgt) {
		this._fBodyHgt = _fBodyHgt;
	}

	public void set_nHgtUn(int _nHgtUn) {
		this._nHgtUn = _nHgtUn;
	}

	public void set_sCurtDateTime(String _sCurtDateTime) {
		this._sCurtDateTime = _sCurtDateTime;
	}

	public void set_nType(int _nType) {
		this._nType = _nType;
	}
}
