/*
 * The top-up screen's settings: the backend address (the system property "selvarix.backend",
 * this machine by default), its endpoints, the request keys and the dialog colours.
 */
package util;

import android.os.Build;

import org.json.JSONObject;

import session.SessionManager;

public class AppConfig {
    public static final String BASE_URL = System.getProperty("selvarix.backend", "http://localhost:8080");
    public static final String LOGIN_URL = BASE_URL + "/api/login";
    public static final String ORDER_ID_URL = BASE_URL + "/api/order";

    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_SERIAL_NO = "serial_no";
    public static final String KEY_FCM_ID = "fcm_id";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_API_TOKEN = "api_token";
    public static final String KEY_TYPE = "type";
    public static final String KEY_AMOUNT = "amount";

    public static final String DEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    public static final String DIALOG_PRIMARY_COLOR = "#1565C0";
    public static final String DIALOG_SECONDARY_COLOR = "#757575";
    public static final String STATUS_MESSAGE = "Checking the payment status…";
    public static final boolean DEBUG = false;

    /** Set by other screens to hear of a successful login; null while none listens. */
    public static UpdateListener UPDATE_LISTENER;

    public interface UpdateListener {
        void onUpdate(SessionManager session, JSONObject data, String first, String second);
    }
}
