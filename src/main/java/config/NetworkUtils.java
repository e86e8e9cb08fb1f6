/*
 * Tells whether the device has a connected network.
 */
package config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static class Connectivity {
		@SuppressWarnings("deprecation")
		public static boolean isConnected(Context context) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This is null when there is no active network, which counts as offline. A network
			// that is still connecting also gives false.
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}
}
