/*
 * Builds the full GET url from a base and an optional query, then leaves the request itself to
 * ProtocolHttp.sendByGet.
 */
package com.lornelix.android.protocol;

/**
 * 处理Https请求
 * 
 */
public class ProtocolHttps {

	/**
	 * get请求. param, when not empty, is appended as the query string. An https url opens an
	 * HttpsURLConnection with the default trust settings; as in ProtocolHttp.sendByGet, a failure
	 * returns "".
	 */
	public static String sendByGet(String requestURL, String param) {
		String fullUrl = requestURL;
		if (param != null && !param.equals("")) {
			// A url that already has a '?' gets '&' instead: "/a?x=1" with "y=2" becomes
			// "/a?x=1&y=2".
			fullUrl += (requestURL.indexOf('?') >= 0 ? "&" : "?") + param;
		}
		return ProtocolHttp.sendByGet(fullUrl);
	}
}
