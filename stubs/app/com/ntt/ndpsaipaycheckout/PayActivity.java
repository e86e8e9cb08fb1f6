/*
 * Stand-in for the payment checkout SDK's PayActivity (not served here): it takes the screen's
 * extras and finishes at once, unpaid (RESULT_CANCELED). It never pays an order.
 */
package com.ntt.ndpsaipaycheckout;

import android.app.Activity;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
