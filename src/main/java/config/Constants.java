/*
 * The last-login screen's request keys, endpoint (under the one backend address of AppConfig)
 * and colours.
 */
package config;

import util.AppConfig;

public class Constants {
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_REQUEST_TYPE = "request_type";
	public static final String REQUEST_TYPE_LAST_LOGIN = "last_login";
	public static final String URL_LAST_LOGIN = AppConfig.BASE_URL + "/api/lastlogin";
	public static final String COLOR_ACCENT = "#E65100";
	public static final String COLOR_NEGATIVE = "#757575";
	/** Set once the device list has been shown. */
	public static boolean IS_DEVICE_LIST_ACTIVE = false;
}
