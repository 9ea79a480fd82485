/*
 * Wraps android.util.Log so that verbose, debug, info and error messages are written only when
 * logging was enabled at construction; the flag cannot change afterwards.
 */
package com.lornelix.android.protocol;

import android.util.Log;

/**
 * 协议日志信息
 * 
 *
 */
public class ProtocolLog {
	private boolean mLogEnable;

	public ProtocolLog(boolean enable) {
		mLogEnable = enable;
	}

	public void v(String tag, String msg) {
		if (this.mLogEnable) {
			Log.v(tag, msg);
		}
	}

	public void d(String tag, String msg) {
		if (this.mLogEnable) {
			Log.d(tag, msg);
		}
	}

	public void i(String tag, String msg) {
		if (this.mLogEnable) {
			Log.i(tag, msg);
		}
	}

	public void e(String tag, String msg) {
		if (this.mLogEnable) {
			Log.e(tag, msg);
		}
	}
}
