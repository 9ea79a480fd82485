/*
 * Sends blocking HTTP GET, POST and PUT requests and returns the response body as one string. Each
 * method sets the same accept, keep-alive and user-agent headers and takes its timeouts from
 * ProtocolConfig. It reads the response line by line and joins the lines with a newline. Any
 * failure is printed and swallowed, so callers get whatever was read so far, usually an empty
 * string, and cannot tell an error from an empty reply.
 */
package com.lornelix.android.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * 处理Http请求
 * 
 *
 */
public class ProtocolHttp {
	
	/**
	 * get请求
	 * 
	 * @param requestURL 
	 * @return
	 */
	public static String sendByGet(String requestURL) {
		String result = "";
		URL url = null;
		BufferedReader reader = null;
		try {
			String line = null;
			// A malformed URL throws here and is caught below, so the method returns an empty
			// string.
			url = new URL(requestURL);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Android/1.0");
			conn.setConnectTimeout(ProtocolConfig.NConnTimeout);
			conn.setReadTimeout(ProtocolConfig.NReadTimeout);

			conn.connect();

			// No charset is given, so the stream is decoded with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			while ((line = reader.readLine()) != null) {
				// The first line is appended without a separator; because the test is on the text
				// gathered so far, leading empty lines add nothing, so lines "", "a" give "a".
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

	/**
	 * post请求
	 * @param requestURL
	 * @param strData
	 * @return
	 */
	public static String sendByPost(String requestURL, String strData) {
		String result = "";

		URL uploadUrl = null;
		PrintWriter out = null;
		BufferedReader reader = null;

		try {
			String line = null;
			uploadUrl = new URL(requestURL);

			URLConnection conn = uploadUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Android/1.0");
			conn.setRequestProperty("Content-Type",
					"application/octet-stream;charset=utf-8");
			conn.setConnectTimeout(ProtocolConfig.NConnTimeout);
			conn.setReadTimeout(ProtocolConfig.NReadTimeout);

			// Output must be enabled before getOutputStream, and the body is written and closed
			// before getInputStream reads the reply.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			OutputStream requestStream = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset named in the Content-Type header.
			OutputStreamWriter requestWriter= new OutputStreamWriter(requestStream, "utf-8");
			requestWriter.write(strData);
			requestWriter.flush();
			requestWriter.close();
			
			reader = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			while ((line = reader.readLine()) != null) {
				if (result.equals("")) {
					result  += line;
				} else {
					result += "\n" + line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();

				if (reader != null)
					reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Sends paramData as a UTF-8 form-encoded body. If paramData is null, no body is sent. A new
	 * client is created on every call and shut down after it.
	 */
	public static String sendByPut(String requestURL,
			ArrayList<NameValuePair> paramData) {
		String result = "";

		BufferedReader reader = null;
		HttpClient httpclient = null;

		try {
			String line = null;
			httpclient = new DefaultHttpClient();
			HttpPut httpput = new HttpPut(requestURL);

			if (null != paramData) {
				httpput.setEntity(new UrlEncodedFormEntity(paramData, HTTP.UTF_8));
			}

			httpput.addHeader("accept", "*/*");
			httpput.addHeader("connection", "Keep-Alive");
			httpput.addHeader("user-agent", "Android/1.0");
			
		    // Both timeout parameters are set from ProtocolConfig constants, each 20 seconds.
		    httpclient.getParams().setParameter(
		    		CoreConnectionPNames.SO_TIMEOUT, ProtocolConfig.NConnTimeout);
		    httpclient.getParams().setParameter(
		    		CoreConnectionPNames.CONNECTION_TIMEOUT, ProtocolConfig.NReadTimeout);
			
			HttpResponse response = httpclient.execute(httpput);

			// If the response carries no entity, the exception from reading it is caught below and
			// the result stays empty.
			if (response != null) {
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				while ((line = reader.readLine()) != null) {
					if (result.equals("")) {
						result += line;
					} else {
						result += "\n" + line;
					}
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
			// Shutting down the connection manager closes this call's connections, even when an
			// exception was caught.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
