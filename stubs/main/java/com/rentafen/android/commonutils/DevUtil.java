/*
 * Stand-in for the maker's commonutils library, which can't be had: the debuggable flag and
 * logging through android.util.Log.
 */
package com.rentafen.android.commonutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class DevUtil {

	private static boolean debug = false;

	public static void initialize(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}
}
