/*
 * Collects a top-up amount, asks the backend for an order, passes the returned credentials to the
 * checkout PayActivity and, when that activity returns, polls the backend for the order's status.
 * Control runs from the btn_add click through validateAmount and createOrder to onPaymentResult
 * with code ORDERID, which launches PayActivity through payLauncher. The checkout's return reaches
 * onPayActivityResult, then checkStatusIfActive and checkOrderStatus, whose reply triggers
 * loginAgain. OrderIdRequest and LoginRequest both report back through this activity's
 * onPaymentResult, because callback is set to this in onCreate. orderId links the order reply to
 * the later status call, and selectedTab carries the chosen tab into the order request.
 */
package com.selvarix.usingupi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ntt.ndpsaipaycheckout.PayActivity;
import com.selvarix.R;

import config.NetworkUtils;

import dialogs.Dialog;
import dialogs.DialogCallback;
import dialogs.IconVisibility;
import dialogs.Style;

import helpers.WindowHelper;

import http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listener.RequestListener;

import login.LoginRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import order.OrderIdRequest;

import org.json.JSONException;
import org.json.JSONObject;

import session.SessionManager;

import util.AppConfig;
import util.AppPreferences;

public class UsingNttDataActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    public static final String TAG = "UsingNttDataActivity";

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can resolve vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Toolbar toolbar;

    // Activity
    public Context context;

    public SessionManager config;
    public AppPreferences prefs;
    public ProgressDialog progressDialog;

    // Widgets
    public EditText amountInput;
    public TextView errorText;
    public LinearLayout dmrView;
    public Button mainButton, dmrButton;

    // Data types
    public String selectedTab = "main";

    // Objects
    public RequestListener callback;
    /**
     * orderId starts as "0" and is overwritten by each ORDERID reply in onPaymentResult, becoming
     * empty if that reply has no orderid key; checkOrderStatus posts whatever value it holds at
     * that moment to callbackUrl.
     */
    public String orderId = "0", transactionId = "0", callbackUrl = AppConfig.BASE_URL + "/integrations/UPINative/callback_v3.ashx";
    /**
     * Registered in the constructor because AndroidX requires result launchers to be registered
     * before the activity reaches the STARTED state.
     */
    public ActivityResultLauncher<Intent> payLauncher;
    /**
     * Holds the last SweetAlertDialog built by checkOrderStatus so onDestroy can dismiss it; it is
     * null until a status reply arrives.
     */
    public SweetAlertDialog statusDialog;

    public UsingNttDataActivity() {
        payLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onPayActivityResult(result);
        });
    }

    /**
     * Sends the API token, the tab name as the request type, the amount and the device name to
     * ORDER_ID_URL. The reply arrives later in onPaymentResult with code ORDERID, which hides the
     * progress shown here. onCreate must have run first, since progressDialog, config and callback
     * are set there. When offline, no request is made and the Dialog.Builder is filled with
     * the network message and empty handlers on both buttons.
     */
    private void createOrder(String requesttype, String amount) {
        try {
            if (NetworkUtils.Connectivity.isConnected(context)) {
                progressDialog.setMessage(getString(R.string.please_wait));
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_API_TOKEN, config.getApiToken());
                params.put(AppConfig.KEY_TYPE, requesttype);
                params.put(AppConfig.KEY_AMOUNT, amount);
                params.put(AppConfig.KEY_DEVICE, AppConfig.DEVICE_NAME);

                // Creating and fetching order id from backend
                OrderIdRequest.getInstance(context).serverRequest(callback, AppConfig.ORDER_ID_URL, params);
            } else {
                new Dialog.Builder(context)
                        .setHeaderColor(Color.parseColor(AppConfig.DIALOG_PRIMARY_COLOR))
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .setNegativeText(getResources().getString(R.string.cancel))
                        .setNegativeColor(Color.parseColor(AppConfig.DIALOG_SECONDARY_COLOR))
                        .setPositiveText(getResources().getString(R.string.ok))
                        .setPositiveColor(Color.parseColor(AppConfig.DIALOG_PRIMARY_COLOR))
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
            // Any exception, such as a failed color parse, is recorded to Crashlytics under the
            // activity tag instead of crashing the screen.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
    }

    /**
     * The isShowing check lets every reply path call this, even when no progress was shown.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The keyboard is forced visible only when the view actually took focus; onCreate starts with
     * it hidden.
     */
    private void focusAmountInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Guarded so a second createOrder while a request is pending does not show the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Re-sends the stored user name, password, device id, serial number and FCM id to LOGIN_URL
     * through LoginRequest. As with createOrder, the reply returns through onPaymentResult because
     * callback is this activity. It is called after each status reply in checkOrderStatus. When
     * offline, no request is made and a SweetAlertDialog is built with the network message.
     */
    private void loginAgain() {
        try {
            if (NetworkUtils.Connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_USERNAME, config.getUserName());
                params.put(AppConfig.KEY_PASSWORD, config.getPassword());
                params.put(AppConfig.KEY_DEVICE_ID, config.getDeviceId());
                params.put(AppConfig.KEY_SERIAL_NO, config.getSerialNo());
                params.put(AppConfig.KEY_FCM_ID, config.getFcmId());
                params.put(AppConfig.KEY_DEVICE, AppConfig.DEVICE_NAME);

                LoginRequest.getInstance(context).serverRequest(callback, config.getUserName(), config.getPassword(), true, AppConfig.LOGIN_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns true only when the trimmed input parses as a number inside the configured inclusive
     * range; each rejection writes a message to errorText and refocuses the field. Example: with
     * min "100" and max "25000", input "50" fails the first test and shows Min Amount ₹100,
     * "30000" fails the second test, and "500" hides errorText and passes. Non-numeric text makes
     * parseDouble throw, and the catch turns that into false without changing errorText.
     */
    private boolean validateAmount() {
        try {
            if (!amountInput.getText().toString().trim().isEmpty()) {
                if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(config.getMinAmount())) {
                    errorText.setText("Min Amount ₹" + config.getMinAmount());
                    errorText.setVisibility(View.VISIBLE);
                    focusAmountInput(amountInput);
                    return false;
                } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(config.getMaxAmount())) {
                    errorText.setText("Max Amount ₹ " + config.getMaxAmount());
                    errorText.setVisibility(View.VISIBLE);
                    focusAmountInput(amountInput);
                    return false;
                } else {
                    errorText.setVisibility(View.GONE);
                    return true;
                }
            } else {
                // Empty input always shows this fixed text, whatever the configured minimum is.
                errorText.setText("Min Amount ₹ 100");
                errorText.setVisibility(View.VISIBLE);
                focusAmountInput(amountInput);
                return false;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    //onCreate
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The keyboard starts hidden; focusAmountInput switches it to visible when validation
        // fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_nttdatapg);
        new WindowHelper(this).apply(getWindow(), getWindow().getDecorView());

        // context must be set before the ProgressDialog and the drawables below use it, and
        // callback must be set before any click can call createOrder, which passes it as the
        // listener.
        context = UsingNttDataActivity.this;

        // Initialization
        callback = this;
        // The API token, amount limits, DMR flag and login details read elsewhere all come from
        // this SessionManager, which is built on the application context.
        config = new SessionManager(getApplicationContext());
        prefs = new AppPreferences(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.load));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);
        dmrView = findViewById(R.id.dmr_view);
        mainButton = findViewById(R.id.main);
        dmrButton = findViewById(R.id.dmr);

        // These initial colors mark the main tab as selected, matching the default selectedTab of
        // "main".
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon));

        // The tab row is shown only when the stored DMR status is exactly the string "true".
        if (config.getDmrStatus().equals("true")) {
            dmrView.setVisibility(View.VISIBLE);
        } else {
            dmrView.setVisibility(View.GONE);
        }

        // The presets, both tabs and btn_add are all dispatched by view id in onClick.
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);
        findViewById(R.id.five_hundred).setOnClickListener(this);
        findViewById(R.id.one_thousand).setOnClickListener(this);
        findViewById(R.id.two_thousand).setOnClickListener(this);
        findViewById(R.id.five_thousand).setOnClickListener(this);
        findViewById(R.id.ten_thousand).setOnClickListener(this);
        findViewById(R.id.twenty_thousand).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    /**
     * Handles replies from the order and login requests, told apart by resultCode. ORDERID
     * launches the checkout, SUCCESS notifies AppConfig.UPDATE_LISTENER, and any other code is
     * passed with its text to the Dialog.Builder. The progress is hidden first on every path.
     */
    @Override
    public void onPaymentResult(String resultCode, String result) {
        try {
            hideProgress();

            if (resultCode.equals("ORDERID")) {
                // A reply of "null", empty or "[]" counts as no data and only shows the
                // something_try toast; the amount field is still cleared below.
                if (!result.equals("null") && !result.equals("") && !result.equals("[]")) {
                    JSONObject obj = new JSONObject(result);

                    String status = obj.has("statuscode") ? obj.getString("statuscode") : "";
                    String msg = obj.has("status") ? obj.getString("status") : "";
                    orderId = obj.has("orderid") ? obj.getString("orderid") : "";

                    if (status.equals("SUCCESS")) {
                        // data is parsed again as its own object, since getString returns the
                        // nested JSON text whether data arrives as a string or as an object. If
                        // any key below is missing, getString throws and the outer catch records
                        // it, so neither the checkout launch nor the field clearing happens.
                        JSONObject myObj = new JSONObject(obj.getString("data"));

                        Intent intent = new Intent(UsingNttDataActivity.this, PayActivity.class);

                        //Set SDK requirements
                        intent.putExtra("merchantId", myObj.getString("merchantId"));
                        intent.putExtra("password", myObj.getString("password"));
                        intent.putExtra("prodid", myObj.getString("prodid"));
                        intent.putExtra("signature_request", myObj.getString("signature_request"));
                        intent.putExtra("signature_response", myObj.getString("signature_response"));
                        intent.putExtra("enc_request", myObj.getString("enc_request"));
                        intent.putExtra("enc_response", myObj.getString("enc_response"));
                        intent.putExtra("salt_request", myObj.getString("salt_request"));
                        intent.putExtra("salt_response", myObj.getString("salt_response"));
                        intent.putExtra("txncurr", myObj.getString("txncurr"));
                        // isLive must be a JSON boolean or the string "true" or "false";
                        // getBoolean throws otherwise.
                        intent.putExtra("isLive", myObj.getBoolean("isLive"));

                        intent.putExtra("custFirstName", myObj.getString("custFirstName"));
                        intent.putExtra("customerEmailID", myObj.getString("customerEmailID"));
                        intent.putExtra("customerMobileNo", myObj.getString("customerMobileNo"));

                        //set optional values
                        intent.putExtra("custacc", "");
                        intent.putExtra("amt", myObj.getString("amt"));
                        intent.putExtra("txnid", myObj.getString("txnid"));

                        intent.putExtra("udf1", "udf1");
                        intent.putExtra("udf2", "udf2");
                        intent.putExtra("udf3", "udf3");
                        intent.putExtra("udf4", "udf4");
                        intent.putExtra("udf5", "udf5");

                        // The launcher delivers the checkout's result to onPayActivityResult;
                        // orderId was stored above so the later status check can use it.
                        payLauncher.launch(intent);

                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {

                            for (String key : bundle.keySet()) {
                                bundle.get(key);
                            }
                        }

                        Toast.makeText(UsingNttDataActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Msg = " + msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.something_try, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode.equals("SUCCESS")) {
                // The listener is a static hook in AppConfig that may be unset, hence the null
                // check.
                if (AppConfig.UPDATE_LISTENER != null) {
                    AppConfig.UPDATE_LISTENER.onUpdate(config, null, "1", "2");
                }
            } else {
                new Dialog.Builder(context)
                        .setHeaderColor(Color.parseColor(AppConfig.DIALOG_PRIMARY_COLOR))
                        .setTitle(resultCode)
                        .setMessage(result)
                        .setNegativeText(getResources().getString(R.string.cancel))
                        .setNegativeColor(Color.parseColor(AppConfig.DIALOG_SECONDARY_COLOR))
                        .setPositiveText(getResources().getString(R.string.ok))
                        .setPositiveColor(Color.parseColor(AppConfig.DIALOG_PRIMARY_COLOR))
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

            // Cleared after every handled reply, so the next top-up starts from an empty field.
            amountInput.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
    }

    /**
     * Preset buttons write a fixed amount and move the cursor to the end of the field. The two tab
     * buttons swap colors and set selectedTab, which createOrder sends as the request type.
     * btn_add creates an order only if validateAmount passes.
     */
    @Override
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.five_hundred) {
                amountInput.setText("500");
                amountInput.setSelection(amountInput.length());
            } else if (view.getId() == R.id.one_thousand) {
                amountInput.setText("1000");
                amountInput.setSelection(amountInput.length());
            } else if (view.getId() == R.id.two_thousand) {
                amountInput.setText("2000");
                amountInput.setSelection(amountInput.length());
            } else if (view.getId() == R.id.five_thousand) {
                amountInput.setText("5000");
                amountInput.setSelection(amountInput.length());
            } else if (view.getId() == R.id.ten_thousand) {
                amountInput.setText("10000");
                amountInput.setSelection(amountInput.length());
            } else if (view.getId() == R.id.twenty_thousand) {
                amountInput.setText("20000");
                amountInput.setSelection(amountInput.length());
            } else if (view.getId() == R.id.main) {
                try {
                    selectedTab = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon));
                } catch (Exception e) {
                    e.fillInStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == R.id.dmr) {
                try {
                    selectedTab = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.main).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
                } catch (Exception e) {
                    e.fillInStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == R.id.btn_add) {
                if (validateAmount()) {
                    createOrder(selectedTab, amountInput.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
    }

    /**
     * This runs on the UI thread, because checkStatusIfActive posts it there, so the toast can be
     * shown directly. The new Thread only builds the body and enqueues the call, and OkHttp then
     * runs the callbacks on its own worker thread. For example, after an ORDERID reply with
     * orderid "A1" the posted body is {"orderId":"A1"}.
     */
    public void checkOrderStatus() {
        try {
            if (!isFinishing()) {
                Toast.makeText(context, AppConfig.STATUS_MESSAGE, Toast.LENGTH_LONG).show();

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("orderId", orderId);
                        } catch (JSONException e) {
                            e.fillInStackTrace();
                        }

                        if (AppConfig.DEBUG) {
                            Log.e("map : ", config.buildUrl(callbackUrl) + jsonObj.toString());
                        }

                        // enqueue returns at once, so the Thread created above ends right after
                        // this call.
                        HttpClient.getInstance().post(config.buildUrl(callbackUrl), jsonObj.toString()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Toast needs a Looper on the calling thread, so it is shown on
                                // the UI thread and this worker thread goes back to the pool.
                                runOnUiThread(() -> Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A response body can be read only once, so the text is kept in
                                // serverResponse for the checks below.
                                String serverResponse = response.body().string();

                                if (AppConfig.DEBUG) {
                                    Log.e("success........", "success" + serverResponse);
                                }

                                // A reply of "null", empty or "[]" is dropped without any message.
                                if (!serverResponse.equals("null") && !serverResponse.equals("") && !serverResponse.equals("[]")) {
                                    try {
                                        JSONObject obj = new JSONObject(serverResponse);

                                        String status = obj.has("statuscode") ? obj.getString("statuscode") : "";
                                        String msg = obj.has("status") ? obj.getString("status") : "";

                                        // Checked again because the activity may have started
                                        // finishing while the request was in flight; the UI work
                                        // is posted back to the main thread.
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The SweetAlertDialog is a success dialog for
                                                    // SUCCESS or PENDING and a warning for any other
                                                    // status code, with status passed to setTitleText
                                                    // and msg passed to setContentText.
                                                    if (status.equals("SUCCESS") || status.equals("PENDING")) {
                                                        statusDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                                        statusDialog.setTitleText(status);
                                                        statusDialog.setContentText(msg);
                                                        statusDialog.show();
                                                    } else {
                                                        statusDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                                        statusDialog.setTitleText(status);
                                                        statusDialog.setContentText(msg);
                                                        statusDialog.show();
                                                    }
                                                    // loginAgain follows every status reply
                                                    // whatever the status, and its own reply comes back
                                                    // through onPaymentResult.
                                                    loginAgain();
                                                }
                                            });
                                        } else {
                                            if (AppConfig.DEBUG) {
                                                Log.e(TAG, "CLOSE");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.fillInStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the status instance stored by checkOrderStatus, if one was created.
        if (statusDialog != null) {
            statusDialog.dismiss();
        }
    }

    /**
     * Called from an executor thread by onPayActivityResult; it moves to the UI thread, and when
     * the activity is finishing it only logs in debug builds.
     */
    public final void checkStatusIfActive() {
        if (!isFinishing()) {
            runOnUiThread(this::checkOrderStatus);
        } else if (AppConfig.DEBUG) {
            Log.e(TAG, "CLOSE");
        }
    }

    /**
     * The ActivityResult from PayActivity is not inspected, so the order status is always taken
     * from the backend using orderId. When online, a fresh single-thread executor runs
     * checkStatusIfActive and is shut down, so its thread ends after that task. When offline, the
     * Dialog.Builder gets the network message and the status check is skipped.
     */
    public final void onPayActivityResult(ActivityResult result) {
        try {
            if (NetworkUtils.Connectivity.isConnected(context)) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(this::checkStatusIfActive);
                executor.shutdown();
            } else {
                new Dialog.Builder(context)
                        .setHeaderColor(Color.parseColor(AppConfig.DIALOG_PRIMARY_COLOR))
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .setNegativeText(getResources().getString(R.string.cancel))
                        .setNegativeColor(Color.parseColor(AppConfig.DIALOG_SECONDARY_COLOR))
                        .setPositiveText(getResources().getString(R.string.ok))
                        .setPositiveColor(Color.parseColor(AppConfig.DIALOG_PRIMARY_COLOR))
                        .setStyle(Style.POP)
                        .setCancelable(false)
                        .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_warning_black_24dp), IconVisibility.Visible)
                        .setPositiveListener(() -> {})
                        .setNegativeListener(() -> {})
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
