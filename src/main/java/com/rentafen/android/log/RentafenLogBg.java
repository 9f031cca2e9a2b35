/*
 * Keeps the log-monitor config as a JSON string in preferences and gives batch access to the
 * locally stored logs, working through the static context, logDao and logConfig that RentafenLog
 * holds. setRentafenLogConfig saves the JSON and installs the parsed config as the live
 * RentafenLog.logConfig, while getRentafenLogConfig only parses what is stored. Both fall back to
 * a default RentafenLogConfig when parsing yields null. Every method here needs RentafenLog.init
 * to have run first, since they use its context or logDao.
 */
package com.rentafen.android.log;

import com.rentafen.android.log.entity.RentafenLogConfig;
import com.rentafen.android.log.entity.MultiLog;
import com.rentafen.android.log.util.MapUtils;
import com.rentafen.android.log.util.PreferencesUtils;
import com.rentafen.android.log.util.TransformUtils;

import java.util.Collection;
import java.util.Map;

public class RentafenLogBg {

	private static final int ITEM_EVERY_TIME = 15;
	
	public static final String PREFERENCE_KEY_LOG = "rentafen_log";
	
	public static RentafenLogConfig setRentafenLogConfig(String jsonString) {
		// A null string is not saved, so the stored JSON stays as it was while the live config is
		// replaced by whatever parsing null gives, or the default.
		if (jsonString != null) {
			PreferencesUtils
					.putString(RentafenLog.context, PREFERENCE_KEY_LOG, jsonString);
		}
		RentafenLogConfig rentafenLogConfig = TransformUtils
				.getRentafenLogConfig(jsonString);
		if (rentafenLogConfig == null) {
			rentafenLogConfig = new RentafenLogConfig();
		}
		RentafenLog.logConfig = rentafenLogConfig;
		return rentafenLogConfig;
	}

	/**
	 * Reads preferences only and does not change RentafenLog.logConfig. RentafenLog.context must
	 * already be set.
	 */
	public static RentafenLogConfig getRentafenLogConfig() {
		String jsonString = PreferencesUtils.getString(RentafenLog.context,
				PREFERENCE_KEY_LOG);
		RentafenLogConfig rentafenLogConfig = TransformUtils
				.getRentafenLogConfig(jsonString);
		if (rentafenLogConfig == null) {
			rentafenLogConfig = new RentafenLogConfig();
		}
		return rentafenLogConfig;
	}

	/**
	 * 获取缓存监控logs
	 * 
	 * @return
	 */
	public static MultiLog getLogList() {
		return getLogList(ITEM_EVERY_TIME);
	}

	/**
	 * 获取缓存监控logs
	 * 
	 * @param size
	 * @return
	 */
	public static MultiLog getLogList(int size) {
		if (size <= 0) {
			return null;
		}
		MultiLog multiLog = RentafenLog.logDao.getLogList(size);
		if (multiLog == null) {
			return null;
		}
		Map<Integer, String> logMap = multiLog.getLogs();
		// Returns null unless a full batch is available: with the default of 15 and only 12 logs
		// stored, nothing is returned, so callers only ever get complete batches.
		if (logMap == null || logMap.size() < size) {
			return null;
		}
		return multiLog;
	}

	/**
	 * 上传缓存的监控logs
	 */
	private static void uploadLog() {
		LogUploader.uploadLog();
	}
	
	/**
	 * 根据ids删除日志
	 * 
	 * @param ids
	 * @return 删除数目，-1表示异常
	 */
	public static long deleteLogList(Collection<Integer> ids) {
		return RentafenLog.logDao.deleteLogList(ids);
	}

	/**
	 * 根据ids删除日志
	 * 
	 * @param multiLog
	 * @return 删除数目，-1表示异常
	 */
	public static long deleteLogList(MultiLog multiLog) {
		if (multiLog == null) {
			return -1;
		}
		if (MapUtils.isEmpty(multiLog.getLogs())) {
			return -1;
		}
		// The map's keys are the log ids, so passing back the MultiLog from getLogList deletes
		// exactly that batch.
		return RentafenLog.logDao.deleteLogList(multiLog.getLogs().keySet());
	}

	/**
	 * 删除全部缓存日志
	 * 
	 * @return 删除数目，-1表示异常
	 */
	public static long deleteAllLog() {
		return RentafenLog.logDao.deleteAllLog();
	}

}
