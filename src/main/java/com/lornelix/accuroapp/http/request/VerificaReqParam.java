/*
 * Sends ActCode, Email and UserName with the body id, each under that exact key and empty until
 * set.
 */
package com.lornelix.accuroapp.http.request;

public class VerificaReqParam extends BodyIdBaseParam {
	private String ActCode;
	private String Email;
	private String UserName;

	public VerificaReqParam() {
		ActCode = "";
		Email = "";
		UserName = "";
	}

	public void setActCode(String actCode) {
		this.ActCode = actCode;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}
}
