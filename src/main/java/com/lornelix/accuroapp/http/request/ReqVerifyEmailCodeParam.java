/*
 * Like the login body, it extends BaseParam and sends only Email and Password, both empty until
 * set.
 */
package com.lornelix.accuroapp.http.request;

public class ReqVerifyEmailCodeParam extends BaseParam {
	private String Email;
	private String Password;

	public ReqVerifyEmailCodeParam() {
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
