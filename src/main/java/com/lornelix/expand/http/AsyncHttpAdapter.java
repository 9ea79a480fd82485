/*
 * Holds the switch that NetworkDelegate.log reads before writing to the log.
 */
package com.lornelix.expand.http;

/**
 * Settings of the http layer. When the logger is on, NetworkDelegate logs each request and reply
 * with android.util.Log.
 */
public class AsyncHttpAdapter {

	/**
	 * Volatile so that a change is seen by worker threads.
	 */
	static volatile boolean sLoggerEnable = false;

	public static void setLoggerEnable(boolean enable) {
		sLoggerEnable = enable;
	}
}
