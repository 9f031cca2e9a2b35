package com.rentafen.android.log.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

/**
 * One log: its type and content, and the app and device fields that every log shares.
 */
public abstract class BaseLog {
	protected String type;
	protected Contentable content;
	protected String timestamp;

	private String platform;
	private String appId;
	private String appPackage;
	private int appVersion;
	private String appVersionName;
	private String appChannel;
	private String appUuid;

	private String deviceVersion;
	private int deviceApiLevel;
	private String deviceModel;
	private String deviceManufacturer;
	private String deviceMac;
	private String deviceIp;
	private String deviceImei;
	private String deviceCity;
	private String deviceNetType;

	/**
	 * The log's own JSON, as stored and uploaded.
	 */
	public abstract String convertContent();

	public String getType() {
		return type;
	}

	public Contentable getContent() {
		return content;
	}

	/**
	 * The app fields as a JSON object, in a fixed order so equal fields give equal strings.
	 */
	public String getAppInfo() {
		JSONObject app = new JSONObject(true);
		app.put("id", appId);
		app.put("package", appPackage);
		app.put("version", appVersion);
		app.put("versionName", appVersionName);
		app.put("channel", appChannel);
		app.put("uuid", appUuid);
		return app.toJSONString();
	}

	/**
	 * The device fields as a JSON object, in a fixed order so equal fields give equal strings.
	 */
	public String getDeviceInfo() {
		JSONObject device = new JSONObject(true);
		device.put("version", deviceVersion);
		device.put("apiLevel", deviceApiLevel);
		device.put("model", deviceModel);
		device.put("manufacturer", deviceManufacturer);
		device.put("mac", deviceMac);
		device.put("ip", deviceIp);
		device.put("imei", deviceImei);
		device.put("city", deviceCity);
		device.put("netType", deviceNetType);
		return device.toJSONString();
	}

	/**
	 * This one log as an upload body of its own.
	 */
	@Override
	public String toString() {
		MultiLog multiLog = new MultiLog(platform);
		multiLog.setLogVersion(2);
		multiLog.setAppInfo(getAppInfo());
		multiLog.setDeviceInfo(getDeviceInfo());
		multiLog.setLogs(Collections.singletonMap(0, convertContent()));
		return multiLog.toString();
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public void setAppUuid(String appUuid) {
		this.appUuid = appUuid;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setDeviceApiLevel(int deviceApiLevel) {
		this.deviceApiLevel = deviceApiLevel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}

	public void setDeviceCity(String deviceCity) {
		this.deviceCity = deviceCity;
	}

	public void setDeviceNetType(String deviceNetType) {
		this.deviceNetType = deviceNetType;
	}
}
