/*
 * Drives the WebSite activity under Robolectric and calls the FxTools plugin directly, capturing
 * its PluginResult in a field through an overridden CallbackContext. The tests cover the URL
 * loaded at start with and without a pushed body, deviceRegister's stored user number with its
 * login and error paths, networkReload's online and offline pages, displayMessage's toasts from
 * the main thread and a background thread, and isExistInSet's pattern matching.
 */
package com.brasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.rentafen.mobile.pushclient.socket.SocketConsts;
import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, and the plugin's actions as a page's cordova.exec reaches them. */
@RunWith(RobolectricTestRunner.class)
public class WebSiteTest {

	/**
	 * Overwritten by each exec call, so assertions read the latest action's result.
	 */
	private PluginResult result;

	@Before
	public void setUp() {
		// No push service runs here, so the login broadcast finds no receiver: retry quickly.
		SocketConsts.SEND_BROADCAST_FAIL_SLEEP_TIME = 1;
	}

	private static CordovaWebView appView(WebSite activity) {
		// The activity's web view field is read by reflection.
		return ReflectionHelpers.getField(activity, "appView");
	}

	private static String loadedUrl(WebSite activity) {
		// Idling the main looper first lets any posted loadUrl run before the last loaded URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
	}

	/** Runs the action through the plugin that Cordova's PluginManager makes from config.xml. */
	private boolean exec(WebSite activity, String action, String rawArgs) throws Exception {
		CordovaPlugin plugin = appView(activity).getPluginManager().getPlugin("FxTools");
		// Only sendPluginResult is overridden, so the result is stored here instead of being sent
		// to a page.
		return plugin.execute(action, rawArgs, new CallbackContext("FxTools1", appView(activity)) {
			@Override
			public void sendPluginResult(PluginResult pluginResult) {
				result = pluginResult;
			}
		});
	}

	@Test
	public void opensMainUrlOrThePushedUrl() {
		// With no extras, onCreate loads FX_MAIN_URL.
		assertEquals(FxConst.FX_MAIN_URL, loadedUrl(Robolectric.setupActivity(WebSite.class)));

		Intent push = new Intent(RuntimeEnvironment.getApplication(), WebSite.class)
				.putExtra(SocketConsts.BROADCAST_COLUMN_BODY, "{\"title\":\"t\",\"url\":\"http://m.portal.example/brasavex/9\"}");
		WebSite opened = Robolectric.buildActivity(WebSite.class, push).setup().get();
		assertEquals("http://m.portal.example/brasavex/9", loadedUrl(opened));
	}

	@Test
	public void deviceRegisterStoresCityAndUserNumberAndLogsIn() throws Exception {
		WebSite activity = Robolectric.setupActivity(WebSite.class);
		// The arguments are the user number 123 and the city id 11, which the plugin stores as
		// 110000000123.
		assertTrue(exec(activity, "deviceRegister", "[123, 11]"));
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals("deviceRegister is success", result.getStrMessage());
		assertEquals(110000000123L, StorageShared.getInstance(activity).getLong(FxConst.FX_DEVICE_USER_ID));
		// Registering also logs in, which sets SocketWorkerImpl.userId.
		assertEquals(110000000123L, SocketWorkerImpl.userId);

		// The same user again does not log in again.
		SocketWorkerImpl.userId = 5;
		exec(activity, "deviceRegister", "[123, 11]");
		assertEquals(5, SocketWorkerImpl.userId);
	}

	@Test
	public void deviceRegisterWithoutCityStoresNothing() throws Exception {
		WebSite activity = Robolectric.setupActivity(WebSite.class);
		// A zero city and a missing city give the same error.
		for (String args : Arrays.asList("[123, 0]", "[123]")) {
			exec(activity, "deviceRegister", args);
			assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
			assertEquals("city_id is 0 or null", result.getStrMessage());
		}
		// 0 is what StorageShared returns for an unset key, so neither call stored anything.
		assertEquals(0, StorageShared.getInstance(activity).getLong(FxConst.FX_DEVICE_USER_ID));
	}

	@Test
	public void networkReloadLoadsHomeOnlineAndOfflinePageOffline() throws Exception {
		WebSite activity = Robolectric.setupActivity(WebSite.class);
		// With Wi-Fi connected, networkReload loads the home site.
		TestHost.setWifi(true);
		exec(activity, "networkReload", "[true]");
		assertEquals("https://m.homesite.example/brasavex", loadedUrl(activity));

		TestHost.setWifi(false);
		exec(activity, "networkReload", "[true]");
		// With no active network it loads the bundled network.html page and shows the default
		// toast.
		assertEquals("file:///android_asset/www/network.html", loadedUrl(activity));
		assertEquals("网络不给力，重新加载试试", ShadowToast.getTextOfLatestToast());
		// Confirms that the offline page really ships in the www assets.
		assertTrue(Arrays.asList(activity.getAssets().list("www")).contains("network.html"));
	}

	@Test
	public void displayMessageToastsTextOrDefault() throws Exception {
		WebSite activity = Robolectric.setupActivity(WebSite.class);
		exec(activity, "displayMessage", "[\"Saved\"]");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// A null text and a missing text both fall back to the default message.
		exec(activity, "displayMessage", "[null]");
		assertEquals("网络不给力，重新加载试试", ShadowToast.getTextOfLatestToast());
		exec(activity, "displayMessage", "[]");
		assertEquals("网络不给力，重新加载试试", ShadowToast.getTextOfLatestToast());

		// Cordova runs the plugin on its bridge thread, which has no Looper.
		Executors.newSingleThreadExecutor().submit(() -> exec(activity, "displayMessage", "[\"Sent\"]")).get();
		// The toast is shown through the main looper, so the looper has to be idled before the
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void isExistInSetFindsAnyPatternAnywhere() {
		FxTools tools = FxTools.getInstance();
		// True when any one pattern is found in the URL: "^/x" fails because the URL does not
		// start with it, but "brasavex/l" appears inside.
		assertTrue(tools.isExistInSet("http://m.portal.example/brasavex/list", new HashSet<>(Arrays.asList("^/x", "brasavex/l"))));
		assertFalse(tools.isExistInSet("http://m.portal.example/", new HashSet<>(Arrays.asList("brasavex"))));
		// An empty set matches nothing.
		assertFalse(tools.isExistInSet("anything", Collections.<String>emptySet()));
		// The single-string form takes one pattern, here with an escaped dot.
		assertTrue(tools.isExistInSet("http://m.portal.example/brasavex", "portal\\.example"));
		assertFalse(tools.isExistInSet("http://m.portal.example/", "brasavex"));
	}
}
