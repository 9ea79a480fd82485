/*
 * Adds hType and _nSyncPos to the body id; each is sent as 0 unless set.
 */
package com.lornelix.accuroapp.http.request;

public class DownlaodWgtReqParam extends BodyIdBaseParam {
	private int hType;
	private int _nSyncPos;

	public void sethType(int hType) {
		this.hType = hType;
	}

	public void set_nSyncPos(int _nSyncPos) {
		this._nSyncPos = _nSyncPos;
	}
}
