/*
 * Logs the user in. A SUCCESS reply stores the session (the user name and password when asked
 * to remember them, and the reply's user id, api token, limits and DMR status) and reaches the
 * listener as "SUCCESS"; a refusal reaches it with the reply's code and message, a network error
 * as "ERROR". Replies arrive on the main thread.
 */
package login;

import android.content.Context;

import http.HttpClient;
import listener.RequestListener;
import session.SessionManager;
import util.AppConfig;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequest {
    private static LoginRequest instance;
    private final Context context;

    private LoginRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginRequest getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LoginRequest(context);
        }
        return instance;
    }

    public void serverRequest(RequestListener listener, String user, String password, boolean remember, String url, Map<String, String> params) {
        HttpClient.getInstance().post(url, params, (body, error) -> {
            if (error != null) {
                listener.onPaymentResult("ERROR", error.getMessage());
                return;
            }
            try {
                JSONObject reply = new JSONObject(body);
                if (!reply.optString("statuscode").equals("SUCCESS")) {
                    listener.onPaymentResult(reply.optString("statuscode"), reply.optString("status"));
                    return;
                }
                SessionManager session = new SessionManager(context);
                if (remember) {
                    session.put(AppConfig.KEY_USERNAME, user);
                    session.put(AppConfig.KEY_PASSWORD, password);
                }
                JSONObject data = reply.getJSONObject("data");
                session.put(SessionManager.KEY_USER_ID, data.getString("userId"));
                session.put(AppConfig.KEY_API_TOKEN, data.getString("apiToken"));
                session.put(SessionManager.KEY_MIN_AMOUNT, data.getString("minAmount"));
                session.put(SessionManager.KEY_MAX_AMOUNT, data.getString("maxAmount"));
                session.put(SessionManager.KEY_DMR_STATUS, data.getString("dmrStatus"));
                listener.onPaymentResult("SUCCESS", body);
            } catch (Exception e) {
                listener.onPaymentResult("ERROR", e.getMessage());
            }
        });
    }
}
