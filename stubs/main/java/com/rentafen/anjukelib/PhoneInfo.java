/*
 * Stand-in for the maker's anjukelib library, which can't be had: the device and app facts that
 * the push client reports, read from the device.
 */
package com.rentafen.anjukelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class PhoneInfo {

	public static String DeviceID = "";
	public static String NewID = "";
	public static String OSVer = "";
	public static String AppVer = "";
	public static String OSDesc = "";

	public static void initialize(Context context, String appName) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		DeviceID = androidId == null ? "" : androidId;

		// An id made once and kept, so the device id is never empty.
		SharedPreferences sp = context.getSharedPreferences("phone_info", Context.MODE_PRIVATE);
		NewID = sp.getString("new_id", null);
		if (NewID == null) {
			NewID = UUID.randomUUID().toString();
			sp.edit().putString("new_id", NewID).commit();
		}

		OSVer = Build.VERSION.RELEASE;
		OSDesc = Build.MODEL;
		try {
			AppVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			AppVer = "";
		}
	}
}
