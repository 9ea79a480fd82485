package com.lornelix.android.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * 处理Https请求
 * 
 */
public class ProtocolHttps {

	/**
	 * get请求. param, when not empty, is appended as the query string. An https url opens an
	 * HttpsURLConnection with the default trust settings. As in ProtocolHttp.sendByGet, a failure
	 * returns "".
	 */
	public static String sendByGet(String requestURL, String param) {
		String result = "";
		BufferedReader reader = null;
		try {
			String line = null;
			String fullUrl = requestURL;
			if (param != null && !param.equals("")) {
				fullUrl += (requestURL.indexOf('?') >= 0 ? "&" : "?") + param;
			}
			URLConnection conn = new URL(fullUrl).openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Android/1.0");
			conn.setConnectTimeout(ProtocolConfig.NConnTimeout);
			conn.setReadTimeout(ProtocolConfig.NReadTimeout);

			conn.connect();

			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream(), "utf-8"));

			while ((line = reader.readLine()) != null) {
				if (result.equals("")) {
					result += line;
				} else {
					result += "\n" + line;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
