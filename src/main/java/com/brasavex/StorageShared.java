package com.brasavex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept in SharedPreferences.
 */
public class StorageShared {
	public static synchronized StorageShared getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// One instance for each application context.
		if (_instance == null || _instance.context != appContext) {
			_instance = new StorageShared(appContext);
		}
		return _instance;
	}

	/** 0 when the key is not set. */
	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	private static StorageShared _instance;

	private final Context context;
	private final SharedPreferences preferences;

	private StorageShared(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("fx_storage", Context.MODE_PRIVATE);
	}
}
