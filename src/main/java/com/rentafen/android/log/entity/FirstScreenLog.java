/*
 * Builds the JSON of a first-screen timing log: the type comes from AppStartLog, the time is
 * written as a bare number, and the timestamp is whatever setTimestamp gave.
 */
package com.rentafen.android.log.entity;

/**
 * First-screen performance, filed like AppStartLog under childType "firstScreen".
 */
public class FirstScreenLog extends BaseLog {
	private static final String TYPE_CONTENT = "firstScreen";
	private final int time;

	public FirstScreenLog(int time) {
		this.type = AppStartLog.TYPE_LOG;
		this.time = time;
	}

	@Override
	public String convertContent() {
		return "{\"type\":\"" + type + "\",\"childType\":\"" + TYPE_CONTENT + "\",\"content\":"
				+ time + ",\"timestamp\":\"" + timestamp + "\"}";
	}
}
