/*
 * Holds the body object untyped, so any param class fits; it stays null until set.
 */
package com.lornelix.accuroapp.http;

/**
 * A request body: NetworkDelegate sends gsonObj serialised with Gson.
 */
public class GsonEntity {
	private Object gsonObj;

	public Object getGsonObj() {
		return gsonObj;
	}

	public void setGsonObj(Object gsonObj) {
		this.gsonObj = gsonObj;
	}
}
