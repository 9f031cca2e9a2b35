/*
 * Holds one client's user id, device id, app name and host, and controls debug logging through
 * static state. Each constructor call rewrites the shared log tag to "pushclient-" plus the app
 * name and sets the shared debug flag, so the most recently built Config decides every v and
 * pushLog call.
 */
package com.rentafen.mobile.pushclient.service;

import android.util.Log;

public class Config {

	private String userId;
	private String deviceId;
	private String appName;
	private String host;
	private static String LOG_PUSH_TAG = "pushclient";
	private static boolean isDebug;
	
	public Config(String userId, String deviceId, String appName, String host,boolean isDebug){
		this.userId = userId;
		this.deviceId = deviceId;
		this.appName = appName;
		this.host = host;
		LOG_PUSH_TAG="pushclient-"+appName;
		Config.isDebug=isDebug;
	}
	
	public static void v(String tag, String msg) {
		if(isDebug()) {
			Log.d(tag, msg);
	    }
	}
	
	public static void pushLog(String msg) {
		// Goes through v, so nothing prints until a Config has been built with debug set to true.
		Config.v(LOG_PUSH_TAG, msg+" threadId="+Thread.currentThread().getId());
	}
	
	public static boolean isDebug(){
		return isDebug;
	}

	public String getUserId() {
		return userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	
	public String getAppName() {
		return appName;
	}

	public String getHost() {
		return host;
	}
}
