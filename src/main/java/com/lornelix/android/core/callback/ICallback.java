/*
 * A single-method interface through which a result of type T is handed back to the caller.
 */
package com.lornelix.android.core.callback;

/**
 * Result callback. Callers get it on the UI thread.
 */
public interface ICallback<T> {
	void callback(T obj);
}
