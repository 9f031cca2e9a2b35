/*
 * Opens the cache database through SQLiteOpenHelper and creates its single log table the first
 * time the database is opened; callers get the helper from getInstance and the open database from
 * getDb.
 */
package com.rentafen.android.log.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of cached logs: one "log" table.
 */
public class LogSqliteUtils extends SQLiteOpenHelper {

	private static final String DB_NAME = "rentafen_log.db";
	private static final int DB_VERSION = 1;

	private static LogSqliteUtils instance;

	private final Context context;

	private LogSqliteUtils(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * One helper for each application context.
	 */
	public static synchronized LogSqliteUtils getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new LogSqliteUtils(appContext);
		}
		return instance;
	}

	public SQLiteDatabase getDb() {
		// The first call opens or creates the file, which is when onCreate runs.
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, so reading rows ordered by _id gives them back in insert order.
		db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, app TEXT,"
				+ " device TEXT, version INTEGER, type TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
