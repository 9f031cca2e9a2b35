/*
 * Runs a started Android service that keeps the push socket workers going, and gives the app
 * static entry points for talking to it. The static helpers first store start, login or logout
 * state in SocketWorkerImpl's static fields. They then post local broadcasts, with any payload
 * JSON-encoded in an extra, and retry when no receiver takes them. onCreate builds the
 * WorkerDispatchImpl and schedules a repeating alarm that sends a new start command to the
 * service. Each start command calls handleWorkers unless SocketChannelImpl.NOT_START is set, and
 * onDestroy stops the workers.
 */
package com.rentafen.mobile.pushclient.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.rentafen.mobile.pushclient.socket.beans.MessageSendAck2;
import com.rentafen.mobile.pushclient.socket.beans.MessageWrite;
import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;
import com.rentafen.mobile.pushclient.socket.threads.WorkerDispatch;
import com.rentafen.mobile.pushclient.socket.threads.WorkerDispatchImpl;
import com.rentafen.mobile.pushclient.tool.NetWorkUtil;
import com.rentafen.mobile.pushclient.tool.ThreadUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SocketService extends Service {

	
	/**
	 * Set to the service instance in onCreate, so it stays null until the service has been created
	 * once.
	 */
	public static Context context;

	/**
	 * Returns without starting anything when deviceId is null or empty. The config goes to
	 * SocketWorkerImpl before startService, so it is already stored when onStartCommand runs.
	 */
	public static void start(Context context, Config config) {

		if (config.deviceId == null || (config.deviceId != null && config.deviceId.length() == 0))
			return;

		SocketWorkerImpl.setStartParams(config);

		LogUtil.logDebug("start service "+"uid:" + SocketWorkerImpl.userId);
		Intent intent = new Intent(context, SocketService.class);
		context.getApplicationContext().startService(intent);
	}

	/**
	 * The sender ids are read from SocketWorkerImpl's static fields at call time. The broadcast's
	 * result is discarded, so the caller cannot tell whether any receiver got the message.
	 */
	public static void sendMessage(Context context, String mid, Object data, String toDeviceId, Long toUserId) {

		MessageWrite messageWriteToServer = new MessageWrite();
		messageWriteToServer.mid = mid;
		messageWriteToServer.data = data;
		messageWriteToServer.toDeviceId = toDeviceId;
		messageWriteToServer.toUserId = toUserId;
		messageWriteToServer.fromDeviceId = SocketWorkerImpl.deviceId;
		messageWriteToServer.fromUserId = SocketWorkerImpl.userId;

		sendLocalBroadcaseWithTry(context, buildSimpleIntent(SocketConsts.ACTION_WRITE_TO_SOCKET,
				SocketConsts.INTENT_EXT_DATA, messageWriteToServer));
	}

	/**
	 * MessageSendAck2 creates its data object itself, so msgIds can be assigned directly without a
	 * null check on data.
	 */
	public static void sendAck2(Context context, String mid, List<String> msgIds) {
		MessageSendAck2 messageAck2 = new MessageSendAck2();
		messageAck2.mid = mid;
		messageAck2.data.msgIds = msgIds;
		sendLocalBroadcaseWithTry(context,
				buildSimpleIntent(SocketConsts.ACTION_WRITE_TO_SOCKET, SocketConsts.INTENT_EXT_DATA, messageAck2));
	}

	/**
	 * Puts the payload in the extra as a fastjson string, so receivers must parse it back from
	 * text.
	 */
	private static Intent buildSimpleIntent(String action, String extName, Object extData) {

		Intent intentSend = new Intent();
		intentSend.setAction(action);
		intentSend.putExtra(extName, JSON.toJSONString(extData));
		return intentSend;
	}

	/**
	 * LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this tries up
	 * to SEND_BROADCAST_TRY_COUNT times and blocks the calling thread between attempts. With a
	 * count of 3 and no receiver, it makes three sends and three sleeps, including one after the
	 * last failure, then returns false.
	 */
	private static boolean sendLocalBroadcaseWithTry(Context context, Intent intent) {
		boolean rt = false;

		for (int i = 0; i < SocketConsts.SEND_BROADCAST_TRY_COUNT; i++) {
			rt = LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

			if (rt) {
				break;
			}

			ThreadUtil.sleep(SocketConsts.SEND_BROADCAST_FAIL_SLEEP_TIME);
		}

		return rt;
	}

	/**
	 * Sends an intent that carries only the action and no extras.
	 */
	private static boolean sendLocalBroadcaseWithTry(Context context, String action) {
		Intent intentSend = new Intent();
		intentSend.setAction(action);

		return sendLocalBroadcaseWithTry(context, intentSend);
	}

	/**
	 * The params are stored before broadcasting so that whatever handles ACTION_LOGIN can read
	 * them.
	 */
	public static void userLogin(Context context, long _userId, String _authToken) {

		SocketWorkerImpl.setLogintParams(_userId, _authToken);
		sendLocalBroadcaseWithTry(context, SocketConsts.ACTION_LOGIN);
	}

	public static void userLogout(Context context) {

		SocketWorkerImpl.setLogoutParams();
		sendLocalBroadcaseWithTry(context, SocketConsts.ACTION_LOGOUT);
	}

	/**
	 * Created in onCreate; onStartCommand and onDestroy both use it.
	 */
	WorkerDispatch workerDispatch;

	/**
	 * deviceId defaults to empty, so start refuses to run unless the caller sets it.
	 */
	public static class Config {
		public String deviceId = "";
		public String appName = "";
		public long userId = 0;
		public boolean closeWhenLogout = false;
		public String authToken = "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		LogUtil.logDebug("onCreate");
		
		workerDispatch = new WorkerDispatchImpl(this);
		
		// The DNS lookups in checkIp run on their own thread, so onCreate does not wait for them.
		setAlarm();
		checkIp();
		
		context = this;
		
		super.onCreate();
	}

	private void checkIp() {
		
		new Thread() {

			@Override
			public void run() {
				// If any lookup throws, the whole report is dropped and nothing is logged.
				try{
		               doWork();
		          }catch(Exception e)
		          { }
		
			}
			
			 private void doWork() throws UnknownHostException 
			 {
				 
				 // Resolves each host in turn and joins the InetAddress strings with tabs, then
				 // sends them with a random UUID and the local DNS list under the tag "debug-ip".
				 StringBuffer sb = new StringBuffer();
				 sb.append(InetAddress.getByName("api.pushvendor.example").toString()).append("\t");
				 sb.append(InetAddress.getByName("api.rentvendor.example").toString()).append("\t");
				 sb.append(InetAddress.getByName("api.housevendor.example").toString()).append("\t");
				 sb.append(InetAddress.getByName("push10.pushvendor.example").toString()).append("\t");
				 sb.append(InetAddress.getByName("amtp.pushvendor.example").toString()).append("\t");
				 sb.append(InetAddress.getByName("shanghai.pushvendor.example").toString()).append("\t");
				 sb.append(InetAddress.getByName("m.pushvendor.example").toString()).append("\t");
				 
				 Map<String, String> params = new HashMap<String, String>();
				 params.put("ips", sb.toString());
				 params.put("uuid", UUID.randomUUID().toString());
				 params.put("dnses", NetWorkUtil.getLocalDns().toString());
				 LogUtil.sendToHttp("debug-ip", params);
			 }
		}.start();
		
	}

	@Override
	public void onDestroy() {
		LogUtil.logDebug("onDestroy");
		workerDispatch.stopWorkers();
		super.onDestroy();
	}
	
	 @Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) 
	 {
		LogUtil.logDebug("onStartCommand startId: " + startId+ " last active "+SocketConsts.STATUS_LAST_ACTIVE_TIME);
	        
		  // While NOT_START is true, the command only logs and neither the counter nor the workers
		  // are touched.
		  if(SocketChannelImpl.NOT_START)
		  {
			  LogUtil.logDebug("not start true onStartCommand");
		  }
		  else
		  {
			  SocketConsts.STATUS_SOCKET_SERVICE_START_COUNT++;
			  workerDispatch.handleWorkers();
		  }
		
		// START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last
		// intent if the process is killed.
		return START_REDELIVER_INTENT;
		
		}
	

	 private void setAlarm() {
		 
		    Intent intent = new Intent(getApplicationContext(), SocketService.class);
		    // Uses request code 0 with FLAG_UPDATE_CURRENT, so every onCreate yields a matching
		    // PendingIntent and replaces the earlier alarm rather than adding another one.
		    PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		    // RTC_WAKEUP wakes the device. The first firing comes SERVICE_CHECK_TIME ms from now,
		    // and later ones come every SERVICE_CHECK_TIME ms after that.
		    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SocketConsts.SERVICE_CHECK_TIME, SocketConsts.SERVICE_CHECK_TIME, pendingIntent);
	 
		  }

}
