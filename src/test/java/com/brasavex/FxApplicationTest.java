/*
 * Checks that starting the application asks to start SocketService after setting a device id and
 * the app name on SocketWorkerImpl, and that createClient, run after a user id is stored, copies
 * that id to SocketWorkerImpl and starts the service again.
 */
package com.brasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentafen.mobile.pushclient.socket.SocketService;
import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxApplicationTest {

	@Test
	public void startAsksForSocketServiceWithStoredUserAndDevice() {
		FxApplication app = (FxApplication) RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
		assertFalse(SocketWorkerImpl.deviceId.isEmpty());
		assertEquals("a-ajkfx", SocketWorkerImpl.appName);

		// The same number that deviceRegister stores for the arguments 123 and 11 in WebSiteTest.
		StorageShared.getInstance(app).putLong(FxConst.FX_DEVICE_USER_ID, 110000000123L);
		app.createClient(app);
		assertEquals(110000000123L, SocketWorkerImpl.userId);
		assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
