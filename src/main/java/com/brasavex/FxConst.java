package com.brasavex;

/**
 * Class for store constant value.
 *
 *
 */
public class FxConst {
	// url
	/** fx html app main page url */
	final public static String FX_MAIN_URL = "https://m.portal.example/brasavex";
	/**
	 * Configure endpoint; the query fixes the platform as android.
	 */
	final public static String FX_CONFIGURE_URL = "http://m.portal.example/brasavex/ajax/app/configure?system=android";

	// key 
	/** 上次webview所打开页面的数据 */
	final static public String FX_PAGE_SITE_INFO = "fx_page_site_info";
	/** 上次webview所打开页面的版本id*/
	final static public String FX_PAGE_SITE_VERSION= "fx_page_site_version";
	/**
	 * Storage key for the push user id; FxApplication reads it as a long when starting the socket
	 * client.
	 */
	final public static String FX_DEVICE_USER_ID = "fx_device_user_id";

	// configure parameter
	public final static String FX_CONFIGURE_VERSION = "version";
	public final static String FX_CONFIGURE_CHILD_PATTERN = "child_pattern";
	public final static String FX_CONFIGURE_ROOT_PATTERN = "root_pattern";
	public final static String FX_CONFIGURE_PATTERN_EVENTS = "pattern_events";
} // public class FxConst
