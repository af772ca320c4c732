/*
 * Parses strings into numbers with a fallback value instead of exceptions, and maps booleans to
 * and from the strings "1" and "0".
 */
package com.rendaro.common.helper;

import android.text.TextUtils;

import java.math.BigDecimal;

public class StringParser {

	public static int parseInt(String originValue) {
		return parseIntOrDefault(originValue, 0);
	}

	/**
	 * Null or empty input returns the default without parsing; malformed text such as "1.5" or
	 * "12a", and numbers beyond int range, throw NumberFormatException and so also yield the
	 * default.
	 */
	public static int parseIntOrDefault(String originValue, int defaultValue) {
		int intValue = defaultValue;
		if (!TextUtils.isEmpty(originValue)) {
			try {
				intValue = Integer.parseInt(originValue);
			} catch (NumberFormatException ignore) {
				intValue = defaultValue;
			}
		}
		return intValue;
	}

	public static float parseFloat(String originValue) {
		return parseFloatOrDefault(originValue, 0);
	}

	public static float parseFloatOrDefault(String originValue, float defaultValue) {
		float floatValue = defaultValue;
		if (!TextUtils.isEmpty(originValue)) {
			try {
				floatValue = Float.parseFloat(originValue);
			} catch (NumberFormatException ignore) {
				floatValue = defaultValue;
			}
		}
		return floatValue;
	}

	public static BigDecimal parseBigDecimal(String originValue) {
		return parseBigDecimalOrDefault(originValue, BigDecimal.ZERO);
	}

	/**
	 * Keeps the scale written in the text, so "1.50" gives a value with scale 2.
	 */
	public static BigDecimal parseBigDecimalOrDefault(String originValue, BigDecimal defaultValue) {
		BigDecimal decimalValue = defaultValue;
		if (!TextUtils.isEmpty(originValue)) {
			try {
				decimalValue = new BigDecimal(originValue);
			} catch (NumberFormatException ignore) {
				decimalValue = defaultValue;
			}
		}
		return decimalValue;
	}

	/**
	 * use "1" or "0" to represent boolean value "true" or "false"
	 * you can do vice-versa evaluation with isTrue/isFalse() below
	 *
	 * @return "1" if flag == true, otherwise "0"
	 */
	public static String booleanToString(boolean flag) {
		return flag ? "1" : "0";
	}

	public static String ZERO = "0"; // for false
	public static String ONE = "1"; // for true

	/**
	 * Only an exact match of ONE counts as true; "true", " 1" and null are all false, and isFalse
	 * is simply the negation, so it returns true for null.
	 */
	public static boolean isTrue(String originValue) {
		return ONE.equals(originValue);
	}

	public static boolean isFalse(String originValue) {
		return !isTrue(originValue);
	}
}
