/*
 * The top-up screen's jobs, run against the stub backend and the checkout stand-in after a login
 * through LoginRequest.
 */
package com.selvarix.usingupi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ntt.ndpsaipaycheckout.PayActivity;
import com.selvarix.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Host;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class UsingNttDataActivityTest {
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        // Each test starts from a reset backend and a successful login by asha, so the session
        // holds her user id, token, limits and DMR status.
        backend = Backend.start();
        backend.reset();
        assertEquals("SUCCESS", Host.login("asha", "asha-pass", "Pixel 7"));
    }

    @After
    public void clearHook() {
        // UPDATE_LISTENER is a static field, so a listener set in one test is cleared here and
        // cannot hear logins in later tests.
        AppConfig.UPDATE_LISTENER = null;
    }

    private static UsingNttDataActivity open() {
        return Robolectric.buildActivity(UsingNttDataActivity.class).setup().get();
    }

    private static void offline() {
        // With no active network, NetworkUtils.Connectivity.isConnected returns false for the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String dialogText(int id) {
        // Reads a view of the app's alert dialog by its id from the latest dialog shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** True once no OkHttp call is running, so no worker thread is held by a callback. */
    private static boolean callsEnded() {
        // OkHttp names the threads of running calls with this prefix. Waiting until none is left
        // means no earlier callback can still fire after a test changes the backend or the screen.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("OkHttp http"));
    }

    /** Adds the amount and waits for the checkout to be started; returns its intent. */
    private static Intent add(UsingNttDataActivity activity, String amount) throws Exception {
        activity.amountInput.setText(amount);
        activity.findViewById(R.id.btn_add).performClick();
        // The checkout starts only after the order reply arrives, so the test waits for an
        // activity started for a result.
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNext removes the started intent, so a later add waits for a new one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Runs the checkout stand-in on the intent and hands its result back to the screen. */
    private static void returnFromCheckout(UsingNttDataActivity activity, Intent checkout) {
        // setup() runs PayActivity on the same intent the screen sent. It finishes at once, and
        // its result code and intent are handed to the screen's onActivityResult.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, checkout).setup().get();
        assertTrue(pay.isFinishing());
        shadowOf(activity).receiveResult(checkout, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    @Test
    public void opensWithTheMainTabAndTheTabRowForDmrUsers() throws Exception {
        UsingNttDataActivity activity = open();
        assertEquals("Load", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // White text on the main button marks the main tab as the selected one.
        assertEquals(Color.WHITE, activity.mainButton.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.dmrView.getVisibility());
        Host.login("ravi", "ravi-pass", "Pixel 7");
        // Only the latest login's DMR status is in the session. After ravi logs in, a newly opened
        // screen hides the tab row that asha's screen showed.
        assertEquals(View.GONE, open().dmrView.getVisibility());
    }

    @Test
    public void eachPresetPutsItsAmountIntoTheField() {
        UsingNttDataActivity activity = open();
        for (int id : new int[]{R.id.five_hundred, R.id.one_thousand, R.id.two_thousand, R.id.five_thousand, R.id.ten_thousand, R.id.twenty_thousand}) {
            Button preset = activity.findViewById(id);
            preset.performClick();
            // Each preset's label is exactly the amount it puts into the field.
            assertEquals(preset.getText().toString(), activity.amountInput.getText().toString());
        }
    }

    @Test
    public void dmrTabSwapsTheColoursAndOrdersWithTypeDmr() throws Exception {
        UsingNttDataActivity activity = open();
        activity.dmrButton.performClick();
        assertEquals(Color.BLACK, activity.mainButton.getCurrentTextColor());
        // Selecting the DMR tab swaps the text colours, black on main and white on DMR, and the
        // order then goes out with type "dmr".
        assertEquals(Color.WHITE, activity.dmrButton.getCurrentTextColor());
        add(activity, "500");
        // After a reset, the backend names its first order "ORD1".
        assertEquals("dmr", backend.orders.get("ORD1").getString("type"));
    }

    @Test
    public void amountChecksShowTheLimitsAndMakeNoOrder() throws Exception {
        UsingNttDataActivity activity = open();
        int before = backend.requests;
        // These are pairs of input and expected error text. Empty input and 50 both give the
        // minimum message, in the two spellings shown, one with a space and one without. 30000 and
        // the non-numeric "abc" both give the maximum message.
        String[][] cases = {{"", "Min Amount ₹ 100"}, {"50", "Min Amount ₹100"}, {"30000", "Max Amount ₹ 25000"}, {"abc", "Max Amount ₹ 25000"}};
        for (String[] amountAndError : cases) {
            activity.amountInput.setText(amountAndError[0]);
            activity.findViewById(R.id.btn_add).performClick();
            assertEquals(amountAndError[1], activity.errorText.getText().toString());
            assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        }
        // Gives any request that was sent anyway time to reach the backend before the count is
        // compared.
        Thread.sleep(200);
        assertEquals(before, backend.requests);
    }

    @Test
    public void addMakesAnOrderAndStartsTheCheckoutWithItsCredentials() throws Exception {
        Intent checkout = add(open(), "500");
        JSONObject order = backend.orders.get("ORD1");
        assertEquals("500", order.getString("amount"));
        assertEquals("main", order.getString("type"));
        assertEquals(PayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("500", checkout.getStringExtra("amt"));
        assertEquals("ORD1", checkout.getStringExtra("txnid"));
        // The order id becomes the checkout's txnid, next to the amount and the merchant id taken
        // from the order reply.
        assertEquals("LOCAL-MERCHANT-1", checkout.getStringExtra("merchantId"));
    }

    @Test
    public void refusedAndEmptyOrderRepliesShowToasts() throws Exception {
        UsingNttDataActivity activity = open();
        // Changing asha's token on the backend makes the screen's stored token unknown, so the
        // order is refused. The refusal's message is shown as a toast with "Msg = " in front.
        backend.accounts.get("asha").put("apiToken", "rotated");
        activity.amountInput.setText("500");
        activity.findViewById(R.id.btn_add).performClick();
        Host.await(() -> "Msg = Unknown api token".equals(ShadowToast.getTextOfLatestToast()));
        // An ORDERID reply with an empty body is passed in directly. It leads to the generic retry
        // toast and starts no checkout.
        activity.onPaymentResult("ORDERID", "");
        assertEquals(activity.getString(R.string.something_try), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkoutReturnChecksTheStatusAndLogsInAgain() throws Exception {
        List<String> hooks = new ArrayList<>();
        // The listener records the session's user name each time a login succeeds after a
        // checkout.
        AppConfig.UPDATE_LISTENER = (session, data, first, second) -> hooks.add(session.getUserName());
        UsingNttDataActivity activity = open();
        Intent checkout = add(activity, "500");
        returnFromCheckout(activity, checkout);
        Host.await(() -> !hooks.isEmpty());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, activity.statusDialog.getAlertType());
        assertEquals("PENDING", activity.statusDialog.getTitleText());
        // Returning from checkout checks the order's status and then logs in again, so the backend
        // holds asha's first login plus this one.
        assertEquals(2, backend.logins.size());
        // Waits for both calls to end before the backend and the order id are changed.
        Host.await(UsingNttDataActivityTest::callsEnded);

        // An order the backend doesn't know, then a login that it refuses.
        activity.orderId = "ORD9";
        // An order id the backend does not know, combined with a changed password, ends in a
        // warning status dialog. The app dialog then shows FAILED with the login refusal's
        // message.
        backend.accounts.get("asha").put("password", "changed");
        returnFromCheckout(activity, checkout);
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        assertEquals(SweetAlertDialog.WARNING_TYPE, activity.statusDialog.getAlertType());
        assertEquals("FAILED", dialogText(R.id.dialog_title));
        assertEquals("Wrong user name or password", dialogText(R.id.dialog_message));

        // A status check that can't connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            activity.callbackUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        returnFromCheckout(activity, checkout);
        Host.await(() -> "failed......".equals(ShadowToast.getTextOfLatestToast()));
        Host.await(UsingNttDataActivityTest::callsEnded);
    }

    @Test
    public void offlinePathsShowNetworkDialogsAndSendNothing() throws Exception {
        UsingNttDataActivity activity = open();
        Intent checkout = add(activity, "500");
        int before = backend.requests;
        returnFromCheckout(activity, checkout);
        // With the network still up, returning from checkout sends exactly one request, the status
        // check.
        Host.await(() -> backend.requests == before + 1);
        // Going offline after that request lets the next step find no network. The screen then
        // shows a SweetAlertDialog, separate from the status dialog, with the network message.
        offline();
        Host.await(() -> ShadowDialog.getLatestDialog() != activity.statusDialog && activity.statusDialog != null);
        assertEquals(activity.getString(R.string.network_conn), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        activity.amountInput.setText("500");
        activity.findViewById(R.id.btn_add).performClick();
        // Offline, the add button shows the app's alert dialog with the network message instead of
        // ordering.
        assertEquals(activity.getString(R.string.network_conn), dialogText(R.id.dialog_message));
        int shown = ShadowDialog.getShownDialogs().size();
        returnFromCheckout(activity, checkout);
        // A return from checkout while offline adds exactly one dialog, again carrying the network
        // message.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.network_conn), dialogText(R.id.dialog_message));
        Thread.sleep(200);
        // Only the status check sent before going offline reached the backend.
        assertEquals(before + 1, backend.requests);
    }

    @Test
    public void toolbarArrowClosesTheScreen() {
        UsingNttDataActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar draws its navigation arrow as an ImageButton, so clicking each
            // ImageButton child presses the arrow.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
