/*
 * The one OkHttp client of the app: posts JSON bodies to the backend.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock, so every caller shares one OkHttpClient and, with it,
     * one connection pool and one thread pool.
     */
    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Returns the call without sending it. The caller chooses whether to execute it or enqueue it.
     */
    public Call post(String url, String json) {
        return client.newCall(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build());
    }

    /** Posts the params as a JSON object; the reply's body, or the error, reaches the main thread. */
    public void post(String url, Map<String, String> params, Reply reply) {
        // Bound to the main looper, so replies reach the UI thread whichever thread made the
        // request.
        Handler main = new Handler(Looper.getMainLooper());
        post(url, new JSONObject(params).toString()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> reply.onReply(null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread because reading it is network I/O,
                // and string() also closes the response. A reply with any HTTP status comes
                // through here with a null error, so callers judge the outcome from the body.
                String body = response.body().string();
                main.post(() -> reply.onReply(body, null));
            }
        });
    }

    /**
     * For each call, exactly one of body and error is non-null.
     */
    public interface Reply {
        void onReply(String body, IOException error);
    }
}
