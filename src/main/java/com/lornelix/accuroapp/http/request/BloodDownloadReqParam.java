/*
 * Adds two date strings under the JSON keys FrDt and ToDt, sent unchanged; both are empty until
 * set.
 */
package com.lornelix.accuroapp.http.request;

public class BloodDownloadReqParam extends BodyIdBaseParam {
	private String FrDt;
	private String ToDt;

	public BloodDownloadReqParam() {
		FrDt = "";
		ToDt = "";
	}

	public void setFrDt(String frDt) {
		this.FrDt = frDt;
	}

	public void setToDt(String toDt) {
		this.ToDt = toDt;
	}
}
