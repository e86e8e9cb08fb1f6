/*
 * Asks the backend for a new order; its reply reaches the listener as "ORDERID" on the main
 * thread, a network error as "ERROR" with the error's message.
 */
package order;

import android.content.Context;

import http.HttpClient;
import listener.RequestListener;

import java.util.Map;

public class OrderIdRequest {
    private static OrderIdRequest instance;

    public static synchronized OrderIdRequest getInstance(Context context) {
        if (instance == null) {
            instance = new OrderIdRequest();
        }
        return instance;
    }

    public void serverRequest(RequestListener listener, String url, Map<String, String> params) {
        HttpClient.getInstance().post(url, params, (body, error) -> {
            if (error != null) {
                listener.onPaymentResult("ERROR", error.getMessage());
            } else {
                listener.onPaymentResult("ORDERID", body);
            }
        });
    }
}
