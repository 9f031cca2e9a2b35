/*
 * Skips the upload when mobile upload is off and the active network is not Wi-Fi, then takes one
 * batch from RentafenLogBg and posts its JSON body as UTF-8.
 */
package com.rentafen.android.log;

import android.util.Log;

import com.rentafen.android.log.entity.MultiLog;
import com.rentafen.android.log.util.NetWorkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one batch of cached logs, and removes it once the server took it.
 */
public class LogUploader {

	public static final String UPLOAD_URL = "http://api.example/common/appLog.html";

	public static void uploadLog() {
		if (!RentafenLog.logConfig.isMobileUpload()
				&& !NetWorkUtils.NETWORK_TYPE_WIFI.equals(NetWorkUtils.getNetWorkType(RentafenLog.context))) {
			return;
		}
		MultiLog multiLog = RentafenLogBg.getLogList();
		// No batch means nothing is cached for upload yet.
		if (multiLog == null) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(multiLog.toString().getBytes("UTF-8"));
			out.close();
			// Only a 200 reply deletes the batch; any other status or an exception leaves its rows
			// in the database.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				RentafenLogBg.deleteLogList(multiLog);
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.w("RentafenLog", "upload failed", e);
		}
	}
}
