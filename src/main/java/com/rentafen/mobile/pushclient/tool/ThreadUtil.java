package com.rentafen.mobile.pushclient.tool;

public class ThreadUtil {

	/**
	 * Returns early, without an exception, when the thread is interrupted.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
