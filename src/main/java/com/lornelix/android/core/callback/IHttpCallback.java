/*
 * A result arrives through the inherited callback method, and a failure through error.
 */
package com.lornelix.android.core.callback;

/**
 * Http result callback. error gets the HTTP status, or -1 when no status was received.
 */
public interface IHttpCallback<T> extends ICallback<T> {
	void error(int errorCode, String errorMessage);
}
