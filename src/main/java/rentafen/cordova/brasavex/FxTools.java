/*
 * A Cordova plugin that lets the web page register the device for push, reload the page based on
 * connectivity and show a toast. execute routes each action name to one of these methods.
 * networkReload checks isConnect, loads the remote home page, the local offline page or both a
 * page and a toast. deviceRegister builds a single number from the user and city ids and compares
 * it with the value kept in StorageShared. It calls SocketService.userLogin only when that number
 * has changed. initialize must run before any action, because it sets mContext and webView.
 */
package rentafen.cordova.brasavex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.rentafen.mobile.pushclient.socket.SocketService;
import com.brasavex.FxConst;
import com.brasavex.StorageShared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class FxTools extends CordovaPlugin {

	private String deviceRegister = "deviceRegister";
	private String networkReload = "networkReload";
	private String displayMessage = "displayMessage";

	private Context mContext;
	private CordovaWebView webView;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.mContext = cordova.getActivity();
		this.webView = webView;
	}

	/**
	 * Returns true for the three actions and false for any other, which Cordova reports as an
	 * invalid action. Only deviceRegister sends a callback result.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		Boolean isPrompt = true;
		Log.v("fxapp", "action : " + action);

		if (action.equals(deviceRegister)) {// 推送注册

			Log.v("fxapp", "deviceRegister is Running");

			if (this.deviceRegister(args)) {

				Log.v("fxapp", this.deviceRegister + " Status.Ok");

				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, "deviceRegister is success"));
			} else {

				Log.v("fxapp", this.deviceRegister + " Status.Error");

				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, "city_id is 0 or null"));
			}
		} else if (action.equals(networkReload)) {

			this.networkReload(args);

		} else {
			if (action.equals(displayMessage)) {

				this.displayMessage(args);
			}

			// Unknown actions end up returning false here; networkReload and deviceRegister keep
			// the initial true.
			isPrompt = action.equals(displayMessage);
		}
		return isPrompt;
	}

	public void networkReload(JSONArray args) {
		Log.v("fxapp", "network-reload " + args.length());

		boolean isInit = false;

		try {
			// A missing or non-boolean first argument leaves isInit false, so the offline page is
			// not loaded.
			isInit = args.getBoolean(0);// 是否是由index对网络进行初始化
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Connectivity is checked again before each step. When offline, the empty array makes
		// getString(0) throw inside displayMessage, so the default message is shown.
		if (this.isConnect(mContext)) {
			Log.v("fxapp", "network-reload: is-exist");
			this.webView.loadUrl("https://m.homesite.example/brasavex");
		}

		if (isInit && !this.isConnect(mContext)) {
			Log.v("fxapp",
					"network-reload: is-not-exist , url : "
							+ buildLocalUrl("network.html"));
			this.webView.loadUrl(this.buildLocalUrl("network.html"));
		}

		if (!this.isConnect(mContext)) {
			Log.v("fxapp", "network-reload: is-not-exist, message");
			JSONArray msg = new JSONArray();
			this.displayMessage(msg);
		}

	}

	public void displayMessage(JSONArray args) {
		String msg = "网络不给力，重新加载试试";

		try {
			// A missing argument or the literal string "null" keeps the default message.
			if (args != null && !"null".equals(args.getString(0))) {
				msg = args.getString(0);

				Log.v("fxapp", "displayMessage : " + msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The bridge thread has no Looper, so the toast is made on the UI thread.
		final String text = msg;
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public String buildLocalUrl(String src) {
		String launchUrl;
		Pattern schemeRegex = Pattern.compile("^[a-z-]+://");
		Matcher matcher = schemeRegex.matcher(src);
		if (matcher.find()) {
			launchUrl = src;
		} else {
			launchUrl = "file:///android_asset/www/"
					+ (src.charAt(0) == '/' ? src.substring(1) : src);
		}

		return launchUrl;
	}

	public boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// Both the connected flag and the CONNECTED state are required, and any
					// exception counts as offline.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}

		return false;
	}

	public boolean deviceRegister(JSONArray args) {

		Log.v("fxapp", "deviceRegister is running");
		Boolean is_exist = false;

		// Ids that are missing or not integers stay 0, and a cityId of 0 or below returns false
		// without touching storage.
		int userId = 0;
		int cityId = 0;
		try {
			userId = args.getInt(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			cityId = args.getInt(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.v("fxapp", "cityId:" + cityId);
		Log.v("fxapp", "userId:" + userId);

		if (0 < cityId) {
			is_exist = true;
			String userId_string = userId + "";
			String cityId_string = cityId + "";

			// 用户ID左侧补0至10位，再拼接在城市ID之后
			int j, userId_string_count, j_count;
			// For userId 123 and cityId 5, the user part is padded to "0000000123" and the result
			// is "50000000123", parsed as 50000000123. A negative userId puts "-" inside the
			// string, so parseLong throws.
			userId_string_count = userId_string.length();
			j_count = 10 - userId_string_count;
			if (j_count > 0) {
				for (j = 0; j < j_count; j++)
					userId_string = "0" + userId_string;
			}

			String userId_city = cityId_string + userId_string;
			long userIdNumber = Long.parseLong(userId_city);

			Log.v("fxapp", "register:" + "userIdNumber" + userIdNumber
					+ ";userId:" + userId + ";cityId:" + cityId + ";");

			/**
			 * 获取存储好的用户ID
			 */

			long localNumber = StorageShared.getInstance(this.mContext).getLong(
					FxConst.FX_DEVICE_USER_ID);

			Log.v("fxapp", "localNumber:" + localNumber);
			Log.v("fxapp", "userIdNumber:" + userIdNumber);

			/**
			 * 如果这次允许的ID和以前ID不同，进行社交登陆
			 */
			if (localNumber != userIdNumber) {
				// The new number is stored before the login call, so a later call with the same
				// ids skips login.
				Log.v("fxapp", "deviceRegister : repeat");
				StorageShared.getInstance(this.mContext).putLong(
						FxConst.FX_DEVICE_USER_ID, userIdNumber);
				SocketService.userLogin(mContext, userIdNumber, "0");
			}

		}

		return is_exist;
	}
}
