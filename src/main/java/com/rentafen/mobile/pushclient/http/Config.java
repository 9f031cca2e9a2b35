/*
 * Holds the API host in a mutable static field that getApiHost returns.
 */
package com.rentafen.mobile.pushclient.http;

public class Config {

	// api的地址
	public static String API_HOST = "http://api.example";

	public static String getApiHost() {
		return API_HOST;
	}
}
