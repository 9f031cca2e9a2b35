package com.brasavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the tests need of the host: a network, and waiting on the main looper. */
public class TestHost {

	/** Makes Wi-Fi the active, connected network, or leaves none with false. */
	public static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The shadow leaves out the type's name, which the app reads.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
	}

	/** Runs the main looper until the value is there, for up to ten seconds. */
	public static <T> T await(Supplier<T> value) throws InterruptedException {
		return await(value, true);
	}

	/** Waits until the value is there, for up to ten seconds, running the main looper or not. */
	public static <T> T await(Supplier<T> value, boolean idle) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (idle) shadowOf(Looper.getMainLooper()).idle();
			T t = value.get();
			if (t != null) {
				return t;
			}
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}
}
