package com.zenmeren.iproma.host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.iproma.activities.notifications.NotificationsListActivity;
import com.zenmeren.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user on a phone would, against the stand-in web server started for each test:
 * screens are launched from the intents the app starts, the screen below a new one is paused and stopped,
 * results go back to the screen that asked for them as it comes back to the front (resumed), web-service
 * threads are waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    public static final String USER = "demo.user@mail.example";
    public static final String PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";
    public static final String PLAIN_USER = "consulta.user@mail.example";
    public static final String PLAIN_PASSWORD = "consulta-1234";
    private static final String SERVER = "http://localhost:8089";

    // a screen rests when nothing changed for 15 steps of 250 ms on the main looper (the splash waits 3 s)
    private static final int QUIET_STEPS = 15;

    protected StubServer server;
    private final Deque<Screen> screens = new ArrayDeque<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        // paused and stopped: under another screen, or the app in the background
        boolean stopped;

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
        type(R.id.et_login_email, login);
        type(R.id.et_login_password, password);
        click(R.id.tv_login_accept);
        return top();
    }

    /** Logs in and, when the privacy policy dialog comes up, accepts it: the app rests on Main. */
    protected void openMain(String login, String password) {
        logIn(login, password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_legal_info) != null) {
            waitUntil("the privacy policy", () -> dialog.findViewById(R.id.tv_dialog_legal_info).isShown());
            dialog.findViewById(R.id.tv_dialog_legal_info).performClick();
            settle();
        }
    }

    /** The app's process ends and a new one starts (its stored data kept): no screen is left, the app's singletons start empty. */
    protected void startNewProcess() {
        screens.clear();
        PhoneTestEnvironment.startProcess();
        // as the application does when its process starts: it reads the stored language
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initTranslations");
    }

    /** A new process of the app (its stored data kept) launched again from the launcher. */
    protected Activity restart() {
        startNewProcess();
        return start();
    }

    protected Activity top() {
        return screens.peek().controller.get();
    }

    /** Presses Home: the open screens stop and the app goes to the background. */
    protected void home() {
        for (Screen screen : screens) {
            if (!screen.stopped) {
                screen.controller.pause().stop();
                screen.stopped = true;
            }
        }
        settle();
    }

    /** The user brings the app back from the background (after home()): its top screen restarts and is resumed. */
    protected void backToFront() {
        Screen screen = screens.peek();
        screen.controller.restart().resume();
        screen.stopped = false;
        settle();
    }

    /**
     * The user answers the system's prompt for the permissions the top screen asked for last: the prompt covers
     * the screen (paused), the answer reaches it, then it is resumed, as on a phone.
     */
    protected void answerPermissionPrompt(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        screens.peek().controller.pause();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        screens.peek().controller.resume();
        settle();
    }

    /** Presses back on the top screen. */
    protected void back() {
        top().onBackPressed();
        settle();
    }

    /** Opens the screen over the top one, which is paused before and stopped after, as on a phone. */
    private void open(Intent intent) {
        Screen below = screens.peek();
        boolean covered = below != null && !below.stopped;
        if (covered) {
            below.controller.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (covered) {
            below.controller.stop();
            below.stopped = true;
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
            // as on a phone: the finished screen pauses, the one below starts again, gets the result and is resumed
            screens.pop();
            Screen below = screens.peek();
            boolean inFront = !finished.stopped;
            if (inFront) {
                finished.controller.pause();
                below.controller.restart();
            }
            Activity done = finished.controller.get();
            try {
                shadowOf(top()).receiveResult(finished.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            if (inFront) {
                below.controller.resume();
                below.stopped = false;
                finished.controller.stop();
            }
            finished.controller.destroy();
            return true;
        }
        // screens below that finished themselves (e.g. the splash after starting the next one) close, as on a phone
        for (Screen screen : screens) {
            if (screen != screens.peek() && screen.controller.get().isFinishing()) {
                screens.remove(screen);
                screen.controller.destroy();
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

    /** Types the term in the search field and presses the keyboard's search key. */
    protected void search(int fieldId, String term) {
        EditText field = view(fieldId);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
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

    /** The texts a view (e.g. a list's row) shows, from its visible text views. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Shows Main's tab of the given bottom navigation item. */
    protected void selectTab(int menuItemId) {
        ((BottomNavigationView) view(R.id.main_activity_bottom_navigation)).setSelectedItemId(menuItemId);
        settle();
    }

    /** The menu of the top screen's toolbar. */
    protected Menu toolbarMenu() {
        return ((Toolbar) view(R.id.app_toolbar)).getMenu();
    }

    /** Presses an item of the top screen's toolbar menu: its own view where it has one (as the bell), else the item. */
    protected void pressMenuItem(int itemId) {
        MenuItem item = toolbarMenu().findItem(itemId);
        if (item.getActionView() != null) {
            item.getActionView().performClick();
        } else {
            toolbarMenu().performIdentifierAction(itemId, 0);
        }
        settle();
    }

    /** Presses Main's bell: the notifications list opens. */
    protected void openNotificationsList() {
        pressMenuItem(R.id.menu_main_activity_notifications);
        assertTrue(top() instanceof NotificationsListActivity);
    }

    /**
     * Picks the item with the title in the popup menu shown last. It does not settle: a screen of another
     * app the item starts is left to read.
     */
    protected static void pickInPopupMenu(String title) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup menu");
    }

    //endregion

    //region Dialogs

    /** The dialog shown last of those still on show (a progress dialog of a screen opened meanwhile is gone). */
    protected static Dialog dialogOnShow() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog on show");
    }

    /** A button (DialogInterface.BUTTON_...) of the alert or picker on show. */
    protected static View dialogButton(int which) {
        Dialog dialog = dialogOnShow();
        return dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert or picker on show. */
    protected void pressDialogButton(int which) {
        dialogButton(which).performClick();
        settle();
    }

    /** Presses the positive (OK) button of the alert or picker on show. */
    protected void acceptDialog() {
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the date field and picks the day (month from 1) in the date picker it opens. */
    protected void pickDate(int fieldId, int year, int month, int day) {
        click(fieldId);
        ((DatePickerDialog) dialogOnShow()).updateDate(year, month - 1, day);
        acceptDialog();
    }

    //endregion

    //region Lists

    /** The user pulls the list down: the refresh layout tells its listener, as its gesture does. */
    protected void pullToRefresh(int id) {
        pullToRefresh((SwipeRefreshLayout) view(id));
    }

    protected void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** The user scrolls the list to its last row. */
    protected void scrollToEnd(int listId) {
        RecyclerView list = view(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    /**
     * Counts the list's rows as the list does, from what its adapter reports (rows inserted, removed, or all changed),
     * and notes each insert or removal outside the rows counted so far.
     */
    protected static class ReportedRows extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        private final List<String> outside = new ArrayList<>();
        private int count;

        public ReportedRows(RecyclerView list) {
            adapter = list.getAdapter();
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int start, int rows) {
            note("insert", start, start >= 0 && start <= count);
            count += rows;
        }

        @Override
        public void onItemRangeRemoved(int start, int rows) {
            note("removal", start, start >= 0 && start + rows <= count);
            count -= rows;
        }

        private void note(String what, int start, boolean inside) {
            if (!inside) {
                outside.add(what + " at " + start + " of " + count + " rows");
            }
        }

        /** Every report fell on the rows counted, and the count is the adapter's. */
        public void assertAgree() {
            assertEquals(List.of(), outside);
            assertEquals(adapter.getItemCount(), count);
        }
    }

    /** The texts each row of the list shows, down to its last row. */
    protected List<List<String>> rows(int listId) {
        return rowsOf(view(listId));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<List<String>> rowsOf(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // the row as the list shows it when scrolled to it
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            ViewDataBinding binding = DataBindingUtil.getBinding(holder.itemView);
            if (binding != null) {
                binding.executePendingBindings();
            }
            rows.add(visibleTexts(holder.itemView));
        }
        return rows;
    }

    /** The position of the row with a text that starts with the given one. */
    protected int position(int listId, String text) {
        return positionOf(view(listId), text);
    }

    private static int positionOf(RecyclerView list, String text) {
        List<List<String>> rows = rowsOf(list);
        for (int i = 0; i < rows.size(); i++) {
            for (String shown : rows.get(i)) {
                if (shown.startsWith(text)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    /** The row at the position, the list scrolled to it. */
    protected View rowAt(int listId, int position) {
        return rowAt((RecyclerView) view(listId), position);
    }

    private View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row that shows a text starting with the given one, the list scrolled to it. */
    protected View row(int listId, String text) {
        return rowAt(listId, position(listId, text));
    }

    /** Scrolls to the row with a text that starts with the given one and taps it (its clickable view). */
    protected void tapRow(int listId, String text) {
        tapRow((RecyclerView) view(listId), text);
    }

    protected void tapRow(RecyclerView list, String text) {
        View target = find(rowAt(list, positionOf(list, text)), text);
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    //endregion

    //region Notifications and other phones

    /** The notifications the app has posted. */
    protected static List<Notification> postedNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    protected static String notificationText(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The user logs in on another phone: the session token the stand-in gives it. */
    protected static String logInOnAnotherPhone(String login, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/users").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data").getString("userToken");
    }

    /** Another phone of the user, in the user's session, sends the body to the stand-in: it must succeed. */
    protected static void sendFromAnotherPhone(String method, String path, String login, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("GG-User-Login", login);
        connection.setRequestProperty("GG-User-Signature", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), UTF_8);
        assertTrue(answer, new JSONObject(answer).getBoolean("success"));
    }

    //endregion
}
