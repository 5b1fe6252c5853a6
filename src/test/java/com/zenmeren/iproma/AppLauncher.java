package com.zenmeren.iproma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start, not a test (excluded from the normal run): mvn test -Dtest=AppLauncher.
 * Starts the stand-in web server, launches SplashActivity as a phone would, follows the screens it
 * starts and prints the screen it reaches with the texts shown on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    // how long (main-looper time, 100 ms per step) the app may stay on a screen before we take it as reached
    private static final int QUIET_STEPS = 80;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8089);
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("screen: " + activity.getClass().getName());
            for (int quiet = 0; quiet < QUIET_STEPS; quiet++) {
                // web-service calls run on their own threads and answer through the main looper
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(type, next).setup().get();
                    System.out.println("screen: " + type.getName());
                    quiet = 0;
                }
            }
            System.out.println("reached: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
