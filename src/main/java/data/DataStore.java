/*
 * Data shared across the app: the last-login list that ApiManager fills, one login a row
 * (device, deviceId, time).
 */
package data;

import org.json.JSONObject;

import java.util.ArrayList;

public class DataStore {
	public static final ArrayList<JSONObject> DEVICE_LIST = new ArrayList<>();
}
