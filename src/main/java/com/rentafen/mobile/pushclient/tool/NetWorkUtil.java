package com.rentafen.mobile.pushclient.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;

import com.rentafen.android.commonutils.NetworkUtil;
import com.rentafen.mobile.pushclient.socket.SocketService;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

public class NetWorkUtil {

	public static boolean isNetWorkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/**
	 * The active network's type name, "WIFI" on Wi-Fi, or "" with no active network.
	 */
	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * The active network's DNS servers, empty before the service has started or with no network.
	 */
	public static List<InetAddress> getLocalDns() {
		if (SocketService.context == null) return Collections.emptyList();
		ConnectivityManager cm = getConnectivityManager(SocketService.context);
		LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
		return lp == null ? Collections.<InetAddress>emptyList() : lp.getDnsServers();
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
