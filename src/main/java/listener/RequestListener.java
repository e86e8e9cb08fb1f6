/*
 * Receives the replies of the order and login requests, told apart by their result code.
 */
package listener;

public interface RequestListener {
    void onPaymentResult(String resultCode, String result);
}
