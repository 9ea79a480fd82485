/*
 * Sends the Email key with the body id; Email is empty until set.
 */
package com.lornelix.accuroapp.http.request;

public class ForgetPasswrodParam extends BodyIdBaseParam {
	private String Email;

	public ForgetPasswrodParam() {
		Email = "";
	}

	public void setEmail(String email) {
		this.Email = email;
	}
}
