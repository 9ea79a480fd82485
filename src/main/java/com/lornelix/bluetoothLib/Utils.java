/*
 * Formats a byte array as a hex string, for logging or display.
 */
package com.lornelix.bluetoothLib;

public class Utils {

	/**
	 * Two upper-case hex digits per byte, no separators: {0x0A, (byte) 0xFF} gives "0AFF". Null
	 * gives "".
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				// The mask gives the unsigned value 0 to 255, so each byte always takes exactly
				// two digits.
				sb.append(String.format("%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
