/*
 * Container for a batch of stored logs that share one header: platform, log format version, app
 * and device text, and a map from row id to the JSON text each row stored. toString picks the
 * output shape from logVersion.
 */
package com.rentafen.android.log.entity;

import com.rentafen.android.log.util.CollectionUtils;
import com.rentafen.android.log.util.StringUtils;

import java.util.Map;

public class MultiLog {
	private String platform;
	private int logVersion;
	private String appInfo;
	private String deviceInfo;

	private Map<Integer, String> logs;

	public MultiLog(String platform) {
		super();
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Version 1 writes only the map's own toString, such as {3=..., 7=...}, or empty text when
		// there are no logs.
		if (logVersion == 1) {
			if (logs != null && logs.size() > 0) {
				sb.append(logs.toString());
			}
		} else if (logVersion == 2) {
			sb.append("{");
			//logVersion
			sb.append("\"logVersion\":\"")
					.append(StringUtils.nullStrToEmpty(Integer.valueOf(logVersion)))
					.append("\"");
			//platform
			sb.append(",");
			sb.append("\"platform\":\"")
					.append(StringUtils.nullStrToEmpty(platform))
					.append("\"");
			//app
			sb.append(",");
			// app and device are inserted without quotes, so they must already be valid JSON
			// values.
			sb.append("\"app\":")
					.append(StringUtils.nullStrToEmpty(appInfo));
			//device
			sb.append(",");
			sb.append("\"device\":")
					.append(StringUtils.nullStrToEmpty(deviceInfo));
			//logs
			if (logs != null && logs.size() > 0) {
				sb.append(",");
				sb.append("\"logs\":[")
						.append(CollectionUtils.join(logs.values()))
						.append("]");
			}
			sb.append("}");
		}
		return sb.toString();
	}

	public int getLogVersion() {
		return logVersion;
	}

	public void setLogVersion(int logVersion) {
		this.logVersion = logVersion;
	}

	public String getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public Map<Integer, String> getLogs() {
		return logs;
	}

	public void setLogs(Map<Integer, String> logs) {
		this.logs = logs;
	}

}
