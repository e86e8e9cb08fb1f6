/*
 * The last-login screen's jobs, run against the stub backend after logins through LoginRequest.
 */
package com.selvarix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvarix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.Backend;
import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginDeviceActivityTest {
	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		// The backend is reset before each test, so logins and request counts from one test do not
		// reach the next.
		backend = Backend.start();
		backend.reset();
	}

	private LoginDeviceActivity open() {
		// setup() drives the screen through create, start and resume, so its first request is
		// already sent when this returns.
		return Robolectric.buildActivity(LoginDeviceActivity.class).setup().get();
	}

	/** The device names of the rows the list shows, once it has laid them out. */
	private static List<String> rows(LoginDeviceActivity activity) {
		RecyclerView list = activity.findViewById(R.id.activity_listview);
		// The list creates and binds row views only during layout, so it is measured and laid out
		// at a fixed 480 by 800 before its children are read. Only the rows that fit in that
		// height are counted.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
		}
		return names;
	}

	private static String dialogMessage() {
		// Reads the message view of the app's alert dialog, the layout Dialog.Builder inflates.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void opensWithTheUsersDevicesNewestFirst() throws Exception {
		Host.login("ravi", "ravi-pass", "Moto G");
		// Two of the three logins belong to asha, and hers is the last, so the session belongs to
		// her. The list shows only her two devices, the later login first.
		Host.login("asha", "asha-pass", "Pixel 7");
		Host.login("asha", "asha-pass", "Galaxy S23");
		LoginDeviceActivity activity = open();
		Host.await(() -> rows(activity).size() == 2);
		assertEquals(List.of("Galaxy S23", "Pixel 7"), rows(activity));
	}

	@Test
	public void swipeToRefreshShowsALaterLogin() throws Exception {
		Host.login("asha", "asha-pass", "Pixel 7");
		LoginDeviceActivity activity = open();
		Host.await(() -> rows(activity).size() == 1);
		Host.login("asha", "asha-pass", "Galaxy S23");
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swirefersh);
		// The refresh listener the screen registered sits in SwipeRefreshLayout's private field,
		// so it is fetched by reflection and called as if the list were pulled down.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		Host.await(() -> rows(activity).size() == 2);
	}

	@Test
	public void searchFiltersWhileTypingAndClosingClearsIt() throws Exception {
		Host.login("asha", "asha-pass", "Pixel 7");
		Host.login("asha", "asha-pass", "Galaxy S23");
		LoginDeviceActivity activity = open();
		Host.await(() -> rows(activity).size() == 2);
		View bar = activity.findViewById(R.id.search_bar);
		activity.findViewById(R.id.search_btn).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		((TextView) activity.findViewById(R.id.search_field)).setText("GALAXY");
		assertEquals(List.of("Galaxy S23"), rows(activity));
		// Closing the search hides the bar and brings back both rows, so the filter has been
		// cleared and not just hidden.
		activity.findViewById(R.id.search_x).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(2, rows(activity).size());
	}

	@Test
	public void offlineShowsTheNoNetworkDialogAndSendsNothing() throws Exception {
		Host.login("asha", "asha-pass", "Pixel 7");
		int before = backend.requests;
		// With no active network, NetworkUtils.Connectivity.isConnected returns false for the
		// screen.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		open();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), dialogMessage());
		// Gives any request that was sent anyway time to reach the backend before the count is
		// compared.
		Thread.sleep(200);
		assertEquals(before, backend.requests);
	}

	@Test
	public void backendFailureShowsTheRepliesMessage() throws Exception {
		// With no login, the session's user id is empty. The backend refuses it, and ApiManager
		// passes the refusal's message to the screen as "ERROR".
		open();
		// Waits until the latest dialog is one with a message view, meaning the error dialog has
		// been shown.
		Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertEquals("Unknown user", dialogMessage());
	}

	@Test
	public void toolbarArrowClosesTheScreen() {
		LoginDeviceActivity activity = open();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			// The toolbar draws its navigation arrow as an ImageButton, so clicking each
			// ImageButton child presses the arrow.
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(activity.isFinishing());
	}
}
