/*
 * Application subclass that, on process start, stores itself as the shared instance and
 * initializes two helper libraries with the app context and a fixed app name. It then starts a
 * socket push service configured with the stored user id and a device id.
 */
package com.brasavex;

import android.app.Application;
import android.content.Context;

import com.rentafen.android.commonutils.DevUtil;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.mobile.pushclient.socket.SocketService;

public class FxApplication extends Application {
	static public FxApplication getInstance() {
		if (_instance == null) _instance = new FxApplication();
		return _instance;
	} // static public FxApplication getInstance()
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the library calls, so getInstance during them returns this live object rather
		// than a new one.
		_instance = this;
		DevUtil.initialize(this);
        PhoneInfo.initialize(this, kAppName);
        createClient(this);
		
	} // public void onCreate()

    public void createClient(Context context) {
        SocketService.Config c = new SocketService.Config();
        c.userId = StorageShared.getInstance(this).getLong(FxConst.FX_DEVICE_USER_ID);
        c.authToken = "0";
        // Two identifiers are concatenated into one device id string.
        c.deviceId = PhoneInfo.DeviceID + PhoneInfo.NewID;
        c.appName = kAppName;
        c.closeWhenLogout = false;

        SocketService.start(context, c);
    }

	static private FxApplication _instance;
	
	
	private final static String kAppName = "a-ajkfx";
}
