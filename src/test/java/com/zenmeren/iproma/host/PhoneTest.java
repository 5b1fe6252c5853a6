package com.zenmeren.iproma.host;

import static org.junit.Assert.assertTrue;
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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user on a phone would, against the stand-in web server started for each test:
 * screens are launched from the intents the app starts, results go back to the screen that asked for
 * them, web-service threads are waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    public static final String USER = "demo.user@mail.example";
    public static final String PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";
    public static final String PLAIN_USER = "consulta.user@mail.example";
    public static final String PLAIN_PASSWORD = "consulta-1234";

    // a screen rests when nothing changed for 15 steps of 250 ms on the main looper (the splash waits 3 s)
    private static final int QUIET_STEPS = 15;

    protected StubServer server;
    private final Deque<Screen> screens = new ArrayDeque<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    //region Screens

    /** Launches the app from its launcher screen and follows it until it rests. */
    protected Activity start() {
        return launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** Starts a screen from an intent (e.g. a tapped notification) and follows it until it rests. */
    protected Activity launch(Intent intent) {
        open(intent);
        settle();
        return top();
    }

    /** From the start, types the login and password and presses the button: the app rests on Main. */
    protected Activity logIn(String login, String password) {
        start();
        type(com.zenmeren.iproma.R.id.et_login_email, login);
        type(com.zenmeren.iproma.R.id.et_login_password, password);
        click(com.zenmeren.iproma.R.id.tv_login_accept);
        return top();
    }

    protected Activity top() {
        return screens.peek().controller.get();
    }

    /** Presses Home: the open screens stop and the app goes to the background. */
    protected void home() {
        for (Screen screen : screens) {
            screen.controller.pause().stop();
        }
        settle();
    }

    /** Presses back on the top screen. */
    protected void back() {
        top().onBackPressed();
        settle();
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the screens the top one starts, hands finished screens' results back and closes them,
     * until nothing has changed and no web-service call has been running for a while.
     */
    protected void settle() {
        for (int quiet = 0; quiet < QUIET_STEPS; quiet++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (followScreens() || webServiceBusy()) {
                quiet = 0;
            }
        }
    }

    /** Waits, following the screens, until the condition holds (a minute at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        for (int step = 0; step < 600 && !condition.getAsBoolean(); step++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followScreens();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private boolean followScreens() {
        for (Screen screen : screens) {
            Intent next = shadowOf(screen.controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && isAppScreen(next)) {
                open(next);
                return true;
            }
        }
        Screen finished = screens.peek();
        if (screens.size() > 1 && finished.controller.get().isFinishing()) {
            screens.pop();
            Activity done = finished.controller.get();
            try {
                shadowOf(top()).receiveResult(finished.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            finished.controller.pause().stop().destroy();
            return true;
        }
        // screens below that finished themselves (e.g. the splash after starting the next one) close, as on a phone
        for (Screen screen : screens) {
            if (screen != screens.peek() && screen.controller.get().isFinishing()) {
                screens.remove(screen);
                screen.controller.pause().stop().destroy();
                return true;
            }
        }
        return false;
    }

    private static boolean isAppScreen(Intent intent) {
        return intent.getComponent().getClassName().startsWith("com.zenmeren.iproma.");
    }

    private static boolean webServiceBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().endsWith("$GetRequestThread")) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //endregion

    //region Views

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        V view = top().findViewById(id);
        assertTrue("no view " + top().getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName(), view != null);
        return view;
    }

    protected void click(int id) {
        assertTrue("view is not shown", view(id).isShown());
        view(id).performClick();
        settle();
    }

    protected void type(int id, String text) {
        EditText field = view(id);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts (and empty fields' hints) shown on the top screen. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(top().getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    protected List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && textView.getHint() != null ? textView.getHint() : textView.getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    //endregion
}
