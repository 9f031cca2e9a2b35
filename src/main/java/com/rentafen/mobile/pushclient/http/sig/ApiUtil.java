package com.rentafen.mobile.pushclient.http.sig;

import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;

import java.util.HashMap;

public class ApiUtil {

	public static String getQtime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The query parameters every trace report carries: the time and the client's identity.
	 */
	public static HashMap<String, String> getExtraParamsHashMap(String qtime) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qtime", qtime);
		params.put("appName", SocketWorkerImpl.appName);
		params.put("deviceId", SocketWorkerImpl.deviceId);
		return params;
	}
}
