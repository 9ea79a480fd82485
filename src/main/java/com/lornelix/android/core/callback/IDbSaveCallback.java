/*
 * A single-method interface reporting through one boolean whether a save succeeded.
 */
package com.lornelix.android.core.callback;

public interface IDbSaveCallback {
	void saveResult(boolean isSuccess);
}
