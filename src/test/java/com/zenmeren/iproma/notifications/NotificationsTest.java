/*
 * Robolectric tests of notifications: the bell's list and unseen count, the configuration
 * switches, the notification permission request, and pushes that Parse delivers as broadcasts. A
 * push arriving in the background posts a notification and raises the launcher badge, and later
 * background pushes fold into that same notification. A push arriving with the app in front opens
 * the notifications list instead. installLauncher registers a home activity and a badge receiver,
 * so that badge broadcasts have a target, and badgeCounts reads those broadcasts back in the order
 * they were sent.
 */
package com.zenmeren.iproma.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseInstallation;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.iproma.activities.notifications.ConfigureNotificationsActivity;
import com.zenmeren.iproma.activities.notifications.NotificationsListActivity;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.host.PhoneTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends PhoneTest {

    // pushes as Parse hands them over: the com.parse.Data JSON (t title, alert message, tp type)
    private static final String ALERT = "{\"t\":\"Alerta\",\"alert\":\"Nitratos fuera de rango en 0012301\",\"tp\":\"s\"}";
    /**
     * A second push of type "txt", used to check folding.
     */
    private static final String RESULTS = "{\"t\":\"Resultados\",\"alert\":\"Resultados disponibles de 0012307\",\"tp\":\"txt\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theBellOpensTheNotificationLogNewestFirstAndATapOpensItsSample() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        openNotificationsList();

        List<String> texts = texts();
        // The assertion requires the newest text to be present and the three to appear newest
        // first.
        int newest = texts.indexOf("La muestra 0012301 ha llegado al laboratorio.");
        int older = texts.indexOf("Nitratos: 62 mg/L, por encima del máximo de 50 mg/L.");
        int oldest = texts.indexOf("Nitratos: 56 mg/L, por encima del máximo de 50 mg/L.");
        assertTrue(texts.toString(), newest >= 0 && newest < older && older < oldest);

        RecyclerView list = view(R.id.rv_notifications_list);
        // Tapping the first row, the newest, opens its sample's detail.
        list.getChildAt(0).performClick();
        settle();
        assertTrue(top() instanceof SampleDetailActivity);
        assertTrue(texts().toString(), texts().contains("12301"));
    }

    @Test
    public void theBellCountsTheNotificationsNotSeenAndOpeningTheListClearsIt() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        assertTrue(view(R.id.tv_notifications_number).isShown());
        // The bell counts 4 notifications not yet seen.
        assertEquals("4", text(R.id.tv_notifications_number));

        openNotificationsList();
        back();
        // Opening the list clears the count, and a new MainActivity still shows none.
        assertFalse(view(R.id.tv_notifications_number).isShown());

        launch(new Intent(app, MainActivity.class));
        assertFalse(view(R.id.tv_notifications_number).isShown());
    }

    @Test
    public void configureShowsTheServerSwitchesAndStoresAChangedOne() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        openConfiguration();
        CompoundButton push = view(R.id.sc_configure_notifications_app);
        CompoundButton email = view(R.id.sc_configure_notifications_email);
        // The switches start from the server's values: push off, email on.
        assertFalse(push.isChecked());
        assertTrue(email.isChecked());

        click(R.id.sc_configure_notifications_app);
        assertEquals("Settings updated", ShadowToast.getTextOfLatestToast());
        // Turning push on also sets "enabled" on the Parse installation.
        assertTrue(ParseInstallation.getCurrentInstallation().getBoolean("enabled"));
        click(R.id.sc_configure_notifications_email);

        back();
        pressMenuItem(R.id.menu_notifications_configure);
        // Reopening the configuration shows both changed switches as stored.
        assertTrue(((CompoundButton) view(R.id.sc_configure_notifications_app)).isChecked());
        assertFalse(((CompoundButton) view(R.id.sc_configure_notifications_email)).isChecked());
    }

    @Test
    public void aPushInTheBackgroundIsPostedWithTheBadgeAndItsTapOpensTheNotificationsList() {
        installLauncher();
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        home();

        push(ALERT);
        Notification posted = postedNotification();
        assertEquals("Alerta", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nitratos fuera de rango en 0012301", notificationText(posted));
        // Logging in sets the badge to 0, and the background push raises it to 1.
        assertEquals(List.of(0, 1), badgeCounts());

        // The tap intent targets the splash screen, which ends on the notifications list and
        // clears the badge back to 0.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        launch(tap);
        assertTrue(top() instanceof NotificationsListActivity);
        assertEquals(List.of(0, 1, 0), badgeCounts());
        back();
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void aPushWithTheAppInFrontOpensTheNotificationsListOnTheResumedScreen() {
        installLauncher();
        logIn(PLAIN_USER, PLAIN_PASSWORD);

        push(ALERT);
        assertTrue(top() instanceof NotificationsListActivity);
        // With the app in front, nothing is posted and the badge keeps only the 0 from login.
        assertTrue(postedNotifications().isEmpty());
        assertEquals(List.of(0), badgeCounts());
    }

    @Test
    public void mainAsksForTheNotificationPermissionAndTellsWhenItIsDenied() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // The main screen asks for POST_NOTIFICATIONS alone, under request code 204.
        assertEquals(204, request.requestCode);
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(request.requestedPermissions));

        // Feeds a denial back to the activity.
        top().onRequestPermissionsResult(204, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushesInTheBackgroundFoldIntoOneNotificationAndEachRaisesTheBadge() {
        installLauncher();
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        home();

        push(ALERT);
        push(RESULTS);
        Notification posted = postedNotification();
        // Both pushes are folded under the title "Lab Results", one message per line, and each
        // push raises the badge: 0, 1, 2.
        assertEquals("Lab Results", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nitratos fuera de rango en 0012301\nResultados disponibles de 0012307", notificationText(posted).trim());
        assertEquals(List.of(0, 1, 2), badgeCounts());
    }

    @Test
    public void aPushHandledInFrontIsNotFoldedIntoTheNextOne() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        // The push handled in front is not kept, so the next background push posts alone with its
        // own title and text.
        push(ALERT);
        assertTrue(top() instanceof NotificationsListActivity);

        home();
        push(RESULTS);
        Notification posted = postedNotification();
        assertEquals("Resultados", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Resultados disponibles de 0012307", notificationText(posted));
    }

    @Test
    public void aPushWithAMalformedPayloadPostsNothing() {
        installLauncher();
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        home();

        // A truncated JSON payload, followed by a broadcast with no data extra at all. Neither one
        // posts a notification or touches the badge.
        push("{\"t\":\"Alerta\",\"alert\":");
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()));
        settle();
        assertTrue(postedNotifications().isEmpty());
        assertEquals(List.of(0), badgeCounts());

        // A valid push afterwards still posts normally.
        push(ALERT);
        assertEquals("Nitratos fuera de rango en 0012301", notificationText(postedNotification()));
    }

    //region Helpers

    private void openConfiguration() {
        openNotificationsList();
        pressMenuItem(R.id.menu_notifications_configure);
        assertTrue(top() instanceof ConfigureNotificationsActivity);
    }

    /** Parse delivers a push to the app's own package as this broadcast. */
    private void push(String data) {
        // setPackage limits the broadcast to the app's own receivers, and settle lets them run
        // before the checks.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        settle();
    }

    private Notification postedNotification() {
        // Requires exactly one posted notification.
        assertEquals(1, postedNotifications().size());
        return postedNotifications().get(0);
    }

    /** A home screen that shows badge counts, as the phone's launcher. */
    private void installLauncher() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // A filter with MAIN, HOME and DEFAULT makes this activity resolve as the home screen.
        ComponentName home = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(home);
        packages.addIntentFilterForActivity(home, homeFilter);
        ComponentName badges = new ComponentName("org.example.launcher", "org.example.launcher.Badges");
        // The receiver for BADGE_COUNT_UPDATE gives the app's badge broadcasts somewhere to go.
        packages.addReceiverIfNotPresent(badges);
        packages.addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /** The counts the app set on its launcher icon, oldest first (Main clears it to 0). */
    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        // Keeps only broadcasts aimed at the launcher package that carry badge_count. The -1
        // default applies only if that extra cannot be read as an int.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("org.example.launcher".equals(intent.getPackage()) && intent.hasExtra("badge_count")) {
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    //endregion
}
