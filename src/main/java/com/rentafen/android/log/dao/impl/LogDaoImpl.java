/*
 * Stores logs in the SQLite table "log" through the handle from LogSqliteUtils. An insert turns a
 * BaseLog into content, app, device, version, type and time columns. A read picks the largest
 * group of rows that share app, device and version and returns up to limit of their contents,
 * newest first, keyed by row id, so a caller can delete exactly those rows with deleteLogList.
 * Insert and read both lock on the class object; the delete methods take no lock.
 */
package com.rentafen.android.log.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rentafen.android.log.LogCollector;
import com.rentafen.android.log.dao.LogDao;
import com.rentafen.android.log.entity.BaseLog;
import com.rentafen.android.log.entity.MultiLog;
import com.rentafen.android.log.util.LogSqliteUtils;
import com.rentafen.android.log.util.TimeUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogDaoImpl implements LogDao {
	private LogSqliteUtils sqliteUtils;

	public LogDaoImpl(LogSqliteUtils sqliteUtils) {
		this.sqliteUtils = sqliteUtils;
	}

	@Override
	public long insertLog(BaseLog log) {
		if (log == null) {
			// -1 is also what SQLiteDatabase.insert returns when it fails.
			return -1;
		}
		ContentValues cv = logToCV(log);
		// This lock is the same one getLogList holds, so an insert never runs in the middle of a
		// read in this process.
		synchronized (LogDaoImpl.class) {
			return sqliteUtils.getDb().insert("log", null,
					cv);
		}
	}

	@Override
	public long deleteAllLog() {
		return sqliteUtils.getDb()
				.delete("log", null, null);
	}

	@Override
	public long deleteLog(int logId) {
		StringBuilder whereClauseSb = new StringBuilder();
		// Builds "_id=?" so the id is bound as an argument and is not joined into the SQL text.
		whereClauseSb.append("_id").append("=?");

		String[] whereArgs = { Long.toString(logId) };

		return sqliteUtils.getDb().delete("log",
				whereClauseSb.toString(), whereArgs);
	}

	@Override
	public long deleteLogList(Collection<Integer> idCollection) {
		if (idCollection == null) {
			return 0;
		}
		// Ids [3, 7, 9] give the statement DELETE FROM log WHERE _id IN (3, 7, 9);
		String ids = TextUtils.join(", ", idCollection);
		SQLiteStatement delete = sqliteUtils.getDb().compileStatement(String.format(
				"DELETE FROM log WHERE _id IN (%s);", ids));
		try {
			return delete.executeUpdateDelete();
		} finally {
			// The compiled statement is closed even when execution throws.
			delete.close();
		}
	}

	@Override
	public MultiLog getLogList(int limit, boolean isCrashFirst) {
		synchronized (LogDaoImpl.class) {
			// Counts rows per app/device/version triple and keeps only the largest group, with
			// ties going to the higher version. Example: five version 2 rows and five version 1
			// rows with the same app and device return the version 2 group.
			String qStr = "select count(*) as c, app, device, version from log group by app, device, version order by c desc, version desc limit 1;";

			Cursor cursor = sqliteUtils.getDb().rawQuery(qStr, null);

			if (cursor != null && cursor.getCount() > 0) {
				String app = "";
				String device = "";
				String version = "";
				// If moveToFirst fails, the three keys stay empty strings.
				if (cursor.moveToFirst()) {
					app = cursor.getString(1);
					device = cursor.getString(2);
					version = cursor.getString(3);
				}
				cursor.close();

				MultiLog log = LogCollector.getMultiLog();
				try {
					// If parsing fails, logVersion keeps its default of 0, and MultiLog.toString
					// then returns empty text.
					log.setLogVersion(Integer.parseInt(version));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				log.setAppInfo(app);
				log.setDeviceInfo(device);

				String where = "app=? and device=? and version=?";
				String[] param = new String[] { app, device, version };

				// Fetches at most limit rows of the chosen group, newest time first, with the
				// limit passed as text.
				cursor = sqliteUtils.getDb().query("log",
						new String[] { "_id",
								"content" }, where, param,
						null, null, "time desc ",
						" " + limit + " ");
				// LinkedHashMap keeps the cursor's newest-first order for when MultiLog joins the
				// values.
				Map<Integer, String> logMap = new LinkedHashMap<Integer, String>();
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						logMap.put(cursor.getInt(0), cursor.getString(1));
						cursor.moveToNext();
					}
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				log.setLogs(logMap);
				return log;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				// null means no group was found, that is, the table has no rows.
				return null;
			}
		}

	}

	@Override
	public MultiLog getLogList(int limit) {
		return getLogList(limit, true);
	}

	private static ContentValues logToCV(BaseLog log) {
		if (log == null) {
			return null;
		}
		ContentValues cv = new ContentValues();
		cv.put("content", log.convertContent());
		cv.put("app", log.getAppInfo());
		cv.put("device", log.getDeviceInfo());
		// Every row is stored as version 2, the format that MultiLog.toString writes as a JSON
		// object.
		cv.put("version", Integer.valueOf(2));
		cv.put("type", log.getType());
		// The row time is taken at insert and is used to order reads; it is a separate reading
		// from the log's own timestamp.
		cv.put("time", TimeUtils.getCurrentTimeInString());
		return cv;
	}

}
