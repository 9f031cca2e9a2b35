/*
 * Fills the common header of a log: setBaseLog stamps platform and time on a BaseLog, copies app
 * fields, reads device build data, and looks up MAC, IP, IMEI and network type through the helpers
 * below. Several getters check a shared static field first and fill it from the Context on first
 * use, so later calls reuse the stored value; -1 marks an unread version code and null an unread
 * string. getMultiLog creates the empty container that later groups stored logs under one header.
 */
package com.rentafen.android.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.rentafen.android.log.entity.BaseLog;
import com.rentafen.android.log.entity.MultiLog;
import com.rentafen.android.log.util.NetWorkUtils;
import com.rentafen.android.log.util.StringUtils;
import com.rentafen.android.log.util.TimeUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Fills the fields shared by every log. Most values are read once and then kept in static fields
 * of RentafenLog.
 */
public class LogCollector {
	// 获得日志载体
	public static MultiLog getMultiLog() {
		// Only the platform is set here; logVersion stays 0 until a caller sets it.
		return new MultiLog(RentafenLog.PLATFORM);
	}

	// 给BaseLog设置通用参数
	public static void setBaseLog(BaseLog log, Context context) {
		log.setPlatform(RentafenLog.PLATFORM);
		log.setTimestamp(TimeUtils.getCurrentTimeInString());

		log.setAppId(RentafenLog.appId);
		log.setAppPackage(getAppPackage(context));
		log.setAppVersion(getAppVersion(context));
		// The version name comes from getVersionName, which asks the PackageManager on each call,
		// not from the caching getAppVersionName.
		log.setAppVersionName(getVersionName(context));
		log.setAppChannel(RentafenLog.appChannel);
		log.setAppUuid(RentafenLog.appUuid);

		log.setDeviceVersion(android.os.Build.VERSION.RELEASE);
		log.setDeviceApiLevel(android.os.Build.VERSION.SDK_INT);
		log.setDeviceModel(android.os.Build.MODEL);
		log.setDeviceManufacturer(android.os.Build.MANUFACTURER);
		// MAC and IP are looked up on each call and either may be null when its lookup fails.
		log.setDeviceMac(getDeviceMac(context));
		log.setDeviceIp(getLocalIpAddress());
		log.setDeviceImei(getDeviceImei(context));
		log.setDeviceCity(RentafenLog.deviceCity);
		log.setDeviceNetType(NetWorkUtils.getNetWorkType(context));
	}

	public static String getAppPackage(Context context) {
		// The package name is read on the first call and returned from the stored field after
		// that.
		if (RentafenLog.appPackage == null) {
			RentafenLog.appPackage = context.getPackageName();
			return RentafenLog.appPackage;
		} else {
			return RentafenLog.appPackage;
		}
	}

	public static int getAppVersion(Context context) {
		// getVersionCode also returns -1 on failure, so a failed read leaves the mark in place and
		// the lookup runs again on the next call.
		if (RentafenLog.appVersion == -1) {
			RentafenLog.appVersion = getVersionCode(context);
			return RentafenLog.appVersion;
		} else {
			return RentafenLog.appVersion;
		}
	}

	public static String getAppVersionName(Context context) {
		// A null result leaves the field null, so the lookup repeats on the next call.
		if (RentafenLog.appVersionName == null) {
			RentafenLog.appVersionName = getVersionName(context);
			return RentafenLog.appVersionName;
		} else {
			return RentafenLog.appVersionName;
		}
	}

	public static String getDeviceMac(Context context) {
		// When no MAC has been stored, the value is read from Wi-Fi on each call and not saved
		// here.
		if (RentafenLog.deviceMac == null) {
			return getLocalMacAddress(context);
		} else {
			return RentafenLog.deviceMac;
		}
	}

	public static String getDeviceImei(Context context) {
		if (RentafenLog.deviceImei == null) {
			// A null device id leaves the field null, so the telephony service is asked again on
			// the next call.
			RentafenLog.deviceImei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return RentafenLog.deviceImei;
		} else {
			return RentafenLog.deviceImei;
		}
	}

	public static int getVersionCode(Context context) {
		// Returns -1 when the package lookup throws, the same value getAppVersion treats as not
		// yet read.
		int versionCode = -1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		// Returns null when the package lookup throws.
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取本机的mac地址
	 */
	public static String getLocalMacAddress(Context context) {
		// There are three outcomes: the Wi-Fi MAC text, an empty string when there is no manager
		// or connection info, or null when the service call throws.
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
			mac = (info == null) ? "" : info.getMacAddress();
		} catch (Exception e) {
		}
		return mac;
	}

	/**
	 * 获取设备IP地址
	 */
	public static String getLocalIpAddress() {
		// Walks each interface and its addresses in enumeration order and returns the first
		// non-loopback address as text, IPv4 or IPv6, whichever comes first. Returns null when
		// there is none or when an exception is thrown.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en != null
					&& en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (intf != null) {
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr != null
							&& enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (inetAddress != null
								&& !inetAddress.isLoopbackAddress()) {
							return StringUtils.nullStrToEmpty(inetAddress
									.getHostAddress());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
