/*
 * Shared connect and read timeouts, in milliseconds, for the HTTP requests.
 */
package com.lornelix.android.protocol;

public class ProtocolConfig {
	/**
	 * 设置网络请求超时 - 链接超时
	 */
	public static final int NConnTimeout = 20 * 1000;
	
	/**
	 * 设置网络请求超时 - 读取超时
	 */
	public static final int NReadTimeout = 20 * 1000;
}
