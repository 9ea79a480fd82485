/*
 * Reads this app's versionName from the package manager, turning both a missing package entry and
 * a null name into an empty string.
 */
package com.lornelix.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/**
	 * The versionName of this package, "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
