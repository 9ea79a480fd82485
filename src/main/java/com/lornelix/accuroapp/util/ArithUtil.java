/*
 * Wraps each double into a BigDecimal built from its string form, applies one operation, and
 * converts the result back to double.
 */
package com.lornelix.accuroapp.util;

import java.math.BigDecimal;

/**
 * Decimal arithmetic on doubles through BigDecimal, so 0.1 + 0.2 gives 0.3. Division keeps 10
 * decimals, rounded half up.
 */
public class ArithUtil {
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		// Double.toString gives the short decimal form, so 0.1 becomes exactly 0.1 rather than its
		// binary expansion; NaN or an infinity makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * v2 must not be 0 (BigDecimal throws ArithmeticException); callers check before dividing.
	 */
	public static double div(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// div(1, 3) gives 0.3333333333, with ten decimals.
		return b1.divide(b2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
