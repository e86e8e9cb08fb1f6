/*
 * Styles a screen's window and gives the stored session's user id to the last-login screen.
 */
package helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import config.Constants;
import session.SessionManager;

public class WindowHelper {
	private final Context context;

	public WindowHelper(Context context) {
		this.context = context;
	}

	/** Colours the status bar with the accent and keeps its icons light over it. */
	public void apply(Window window, View decorView) {
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.parseColor(Constants.COLOR_ACCENT));
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public String getUserId() {
		return new SessionManager(context).getUserId();
	}
}
