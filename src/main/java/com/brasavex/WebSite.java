package com.brasavex;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.mobile.pushclient.socket.SocketConsts;

import org.apache.cordova.CordovaActivity;

/**
 * The main screen: the html app in Cordova's web view.
 */
public class WebSite extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = FxConst.FX_MAIN_URL;
		// Opened from a push notification: the pushed body may name the page to open.
		String body = getIntent().getStringExtra(SocketConsts.BROADCAST_COLUMN_BODY);
		if (body != null) {
			String pushedUrl = JSONObject.parseObject(body).getString(SocketConsts.BROADCAST_COLUMN_BODY_URL);
			if (pushedUrl != null) {
				url = pushedUrl;
			}
		}
		loadUrl(url);
	}
}
