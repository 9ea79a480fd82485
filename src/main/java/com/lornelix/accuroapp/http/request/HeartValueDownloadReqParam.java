/*
 * Adds _nSyncPos to the body id; it is 0 unless set.
 */
package com.lornelix.accuroapp.http.request;

public class HeartValueDownloadReqParam extends BodyIdBaseParam {
	private int _nSyncPos;

	public void set_nSyncPos(int _nSyncPos) {
		this._nSyncPos = _nSyncPos;
	}
}
