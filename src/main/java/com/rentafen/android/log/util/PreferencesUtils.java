/*
 * Reads and writes strings in the private "rentafen_log" preferences file; each call looks the
 * file up again from the given context.
 */
package com.rentafen.android.log.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "rentafen_log";

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * null when the key is not set.
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
