package com.rentafen.android.log;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.rentafen.android.log.dao.LogDao;
import com.rentafen.android.log.dao.impl.LogDaoImpl;
import com.rentafen.android.log.entity.RentafenLogConfig;
import com.rentafen.android.log.entity.AppStartLog;
import com.rentafen.android.log.entity.BaseLog;
import com.rentafen.android.log.entity.CrashLog;
import com.rentafen.android.log.entity.ExceptionLog;
import com.rentafen.android.log.entity.FirstScreenLog;
import com.rentafen.android.log.entity.HttpExceptionLog;
import com.rentafen.android.log.entity.HttpPerformanceLog;
import com.rentafen.android.log.entity.PageCreateLog;
import com.rentafen.android.log.entity.PerformanceLog;
import com.rentafen.android.log.util.LogSqliteUtils;
import com.rentafen.android.log.util.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static entry point for recording monitoring logs. init must run first: every record method
 * passes through filter, which dereferences logConfig.
 */
public class RentafenLog {


	/**
	 * 平台
	 */
	final static String PLATFORM = "android";

	/**
	 * 上下文
	 */
	static Context context;

	static RentafenLogConfig logConfig;

	/**
	 * 监控log dao，负责本地log存取
	 */
	static LogDao logDao;

	/**
	 * 应用id
	 */
	static String appId = null;

	/**
	 * 应用包名
	 */
	static String appPackage = null;

	/**
	 * 应用版本号
	 */
	static int appVersion = -1;

	/**
	 * 应用版本名称
	 */
	static String appVersionName = null;

	/**
	 * 应用渠道号
	 */
	static String appChannel = null;

	/**
	 * 应用UUID
	 */
	static String appUuid = null;

	/**
	 * 设备mac地址
	 */
	static String deviceMac = null;

	/**
	 * 设备IMEI码
	 */
	static String deviceImei = null;

	/**
	 * 用户所在城市id
	 */
	static String deviceCity = null;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            Context#getApplicationContext()
	 * @param appId
	 *            App ID
	 * @param appChannel
	 *            App渠道
	 * @param appUuid
	 *            UUID
	 */
	public static void init(Context context, String appId, String appChannel,
			String appUuid) {
		// Only an Application context is accepted, so the static field never holds an Activity.
		if (!(context instanceof Application)) {
			throw new IllegalArgumentException(
					"context must be Context#getApplicationContext().");
		}
		RentafenLog.context = context;
		RentafenLog.appId = appId;
		RentafenLog.appChannel = appChannel;
		RentafenLog.appUuid = appUuid;

		logDao = new LogDaoImpl(LogSqliteUtils.getInstance(context));
		
		// Must come after context is assigned, because the config is read from preferences through
		// RentafenLog.context.
		logConfig = RentafenLogBg.getRentafenLogConfig();
	}

	/**
	 * 设置城市id
	 * 
	 * @param city
	 */
	public static void setCity(String city) {
		deviceCity = city;
	}

	/**
	 * 记录Crash异常
	 * 
	 * @param msg
	 * @return 日志字符串
	 */
	public static String crash(String msg) {
		CrashLog log = new CrashLog(msg);
		// Common fields are filled before filtering, so the returned string includes them even
		// when the log is not stored.
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录HTTP异常
	 * 
	 * @param url
	 * @param code
	 * @param msg
	 * @return 日志字符串
	 */
	public static String excepHttp(String url, int code, String msg) {
		HttpExceptionLog log = new HttpExceptionLog(url, code, msg);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录HTTP异常（包含代码执行异常）
	 * 
	 * @param url
	 * @param code
	 * @param ex
	 * @return 日志字符串
	 */
	public static String excepHttp(String url, int code, Throwable ex) {
		String msg = Log.getStackTraceString(ex);
		return excepHttp(url, code, msg);
	}

	/**
	 * 记录异常（包含代码执行异常）
	 * 
	 * @param e
	 * @return 日志字符串
	 */
	public static String excep(Throwable e) {
		return excep(Log.getStackTraceString(e));
	}

	/**
	 * 记录异常
	 * 
	 * @param msg
	 * @return 日志字符串
	 */
	public static String excep(String msg) {
		ExceptionLog log = new ExceptionLog(msg);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录异常
	 * 
	 * @param type
	 *            异常类型
	 * @param msg
	 * @return 日志字符串
	 */
	public static String excep(String type, String msg) {
		// 过滤系统类型
		if (!filterSelfType(type)) {
			// Reserved or empty types are rejected before any log object is built.
			throw new RuntimeException(
					"type cannot be null or empty, and cannot be crash, exception, performance, ");
		}
		ExceptionLog log = new ExceptionLog(type, msg);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 是否系统预定义的type类型
	 * 
	 * @return true：不是系统类型，false：系统类型或为空
	 */
	private static boolean filterSelfType(String type) {
		// The reserved names are compared case-sensitively, so "Crash" is accepted.
		if (StringUtils.isEmpty(type) || type.equals("crash")
				|| type.equals("exception") || type.equals("performance")) {
			return false;
		}
		return true;
	}

	/**
	 * 记录异常（包含代码执行异常）
	 * 
	 * @param type
	 *            异常类型
	 * @param e
	 * @return 日志字符串
	 */
	public static String excep(String type, Throwable e) {
		return excep(type, Log.getStackTraceString(e));
	}

	/**
	 * 记录HTTP性能
	 * 
	 * @param url
	 * @param time
	 * @return 日志字符串
	 */
	public static String perfHttp(String url, int time) {
		HttpPerformanceLog log = new HttpPerformanceLog(url, time);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录启动性能
	 * 
	 * @param time
	 * @return 日志字符串
	 */
	public static String perfAppStart(int time) {
		AppStartLog log = new AppStartLog(time);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录页面生成性能
	 * 
	 * @param pageId
	 * @param time
	 * @return 日志字符串
	 */
	public static String perfPageCreate(String pageId, int time) {
		PageCreateLog log = new PageCreateLog(pageId, time);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录应用性能
	 * 
	 * @param time
	 * @return 日志字符串
	 */
	public static String perf(int time) {
		PerformanceLog log = new PerformanceLog(time);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 记录应用性能
	 * 
	 * @param key
	 * @param value
	 * @return 日志字符串
	 */
	public static String perf(String key, int value) {
		PerformanceLog log = new PerformanceLog(key, value);
		LogCollector.setBaseLog(log, context);

		insertLog(log);
		return log.toString();
	}

	/**
	 * 往sqlite插入一条log
	 * 
	 * @param log
	 * @return true：已存储，false：被过滤
	 */
	private static boolean insertLog(BaseLog log) {
		// The public recorders ignore this result and return the log string either way.
		boolean isSave = false;
		if (filter(log)) {
			logDao.insertLog(log);
			isSave = true;
		}
		return isSave;
	}

	/**
	 * false为过滤掉
	 * 
	 * @param log
	 * @return
	 */
	private static boolean filter(BaseLog log) {
		// The checks are independent instanceof tests. A log whose class extends another checked
		// class must pass every matching switch.
		if (log == null) {
			return false;
		}

		if (!logConfig.isOpen()) {
			return false;
		}

		if (log instanceof CrashLog) {
			if (!logConfig.isCrashSwich()) {
				return false;
			}
		}
		if (log instanceof HttpExceptionLog) {
			if (!logConfig.isHttpExceSwitch()) {
				return false;
			}

		}
		if (log instanceof ExceptionLog) {
			if (!logConfig.isOtherExceSwitch()) {
				return false;
			}

		}
		if (log instanceof HttpPerformanceLog) {
			if (!logConfig.isHttpPerfSwitch()) {
				return false;
			}

		}
		if (log instanceof AppStartLog) {
			if (!logConfig.isAppStartPerfSwitch()) {
				return false;
			}

		}
		if (log instanceof FirstScreenLog) {
			if (!logConfig.isFirstScreenPerfSwitch()) {
				return false;
			}

		}
		if (log instanceof PageCreateLog) {
			if (!logConfig.isPageCreatePerfSwitch()) {
				return false;
			}

		}
		if (log instanceof PerformanceLog) {
			if (!logConfig.isOtherPerfSwitch()) {
				return false;
			}

		}

		// URL rules apply only after the switches pass. A log with null content is dropped.
		if (log instanceof HttpExceptionLog) {
			HttpExceptionLog.HttpExceptionLogContent httpExceLog = (HttpExceptionLog.HttpExceptionLogContent) log
					.getContent();
			if (httpExceLog == null
					|| !filterRegx(httpExceLog.url, logConfig.isBlackList(),
							logConfig.getHttpExceBL(), logConfig.getHttpExceWL())) {
				return false;
			}
		}

		if (log instanceof HttpPerformanceLog) {
			HttpPerformanceLog.HttpPerformanceLogContent httpPerfLog = (HttpPerformanceLog.HttpPerformanceLogContent) log
					.getContent();
			if (httpPerfLog == null
					|| !filterRegx(httpPerfLog.url, logConfig.isBlackList(),
							logConfig.getHttpPerfBL(), logConfig.getHttpPerfWL())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 正则匹配
	 * 
	 * @param str
	 * @param isBlack
	 * @param blackRegxs
	 * @param whiteRegxs
	 * @return false：需要过滤掉
	 */
	private static boolean filterRegx(String str, boolean isBlack,
			List<String> blackRegxs, List<String> whiteRegxs) {
		// With a null or empty list the result equals isBlack. Blacklist mode then keeps
		// everything, and whitelist mode drops everything.
		boolean flag = isBlack;
		List<String> regxs = isBlack ? blackRegxs : whiteRegxs;
		if (regxs != null && regxs.size() != 0) {
			flag = true;
			// An invalid pattern or null str throws and leaves flag as it stands: true before any
			// pattern was tried, so the log is kept.
			try {
				for (String regx : regxs) {
					Pattern p = Pattern.compile(regx);
					Matcher m = p.matcher(str);

					// Blacklist: any match drops the log. Whitelist: any match keeps it.
					if (isBlack) {
						if (m.find()) {
							flag = false;
							break;
						}
					} else {
						flag = m.find();
						if (flag) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

}
