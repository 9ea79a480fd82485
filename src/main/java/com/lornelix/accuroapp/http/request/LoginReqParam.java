/*
 * Extends BaseParam directly, so only Email and Password are sent, with no BodyId; both start
 * empty.
 */
package com.lornelix.accuroapp.http.request;

public class LoginReqParam extends BaseParam {
	private String Email;
	private String Password;

	public LoginReqParam() {
		Email = "";
		Password = "";
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public void setPassword(String password) {
		this.Password = password;
	}
}
