/*
 * Holds a device id, an int type and a tag id for a scale-binding request, on top of the fields
 * inherited from BaseParam.
 */
package com.lornelix.accuroapp.http.request;

public class BindingWifiScaleReqParam extends BaseParam {
	private String _sDevId;
	private int _nType;
	private String _sTagId;

	/**
	 * Both strings start empty rather than null. _nType keeps Java's default of 0.
	 */
	public BindingWifiScaleReqParam() {
		_sDevId = "";
		_sTagId = "";
	}

	public String get_sDevId() {
		return _sDevId;
	}

	public void set_sDevId(String _sDevId) {
		this._sDevId = _sDevId;
	}

	public int get_nType() {
		return _nType;
	}

	public void set_nType(int _nType) {
		this._nType = _nType;
	}

	public String get_sTagId() {
		return _sTagId;
	}

	public void set_sTagId(String _sTagId) {
		this._sTagId = _sTagId;
	}

}
