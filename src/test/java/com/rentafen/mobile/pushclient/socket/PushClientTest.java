/*
 * Drives the push client end to end through Robolectric against PushServer. Each test turns the
 * start request into a live SocketService with start(), waits for its register, then sends server
 * messages or service calls. It checks what comes back through server.take, Robolectric's shadows
 * or SocketWorkerImpl's static fields. SocketConsts, the server and the worker keep state across
 * tests, so setUp and tearDown reset what the tests change.
 */
package com.rentafen.mobile.pushclient.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brasavex.FxApplication;
import com.brasavex.FxConst;
import com.brasavex.StorageShared;
import com.brasavex.TestHost;
import com.brasavex.WebSite;
import com.rentafen.mobile.pushclient.http.Config;
import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;
import com.rentafen.mobile.pushserver.PushServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The push client, from the app's start, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	/**
	 * Shared by every test, so setUp clears the messages it holds.
	 */
	private PushServer server;
	private Application app;
	/**
	 * Null until start() runs; tearDown destroys it so the worker does not outlive its test.
	 */
	private ServiceController<SocketService> service;

	@Before
	public void setUp() throws Exception {
		// These static waits are shortened so retries and reconnects finish well inside take's
		// ten-second limit.
		SocketConsts.SO_REGISTER_TIMEOUT = 500;
		SocketConsts.IO_EXCEPTION_SLEEP_TIME = 100;
		SocketConsts.OTHER_EXCEPTION_SLEEP_TIME = 100;
		SocketConsts.WAIT_REGISTER_SLEEP_TIME = 100;
		server = PushServer.shared();
		server.clear();
		// Sends the client's settings request to the server, which answers with its own socket
		// port.
		Config.API_HOST = server.getApiHost();
		app = RuntimeEnvironment.getApplication();
		TestHost.setWifi(true);
	}

	@After
	public void tearDown() {
		// Tests change these shared values, so they are put back for the next test.
		server.ackRegister = true;
		server.registerAckCode = SocketConsts.CODE_OK;
		SocketConsts.TRY_COUNT = 5;
		if (service != null) {
			service.destroy();
		}
	}

	/** Runs the start request that FxApplication made, as Android would, and takes the register. */
	private JSONObject start() throws Exception {
		// Whichever service the app last asked to start; tests that call createClient clear the
		// list first, so this request is theirs.
		Intent request = shadowOf(app).getNextStartedService();
		System.out.println("app asked for " + request.getComponent().getShortClassName());
		// create() then startCommand(flags 0, startId 1), the order Android uses.
		service = Robolectric.buildService(SocketService.class, request).create().startCommand(0, 1);
		// Waits up to ten seconds and returns null if no register came.
		JSONObject register = server.take(SocketConsts.TYPE_REGISTER);
		System.out.println("server got " + register);
		return register;
	}

	/** A broadcast sent, left undelivered. */
	private Intent broadcast(String action) throws InterruptedException {
		return TestHost.await(() -> {
			// Scans the sent broadcasts in order and returns the first with the action, or null if
			// none matches yet.
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			for (Intent intent : sent) {
				if (action.equals(intent.getAction())) return intent;
			}
			return null;
		}, false);
	}

	@Test
	public void registersWithStoredUserAndDevice() throws Exception {
		// Stored before createClient, so the register carries this id.
		StorageShared.getInstance(app).putLong(FxConst.FX_DEVICE_USER_ID, 110000000123L);
		shadowOf(app).clearStartedServices();
		((FxApplication) app).createClient(app);
		JSONObject register = start();
		// The device id the worker holds is the one it registers with, and it must not be empty.
		assertEquals(SocketWorkerImpl.deviceId, register.getString("deviceId"));
		assertFalse(register.getString("deviceId").isEmpty());
		assertEquals("a-ajkfx", register.getString("appName"));
		assertEquals(110000000123L, register.getLongValue("userId"));
		// No token was stored, and the register sends "0".
		assertEquals("0", register.getString("authToken"));
		// Comes from TestHost.setWifi(true) in setUp.
		assertEquals("WIFI", register.getJSONObject("ext").getString("networkType"));
	}

	@Test
	public void pushedMessageShowsNotification() throws Exception {
		start();
		server.send("{\"type\":\"send\",\"mid\":\"m1\",\"data\":{\"msgType\":\"push\","
				+ "\"body\":{\"title\":\"New home\",\"content\":\"Two rooms\",\"url\":\"http://m.portal.example/brasavex/1\"}}}");
		System.out.println("server pushed a message");
		// The client acks a send with the same mid before or while it shows the notification.
		assertEquals("m1", server.take(SocketConsts.TYPE_SEND_ACK).getString("mid"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected under id 1.
		Notification notification = TestHost.await(() -> shadowOf(nm).getNotification(1));
		String title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("notification: " + title + " / " + text);
		assertEquals("New home", title);
		assertEquals("Two rooms", text);
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent is the one that opens WebSite.
		Intent open = opens[opens.length - 1];
		assertEquals(WebSite.class.getName(), open.getComponent().getClassName());
		// The extra holds the pushed body as JSON, so the url survives the trip.
		assertEquals("http://m.portal.example/brasavex/1", JSONObject.parseObject(
				open.getStringExtra(SocketConsts.BROADCAST_COLUMN_BODY)).getString("url"));
	}

	@Test
	public void pingIsAnsweredWithExt() throws Exception {
		start();
		server.send("{\"type\":\"ping\"}");
		JSONObject ack = server.take(SocketConsts.TYPE_PING_ACK);
		assertNotNull(ack);
		// The ping ack carries the worker's status counters in ext.
		assertTrue(ack.getJSONObject("ext").containsKey("STATUS_SOCKET_WORKER_START_COUNT"));
	}

	@Test
	public void quitClearsLoginAndBroadcasts() throws Exception {
		StorageShared.getInstance(app).putLong(FxConst.FX_DEVICE_USER_ID, 42L);
		shadowOf(app).clearStartedServices();
		((FxApplication) app).createClient(app);
		start();
		server.send("{\"type\":\"quit\",\"code\":\"quit\"}");
		assertNotNull(broadcast(SocketConsts.ACTION_QUIT));
		// Quit resets the worker's user id to 0 even though 42 was stored.
		assertEquals(0, SocketWorkerImpl.userId);
	}

	@Test
	public void chatPushIsBroadcastAndHasMessageAsksForIt() throws Exception {
		// FxReceiver reads only a pushed body, which chat broadcasts don't carry.
		shadowOf(app).clearRegisteredReceivers();
		start();
		server.send("{\"type\":\"send\",\"mid\":\"m5\",\"data\":{\"msgType\":\"chat\",\"body\":"
				+ "{\"action\":\"push_message\",\"messages\":[{\"text\":\"hi\"}]}}}");
		Intent chat = broadcast(SocketConsts.ACTION_RECEIVE_DATA);
		assertEquals("m5", chat.getStringExtra(SocketConsts.COLUMN_MID));
		assertEquals("chat", chat.getStringExtra(SocketConsts.BROADCAST_COLUMN_TYPE));
		// The messages array reaches the broadcast as its JSON text.
		assertEquals("[{\"text\":\"hi\"}]", chat.getStringExtra(SocketConsts.BROADCAST_COLUMN_BODY_MESSAGES));

		server.send("{\"type\":\"send\",\"mid\":\"m6\",\"data\":{\"msgType\":\"chat\",\"body\":"
				+ "{\"action\":\"has_message\",\"target\":\"t1\"}}}");
		// The client answers has_message with a send carrying get_message, the same mid and the
		// target.
		JSONObject get = server.take(SocketConsts.TYPE_SEND);
		assertEquals("m6", get.getString("mid"));
		assertEquals("get_message", get.getJSONObject("data").getString("action"));
		assertEquals("t1", get.getJSONObject("data").getString("target"));
	}

	@Test
	public void loginAndLogoutRegisterAgain() throws Exception {
		start();
		SocketService.userLogin(app, 777L, "token7");
		// Runs the main-looper work that userLogin queued, so the service gets the login before
		// take starts waiting.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject login = server.take(SocketConsts.TYPE_REGISTER);
		assertEquals(777L, login.getLongValue("userId"));
		assertEquals("token7", login.getString("authToken"));

		SocketService.userLogout(app);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject logout = server.take(SocketConsts.TYPE_REGISTER);
		// After logout the client registers again as user 0.
		assertEquals(0L, logout.getLongValue("userId"));
	}

	@Test
	public void sendMessageAndAck2AreWritten() throws Exception {
		start();
		SocketService.sendMessage(app, "w1", "hello", "dev2", 99L);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject write = server.take(SocketConsts.TYPE_WRITE);
		assertEquals("w1", write.getString("mid"));
		assertEquals("hello", write.getString("data"));
		assertEquals("dev2", write.getString("toDeviceId"));
		assertEquals(99L, write.getLongValue("toUserId"));
		// The sender's device id is filled in from the worker.
		assertEquals(SocketWorkerImpl.deviceId, write.getString("fromDeviceId"));

		SocketService.sendAck2(app, "a1", Arrays.asList("1", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject ack2 = server.take(SocketConsts.TYPE_SEND);
		assertEquals("send_ack2", ack2.getJSONObject("data").getString("action"));
		assertEquals(Arrays.asList("1", "2"), ack2.getJSONObject("data").getJSONArray("msgIds").toJavaList(String.class));
	}

	@Test
	public void registerWithoutAckIsRetried() throws Exception {
		server.ackRegister = false;
		int empty = SocketConsts.STATUS_REGISTER_RECEIVE_EMPTY;
		start();
		// start() already took the first register, so this one is a retry made after no ack came
		// within SO_REGISTER_TIMEOUT.
		assertNotNull(server.take(SocketConsts.TYPE_REGISTER));
		// The static counter rises with each register that gets no ack.
		assertTrue(SocketConsts.STATUS_REGISTER_RECEIVE_EMPTY > empty);
	}

	@Test
	public void emptyReadMakesTheWorkerReconnect() throws Exception {
		start();
		int connections = server.getConnections();
		int empty = SocketConsts.STATUS_RECEIVE_EMPTY;
		// An uncompressed frame with a zero-length body.
		server.sendFrame(0, new byte[0]);
		// The worker counts the empty read, drops the socket, and registers again on a new
		// connection.
		assertNotNull(server.take(SocketConsts.TYPE_REGISTER));
		assertEquals(empty + 1, SocketConsts.STATUS_RECEIVE_EMPTY);
		assertEquals(connections + 1, server.getConnections());
	}

	@Test
	public void refusedRegisterOrNoConnectionFailsTheOpen() {
		// Opened directly, without the service or worker.
		SocketChannelImpl channel = new SocketChannelImpl(app);
		server.registerAckCode = "refused";
		// The server acks with a code other than CODE_OK, and open treats that as failure.
		assertThrows(IOException.class, channel::open);

		server.registerAckCode = SocketConsts.CODE_OK;
		SocketConsts.TRY_COUNT = 0;
		// With TRY_COUNT at 0, open must fail as well; tearDown puts it back to 5.
		assertThrows(IOException.class, channel::open);
	}
}
