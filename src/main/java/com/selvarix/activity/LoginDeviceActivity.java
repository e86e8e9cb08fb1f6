/*
 * Shows the user's last-login device list. On creation, and on every swipe-to-refresh, it checks
 * connectivity, shows a blocking progress dialog and posts a last-login request tagged "LASTLOGIN"
 * through ApiManager, with this activity as the listener. onResult stops both spinners. For that
 * tag it builds the RecyclerView over DataStore.DEVICE_LIST as it stands at that moment; for any
 * other tag it shows the response text in an error dialog. A search bar opened and closed by two
 * buttons filters the adapter as the text changes.
 */
package com.selvarix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.selvarix.R;

import listeners.RecyclerItemClickListener;
import listeners.ResponseListener;

import adapters.DeviceAdapter;

import data.DataStore;

import helpers.WindowHelper;

import config.Constants;
import config.NetworkUtils;

import dialogs.Dialog;
import dialogs.DialogCallback;
import dialogs.IconVisibility;
import dialogs.Style;

import network.ApiManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class LoginDeviceActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
	/**
	 * Created non-cancelable in onCreate and shared by showProgress and hideProgress, so the user
	 * cannot dismiss it while a request is pending.
	 */
	private ProgressDialog progressDialog;
	 /**
	  * Built from the application context in onCreate; it supplies the user id sent with every
	  * last-login request.
	  */
	 WindowHelper windowHelper;
	Context context;
	private Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set to this in onCreate and passed to ApiManager, so responses arrive back through onResult.
	 */
	ResponseListener responseListener;
	private EditText searchField;
	LinearLayout searchBar;
	/**
	 * Stays null until setupList runs; the search text watcher that calls filter on it is
	 * registered only inside setupList.
	 */
	private DeviceAdapter adapter;
	private static final String TAG = LoginDeviceActivity.class.getSimpleName();

	static {
		// Runs once when the class loads, before any instance exists, so vector drawables from
		// resources work for this and later activities.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_logindevice);
		// The activity-context helper only styles this window and decor view; the separate
		// windowHelper field is the one used for the user id.
		new WindowHelper(this).apply(getWindow(), getWindow().getDecorView());
		context = this;
		responseListener = this;
		windowHelper = new WindowHelper(getApplicationContext());

		coordinatorLayout = findViewById(R.id.coordinator);
		swipeRefreshLayout = findViewById(R.id.swirefersh);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);


		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.last_login));
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_x).setOnClickListener(this);

		searchBar = findViewById(R.id.search_bar);
		searchField = findViewById(R.id.search_field);

		// Must be created before fetchLastLogin below, which calls setMessage and showProgress on
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		// The first load starts right away; later loads come only from the refresh listener
		// registered next.
		fetchLastLogin();

		try {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					fetchLastLogin();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}

	private void hideProgress() {
		// The isShowing guards let fetchLastLogin and onResult call these in any order without a
		// double show or a stray dismiss.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void fetchLastLogin() {
		try {

			// When offline, no request is sent and no progress dialog is shown, so only the swipe
			// spinner needs stopping.
			if (NetworkUtils.Connectivity.isConnected(getApplicationContext())) {

				progressDialog.setMessage(getResources().getString(R.string.please_wait));
				showProgress();

				Map<String, String> params = new HashMap<String, String>();
				params.put(Constants.KEY_USER_ID,windowHelper.getUserId());
				params.put(Constants.KEY_REQUEST_TYPE, Constants.REQUEST_TYPE_LAST_LOGIN);
				// The "LASTLOGIN" tag must match the string compared in onResult, or a successful
				// reply is shown as an error dialog.
				ApiManager.getInstance(getApplicationContext()).request(responseListener, Constants.URL_LAST_LOGIN, params, "LASTLOGIN");

			} else {
				swipeRefreshLayout.setRefreshing(false);

				// Both buttons have empty callbacks, so this dialog only informs the user;
				// retrying means swiping to refresh again.
				new Dialog.Builder(context)
						.setHeaderColor(Color.parseColor(Constants.COLOR_ACCENT))
						.setTitle(getString(R.string.oops))
						.setMessage(getString(R.string.no_network))
						.setNegativeText(getResources().getString(R.string.cancel))
						.setNegativeColor(Color.parseColor(Constants.COLOR_NEGATIVE))
						.setPositiveText(getResources().getString(R.string.ok))
						.setPositiveColor(Color.parseColor(Constants.COLOR_ACCENT))
						.setStyle(Style.POP)
						.setCancelable(false)
						.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_warning_black_24dp), IconVisibility.Visible)
						.setPositiveListener(new DialogCallback() {
							@Override
							public void onClick() {
							}
						})
						.setNegativeListener(new DialogCallback() {
							@Override
							public void onClick() {
							}
						})
						.show();



			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	void setupList() {
		try {
			// Writes shared static state in Constants that other code can read.
			Constants.IS_DEVICE_LIST_ACTIVE = true;

			// Runs after every "LASTLOGIN" result, so each refresh builds a fresh layout manager
			// and adapter over the current DataStore.DEVICE_LIST.
			RecyclerView recList = findViewById(R.id.activity_listview);
			recList.setHasFixedSize(true);
			recList.setLayoutManager(new LinearLayoutManager(context));
			recList.setItemAnimator(new DefaultItemAnimator());

			adapter = new DeviceAdapter(this, DataStore.DEVICE_LIST);
			recList.setAdapter(adapter);

			// Both click handlers are empty, so tapping or long-pressing a row does nothing.
			recList.addOnItemTouchListener(new RecyclerItemClickListener(context, recList, new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			}));


			searchField = findViewById(R.id.search_field);
			searchField.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
					// Reads the field instead of s and lowercases it with the default locale
					// before filtering; for example, typing "Pixel" filters on "pixel".
					adapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
				}

				public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				}
			});

		} catch (Exception e) {
			// Logs the class TAG as a breadcrumb before recording the exception.
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(String TAG, String response) {
		try {
			// Both the progress dialog and the refresh spinner are cleared first, whatever the
			// tag, so neither stays on screen after a reply.
			hideProgress();
			swipeRefreshLayout.setRefreshing(false);
			// The TAG parameter shadows the class constant, so this compares the request tag; any
			// tag other than "LASTLOGIN" takes the error branch.
			if (TAG.equals("LASTLOGIN")) {
				setupList();

			} else {
				// The raw response string becomes the dialog message as it is.
				new Dialog.Builder(context)
						.setHeaderColor(Color.parseColor(Constants.COLOR_ACCENT))
						.setTitle(getString(R.string.oops))
						.setMessage(response)
						.setNegativeText(getResources().getString(R.string.cancel))
						.setNegativeColor(Color.parseColor(Constants.COLOR_NEGATIVE))
						.setPositiveText(getResources().getString(R.string.ok))
						.setPositiveColor(Color.parseColor(Constants.COLOR_ACCENT))
						.setStyle(Style.POP)
						.setCancelable(false)
						.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_warning_black_24dp), IconVisibility.Visible)
						.setPositiveListener(new DialogCallback() {
							@Override
							public void onClick() {
							}
						})
						.setNegativeListener(new DialogCallback() {
							@Override
							public void onClick() {
							}
						})
						.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	public void onClick(View v) {
		try {
			// Dispatches on view ids; only the two search buttons are registered with this
			// listener in onCreate.
			switch (v.getId()) {

				case R.id.search_btn:
					// Only reveals the bar; the keyboard stays hidden until the user taps the
					// field.
					searchBar.setVisibility(View.VISIBLE);
					break;
				case R.id.search_x:

					searchBar.setVisibility(View.GONE);
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

						// Uses the bar's window token, which is still attached even though the bar
						// has just been set to GONE.
						imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
					} catch (Exception e) {
						// failing to hide the keyboard is not critical
					}

					// Re-applies the always-hidden input mode so the keyboard does not reopen when
					// the window regains focus.
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					// Clearing the text fires afterTextChanged with an empty string, which resets
					// the adapter's filter once setupList has run.
					searchField.setText("");


					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}
}
