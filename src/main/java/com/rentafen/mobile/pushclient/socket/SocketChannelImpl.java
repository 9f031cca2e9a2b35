/*
 * Opens, registers and closes the single push connection a service uses, tracking progress in a
 * status that moves from INIT to CONNECTING to REGISTERING to REGISTERED. Host, IP, ports and the
 * SSL choice are static and are loaded on the first connect, from the server's client settings or
 * else from local defaults. open drops any old client, checks the network, connects, sends the
 * register message and blocks until the ack arrives. close frees the client and resets the status.
 */
package com.rentafen.mobile.pushclient.socket;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.rentafen.mobile.pushclient.HttpClient;
import com.rentafen.mobile.pushclient.http.Config;
import com.rentafen.mobile.pushclient.socket.exceptions.ConnectJsonException;
import com.rentafen.mobile.pushclient.socket.exceptions.NetworkInVaidException;
import com.rentafen.mobile.pushclient.socket.exceptions.ServiceNotStartException;
import com.rentafen.mobile.pushclient.tool.NetWorkUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 管理socket的open close write
 *
 */
public class SocketChannelImpl implements SocketChannel {
	
	/**
	 * Shared by all instances; a null host is what makes connect load the settings.
	 */
	private static String REMOTE_HOST;
	private static int REMOTE_RAW_PORT;
	private static int REMOTE_SSL_PORT;
	/**
	 * When true, REMOTE_SSL_PORT is used, otherwise REMOTE_RAW_PORT, for both the hostname attempt
	 * and the IP retry.
	 */
	private static boolean IS_SSL = true;
	private static String REMOTE_IP;
	
	/**
	 * Set when the server settings carry not_start "1"; useServerSetting then throws
	 * ServiceNotStartException out through connect.
	 */
	public static boolean NOT_START = false;
	
	/**
	 * 初始化状态
	 */
	public static int STATUS_INIT = 1;
	/**
	 * 连接服务器成功
	 */
	public static int STATUS_CONNECTING = 2;
	/**
	 * 注册中
	 */
	public static int STATUS_REGISTERING = 3;
	/**
	 * 注册成功
	 */
	public static int STATUS_REGISTERTED = 4;
	
	private SocketClient socketClient;
	/**
	 * Volatile so that a status() call on another thread sees the latest write.
	 */
	private volatile int status = STATUS_INIT;
	private Context context;
	
	@Override
	public int status(){
		return status;
	}
	
	public SocketChannelImpl(Context context) {
		this.context = context;
	}
	
	private void initHostAndPort(){
		// 从配置连接
		if(useServerSetting()) {
			LogUtil.logDebug("use server settings");
		} else{
			LogUtil.logDebug("use local settings");
			useLocalSetting();
		}
	}
	
	/**
	 * Later connects then target REMOTE_IP directly; a null IP leaves the host unchanged.
	 */
	public static void forceUseIp() {
		if (REMOTE_IP != null) {
			LogUtil.logDebug("force use ip " + REMOTE_IP);
			REMOTE_HOST = REMOTE_IP;
		}
	}
	
	private void useLocalSetting() {
		REMOTE_HOST = "203.0.113.10";
		REMOTE_IP = "203.0.113.10";
		REMOTE_RAW_PORT = 80;
		REMOTE_SSL_PORT = 443;
	}

	/**
	 * 从服务器获取配置
	 */
	@SuppressWarnings("unchecked")
	private boolean useServerSetting() {
		boolean rt = false;
		String jsonString = null;
		try {
			jsonString = HttpClient.doGet(Config.getApiHost() +"/rentafen/4.0/setting/client?is_nocheck=1&version=2&socket_version=1.0");
		} catch (UnknownHostException e) {}
		if(jsonString == null) return rt;
		try {
			LogUtil.logDebug("get server settings " + jsonString);
			Map<String,Object> data = SocketHelper.jsonToMap(jsonString);
			if(data.containsKey("status") && data.get("status").equals("ok")){
				Map<String,Object> results = (Map<String, Object>) data.get("results");
				if (results.containsKey("socket_service")) {
					Map<String,Object> options = (Map<String, Object>) results.get("socket_service");
					String notStart = (String) options.get("not_start");
					// Only the exact string "1" disables the service; an absent key or any other
					// value keeps it enabled.
					NOT_START = notStart != null && notStart.equals("1");
					if (NOT_START) {
						throw new ServiceNotStartException("ServiceNotStartException");
					}
					REMOTE_HOST = (String) options.get("remote_host");
					REMOTE_IP = (String) options.get("remote_ip");
					REMOTE_RAW_PORT = Integer.parseInt((String) options.get("remote_raw_port"));
					REMOTE_SSL_PORT = Integer.parseInt((String) options.get("remote_ssl_port"));
					String isSsl = (String) options.get("is_ssl");
					IS_SSL = isSsl != null && isSsl.equals("1");
					rt = true;
				} else {
					LogUtil.logDebug("server settings not contain socket_service ...");
				}
			}
		} catch (ServiceNotStartException e) {
			// 不启动server
			throw e;
		} catch (Exception e) {
			LogUtil.logError("use service setting error", e);
		}
		return rt;
	}
	

	/**
	 * The elapsed time is stored in STATUS_CONNECT_MILLI_SECOND whether or not a client was made,
	 * and the status becomes CONNECTING only when one was.
	 */
	private void connect() throws IOException{
		long t1 = System.currentTimeMillis();
		if(REMOTE_HOST == null) initHostAndPort();
		try {
			// The hostname is tried first, and REMOTE_IP is retried on UnknownHostException. A
			// second failure is swallowed; no client then fails the connect below.
			socketClient = SocketClientFactory.getSocketClient(context, REMOTE_HOST, IS_SSL ? REMOTE_SSL_PORT : REMOTE_RAW_PORT, IS_SSL, SocketConsts.TRY_COUNT);
		}catch(UnknownHostException e){
			LogUtil.logError("UnknownHostException " + NetWorkUtil.isNetWorkAvailable(context), e);
			try {
				// Counts hostname failures in a shared static counter before the IP retry.
				++SocketConsts.STATUS_UNKNOWN_HOST_EXCEPTION;
				socketClient = SocketClientFactory.getSocketClient(context, REMOTE_IP, IS_SSL ? REMOTE_SSL_PORT : REMOTE_RAW_PORT, IS_SSL, SocketConsts.TRY_COUNT);
			} catch (Exception e2) {
			}
		}finally{
			SocketConsts.STATUS_CONNECT_MILLI_SECOND = System.currentTimeMillis() - t1;
			if(socketClient != null){
				LogUtil.logDebug("connected use time "+SocketConsts.STATUS_CONNECT_MILLI_SECOND);
				status = STATUS_CONNECTING;
			}
		}
		if(socketClient == null) throw new IOException("connect failed " + REMOTE_HOST);
	}
	
	/**
	 * The old client is freed before connecting, so its socket is released before the field is
	 * overwritten. The status must be REGISTERING before the ack wait, because the wait only moves
	 * it forward; if it is still REGISTERING afterwards, the client is dropped and the failure
	 * thrown.
	 */
	private void doRegister() throws IOException{
		freeSocketClient();
		connect();
		status = STATUS_REGISTERING;
		write(SocketHelper.buildRegisterMessage(context));
		waitRegisterAck();
		if(status == STATUS_REGISTERING){
			freeSocketClient();
			socketClient = null;
			throw new IOException("register not acked");
		}
	}
	
	@SuppressWarnings("unchecked")
	private void waitRegisterAck() throws IOException{
		long t1 = System.currentTimeMillis();
		try{
			if(socketClient == null) return ;
			String message = socketClient.readString();
			if(message == null) throw new IOException("waitRegisterAck receive null");
			Map<String,Object> data = SocketHelper.jsonToMap(message);
			// Only a REGISTER_ACK with an OK code marks the channel registered and applies
			// SO_READ_TIMEOUT. Any other reply leaves the status REGISTERING.
			if(SocketConsts.TYPE_REGISTER_ACK.equals(data.get(SocketConsts.COLUMN_TYPE))
					&& SocketConsts.CODE_OK.equals(data.get(SocketConsts.COLUMN_CODE))){
				status = STATUS_REGISTERTED;
				socketClient.setReadTimeout();
			}
		}catch(IOException e){
			// A null read or any socket failure counts as an empty register reply before it is
			// rethrown.
			++SocketConsts.STATUS_REGISTER_RECEIVE_EMPTY;
			throw e;
		}catch(JSONException e){
			// Malformed JSON is counted and rethrown as ConnectJsonException carrying the parser's
			// message.
			++SocketConsts.STATUS_REGISTER_JSON_ERROR;
			throw new ConnectJsonException("connect json error" + e.getMessage());
		}finally{
			SocketConsts.STATUS_REGISTER_MILLI_SECOND = System.currentTimeMillis() - t1;
			LogUtil.logDebug("register ack use time "+SocketConsts.STATUS_REGISTER_MILLI_SECOND);
		}
	}
	
	@Override
	public SocketClient open() throws IOException {
		freeSocketClient();
		// Without a network, open fails with NetworkInVaidException before any settings request or
		// connect.
		if (!NetWorkUtil.isNetWorkAvailable(context)) {
			throw new NetworkInVaidException("in open");
		}
		doRegister();
		return socketClient;
	}
	
	@Override
	public void close() {
		freeSocketClient();
		status = STATUS_INIT;
	}
	
	private void freeSocketClient(){
		SocketHelper.freeSocketClient(socketClient);
		socketClient = null;
	}
	
	@Override
	public void write(String msg) throws IOException {
		socketClient.writeMsg(msg);
	}
	
	@Override
	public void setRegistered(){
		status = STATUS_REGISTERTED;
	}
}
