/*
 * Splits ints into bytes and joins bytes back into ints, one byte at a time with shifts and masks.
 */
package com.lornelix.android.util;

/**
 * Little-endian conversions between ints and bytes: index 0 holds the low byte.
 */
public class DataUtil {

	/**
	 * The low len bytes of value, low byte first. Bytes past the fourth are 0.
	 */
	public static byte[] intToByteArray(int value, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len && i < 4; i++) {
			// Example: 0x1234 with len 2 gives {0x34, 0x12}; with len 1 it gives only 0x34.
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/**
	 * The first (up to four) bytes as an int, b[0] the low byte, each byte unsigned. A null array
	 * gives 0.
	 */
	public static int byteToInt(byte[] b) {
		int value = 0;
		if (b != null) {
			for (int i = 0; i < b.length && i < 4; i++) {
				// The mask keeps 0xFF as 255 instead of -1; {0x34, 0x12} gives 4660.
				value |= (b[i] & 0xFF) << (8 * i);
			}
		}
		return value;
	}
}
