/*
 * Receives ApiManager's replies with the tag of the request they answer.
 */
package listeners;

public interface ResponseListener {
	void onResult(String TAG, String response);
}
