/*
 * Hands a whole list of T back in one call, as a single-method interface.
 */
package com.lornelix.android.core.callback;

import java.util.ArrayList;

public interface IDbReadCallback<T> {
	void callback(ArrayList<T> list);
}
