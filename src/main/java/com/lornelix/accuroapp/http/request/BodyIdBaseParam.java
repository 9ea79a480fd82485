/*
 * Starts BodyId at -1, so a request sent before setBodyId carries -1.
 */
package com.lornelix.accuroapp.http.request;

/**
 * Request body carrying the user's body id under the JSON key "BodyId".
 */
public class BodyIdBaseParam extends BaseParam {
	private int BodyId;

	public BodyIdBaseParam() {
		BodyId = -1;
	}

	public void setBodyId(int bodyId) {
		this.BodyId = bodyId;
	}
}
