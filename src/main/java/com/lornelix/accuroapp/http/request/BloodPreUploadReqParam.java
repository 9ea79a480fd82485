/*
 * Adds an hType value to the body id; it is 0 unless set.
 */
package com.lornelix.accuroapp.http.request;

public class BloodPreUploadReqParam extends BodyIdBaseParam {
	private int hType;

	public void sethType(int hType) {
		this.hType = hType;
	}
}
