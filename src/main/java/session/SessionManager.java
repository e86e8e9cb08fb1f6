/*
 * The signed-in user's session, kept in AppPreferences: LoginRequest writes it, both screens read
 * it. The device id and serial number come from the device itself.
 */
package session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import util.AppConfig;
import util.AppPreferences;

public class SessionManager {
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MIN_AMOUNT = "min_amount";
    public static final String KEY_MAX_AMOUNT = "max_amount";
    public static final String KEY_DMR_STATUS = "dmr_status";

    private final Context context;
    /**
     * All session keys, whether from AppConfig or from this class, share this one file. Values
     * that LoginRequest writes are therefore seen by any SessionManager created afterwards.
     */
    private final SharedPreferences store;

    public SessionManager(Context context) {
        this.context = context;
        this.store = new AppPreferences(context).store;
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after put sees the new value.
        store.edit().putString(key, value).apply();
    }

    private String get(String key) {
        // A key that was never stored reads as "", so every getter over the store returns ""
        // rather than null before a login.
        return store.getString(key, "");
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public String getApiToken() {
        return get(AppConfig.KEY_API_TOKEN);
    }

    public String getUserName() {
        return get(AppConfig.KEY_USERNAME);
    }

    public String getPassword() {
        return get(AppConfig.KEY_PASSWORD);
    }

    public String getMinAmount() {
        return get(KEY_MIN_AMOUNT);
    }

    public String getMaxAmount() {
        return get(KEY_MAX_AMOUNT);
    }

    public String getDmrStatus() {
        return get(KEY_DMR_STATUS);
    }

    public String getFcmId() {
        return get(AppConfig.KEY_FCM_ID);
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        // Read from the system on each call rather than stored in the session.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public String getSerialNo() {
        return Build.SERIAL;
    }

    /** Adds the api token, by which the backend knows who asks. */
    public String buildUrl(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter(AppConfig.KEY_API_TOKEN, getApiToken()).build().toString();
    }
}
