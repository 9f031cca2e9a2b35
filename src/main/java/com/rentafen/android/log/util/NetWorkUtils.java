package com.rentafen.android.log.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public static final String NETWORK_TYPE_WIFI = "WIFI";

	/**
	 * The active network's type name, "WIFI" on Wi-Fi, or "" with no active network.
	 */
	public static String getNetWorkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}
}
