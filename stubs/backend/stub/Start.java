/*
 * The start: does the host's part for one screen. It starts the stub backend, logs in with the
 * data file's first account, launches the activity named by -Dscreen under Robolectric, lets it
 * load and prints what the screen shows. Run it with
 * mvn test -Dtest=Start -Dscreen=com.selvarix.activity.LoginDeviceActivity
 */
package stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        JSONObject account = backend.accounts.values().iterator().next();
        System.out.println("Logged in as " + account.getString("username") + ": "
                + Host.login(account.getString("username"), account.getString("password"), "Pixel 7"));
        Activity activity = Robolectric.buildActivity(Class.forName(System.getProperty("screen")).asSubclass(Activity.class)).setup().get();
        long end = System.currentTimeMillis() + 2000;
        Host.await(() -> System.currentTimeMillis() > end);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
