/*
 * The app's preference store: one SharedPreferences file, which the session is kept in.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public final SharedPreferences store;

    public AppPreferences(Context context) {
        store = context.getSharedPreferences("selvarix", Context.MODE_PRIVATE);
    }
}
