/*
 * Sends socket-layer log lines to the device log and reports errors to a remote trace endpoint.
 * logError formats the failure and passes it to sendToHttp only on Wi-Fi and only when
 * SocketService.context is set. sendToHttp queues the request on a two-thread pool, where the
 * worker merges in the signature extras, builds a GET URL and runs it with a short-lived HTTP
 * client. Debug and warn lines also call writeToFile.
 */
package com.rentafen.mobile.pushclient.socket;

import android.os.Environment;

import com.rentafen.android.commonutils.DevUtil;
import com.rentafen.mobile.pushclient.http.sig.ApiUtil;
import com.rentafen.mobile.pushclient.socket.exceptions.ReceiveEmptyIOException;
import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;
import com.rentafen.mobile.pushclient.tool.NetWorkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LogUtil {

	/**
	 * Two threads limit how many trace requests run at once; further ones wait in the pool's
	 * queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(2);
	
	public static void sendToHttp(final String action,final Map<String, String> params){
		executorService.execute(new Runnable(){
			@Override
			public void run() {
				sendToHttp0(action,params);
			}
		});
	}
	
	private static void sendToHttp0(String action,Map<String, String> params){
		try {
			// The caller's map is changed in place by adding the extra params; a null map is
			// replaced by the extras alone.
			if(params != null){
				params.putAll(ApiUtil.getExtraParamsHashMap(ApiUtil.getQtime()));
			}else{
				params = ApiUtil.getExtraParamsHashMap(ApiUtil.getQtime());
			}
			// Only parameter values are URL-encoded; the action and the keys are appended as
			// given.
			String url = "http://api.example/common/appTrace.html?action="+action+getParams(params);
			doGet(url);
		} catch (Exception e) {
			DevUtil.w(getTagName(), "sendToHttp error", e);
		}
	}
	
	private static String getTagName(){
		// Empty until SocketWorkerImpl.appName is set, otherwise "appName#" followed by TAG_NAME.
		return SocketWorkerImpl.appName == null ? "" : (SocketWorkerImpl.appName+"#"+SocketConsts.TAG_NAME);
	}
	
	private static String getParams(Map<String, String> params) throws UnsupportedEncodingException{
		if(params != null){
			StringBuilder sb = new StringBuilder();
			for (String key : params.keySet()) {
				sb.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Any failure is logged and returns null. Each call builds its own client with 20-second
	 * connect and socket timeouts and shuts down its connection manager afterwards.
	 */
	private static String doGet(String url) {
		if(DevUtil.isDebug()){
			logDebug("get url: "+url);
		}
		String rt = null;
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 20 * 1000);
		httpClient.getParams().setParameter("http.socket.timeout", 20 * 1000);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if(DevUtil.isDebug()){
				logDebug(response.getStatusLine().toString());
			}
			rt = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			DevUtil.w(getTagName(), "", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return rt;
	}
	
	public static void logError(String message, Throwable tr) {
		DevUtil.w(getTagName(), getMessagePrefix() + message, tr);
		String result;
		// A null throwable or a ReceiveEmptyIOException reports only the message; other throwables
		// add the tag, class name and exception message, separated by tabs.
		if (tr != null && !(tr instanceof ReceiveEmptyIOException)) {
			result = getTagName() + "\t" + message + "\t"
					+ tr.getClass().getName() + "\t" + tr.getMessage();
		} else {
			result = message;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("exception", result);
		if(SocketService.context != null
				&& SocketConsts.NETWORK_TYPE_WIFI.equals(NetWorkUtil.getNetworkTypeName(SocketService.context.getApplicationContext()))){
			sendToHttp("debug-socket", params);
		}
	}

	@SuppressWarnings("unused")
	public static void logError(String message, Socket socket, Throwable tr) {
		if (socket != null) {
			message = "socket: " + socket.toString() + "\t" + message;
		}
		logError(message, tr);
	}

	public static void logDebug(String message) {
		DevUtil.d(getTagName(), getMessagePrefix() + message);
		writeToFile(message, null);
	}

	@SuppressWarnings("unused")
	public static void logWarn(String message) {
		DevUtil.w(getTagName(), getMessagePrefix() + message, null);
		writeToFile(message, null);
	}

	private static String getMessagePrefix(){
		return Thread.currentThread().getId() + " "
				+ Thread.currentThread().getName() + " ";
	}

	/**
	 * Deletes socket.log from external storage when it is writable, ignoring any error.
	 */
	private static void writeToFile(String message, Throwable tr) {
		final File sddir = Environment.getExternalStorageDirectory();
		final File logfile = new File(sddir + "/socket.log");
		try {
			if (logfile.canWrite()) {
				logfile.delete();
			}
		} catch (Exception e) {
		}
	}
	
}
