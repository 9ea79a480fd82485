/*
 * Pairs a URL fixed at construction with a body object set later; param stays null until setParam
 * is called.
 */
package com.lornelix.accuroapp.http.request;

/**
 * An endpoint URL paired with the param object sent as its JSON body.
 */
public class BaseRequest {
	private String url;
	private Object param;

	public BaseRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}
}
