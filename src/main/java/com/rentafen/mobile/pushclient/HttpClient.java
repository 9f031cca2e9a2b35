/*
 * Performs a plain HTTP GET with 20-second connect and read timeouts, reading the whole body in 1
 * KB chunks and decoding it as UTF-8.
 */
package com.rentafen.mobile.pushclient;

import com.rentafen.mobile.pushclient.socket.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpClient {

	/**
	 * A GET that returns the body, or null on any failure but an unknown host, which is thrown.
	 */
	public static String doGet(String url) throws UnknownHostException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int c; (c = in.read(buf)) != -1;) {
				bos.write(buf, 0, c);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (UnknownHostException e) {
			// Rethrown so callers can tell an unresolved host apart from other failures, which
			// return null.
			throw e;
		} catch (Exception e) {
			LogUtil.logError("doGet error " + url, e);
			return null;
		} finally {
			// Runs on every path, including the rethrow.
			if (conn != null) conn.disconnect();
		}
	}
}
