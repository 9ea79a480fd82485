/*
 * Sends BodyId, which stays -1 unless setBodyId is called, with Email, Password, FirstName and
 * LastName under those exact keys. The strings start empty, so Gson never drops one as null.
 */
package com.lornelix.accuroapp.http.request;

public class RegisterReqParam extends BodyIdBaseParam {
	private String Email;
	private String Password;
	private String FirstName;
	private String LastName;

	public RegisterReqParam() {
		Email = "";
		Password = "";
		FirstName = "";
		LastName = "";
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public void setFirstName(String firstName) {
		this.FirstName = firstName;
	}

	public void setLastName(String lastName) {
		this.LastName = lastName;
	}
}
