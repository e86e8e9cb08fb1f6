/*
 * Posts the last-login screen's requests to the backend and answers on the main thread. A
 * SUCCESS reply fills DataStore.DEVICE_LIST with its logins and reaches the listener under the
 * request's tag; a refusal or a network error reaches it as "ERROR" with the message.
 */
package network;

import android.content.Context;

import data.DataStore;
import http.HttpClient;
import listeners.ResponseListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {
	private static ApiManager instance;

	public static synchronized ApiManager getInstance(Context context) {
		if (instance == null) {
			instance = new ApiManager();
		}
		return instance;
	}

	public void request(ResponseListener listener, String url, Map<String, String> params, String tag) {
		HttpClient.getInstance().post(url, params, (body, error) -> {
			if (error != null) {
				listener.onResult("ERROR", error.getMessage());
				return;
			}
			try {
				JSONObject reply = new JSONObject(body);
				if (!reply.optString("statuscode").equals("SUCCESS")) {
					listener.onResult("ERROR", reply.optString("status"));
					return;
				}
				JSONArray logins = reply.getJSONArray("data");
				DataStore.DEVICE_LIST.clear();
				for (int i = 0; i < logins.length(); i++) {
					DataStore.DEVICE_LIST.add(logins.getJSONObject(i));
				}
				listener.onResult(tag, body);
			} catch (Exception e) {
				listener.onResult("ERROR", e.getMessage());
			}
		});
	}
}
