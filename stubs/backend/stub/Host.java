/*
 * The host's part of a run under Robolectric, for the start and the tests: runs the main looper
 * until a condition holds, and logs a user in through the app's own LoginRequest, as the app's
 * login screen (not part of this project) would.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import login.LoginRequest;
import org.robolectric.RuntimeEnvironment;
import util.AppConfig;

public final class Host {
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Logs the user in from the named device and returns the reply's result code. */
    public static String login(String user, String password, String device) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.KEY_USERNAME, user);
        params.put(AppConfig.KEY_PASSWORD, password);
        params.put(AppConfig.KEY_DEVICE, device);
        params.put(AppConfig.KEY_DEVICE_ID, device.toLowerCase().replace(' ', '-'));
        String[] code = new String[1];
        LoginRequest.getInstance(RuntimeEnvironment.getApplication())
                .serverRequest((resultCode, result) -> code[0] = resultCode, user, password, true, AppConfig.LOGIN_URL, params);
        await(() -> code[0] != null);
        return code[0];
    }
}
