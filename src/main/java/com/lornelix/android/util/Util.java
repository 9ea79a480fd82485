/*
 * Static helpers for input checks, lenient number parsing, fixed-decimal text and joining request
 * pairs; each returns a fallback instead of throwing on null or bad input.
 */
package com.lornelix.android.util;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class Util {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * A null string is not an email.
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * The trimmed string as an int, 0 when it is null or not a number.
	 */
	public static int parseIntByString(String str) {
		try {
			// A null str throws NullPointerException here and is caught along with the parse
			// errors; "12.5" also gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The trimmed string as a double, 0 when it is null or not a number.
	 */
	public static double parseDoubleByString(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * One decimal, rounded half up, always with a '.' (for example 70.0), since the text is also
	 * parsed back and sent to the server.
	 */
	public static String getPointAfterOneDataStr(double value) {
		// Locale.US stops a locale that writes decimal commas from producing "70,0".
		return String.format(Locale.US, "%.1f", value);
	}

	/**
	 * Two decimals, rounded half up, always with a '.' (for example 1.75).
	 */
	public static String getPointAfterTwoDataStr(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * "name1=value1&name2=value2"; "" for a null list. Used for logging only, so nothing is
	 * encoded.
	 */
	public static String nameValuePairtToString(ArrayList<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				if (pair == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is written as "null"; the pairs (a,1), null, (b,2) give "a=1&b=2".
				sb.append(pair.getName()).append('=').append(pair.getValue());
			}
		}
		return sb.toString();
	}
}
