package com.rentafen.android.log.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null gives "", anything else its toString().
	 */
	public static String nullStrToEmpty(Object str) {
		return str == null ? "" : str.toString();
	}
}
