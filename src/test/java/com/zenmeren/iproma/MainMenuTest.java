/*
 * Tests the main screen after a login. Choosing a language from the toolbar menu changes the tab
 * texts and menu titles, and the choice holds after a restart. Logging out clears the session,
 * finishes the screen and schedules SplashActivity through AlarmManager; that schedule leads to
 * the login screen in a fresh process. Pressing back twice within five seconds closes the app.
 */
package com.zenmeren.iproma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.iproma.activities.login.LoginActivity;
import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.iproma.utils.LoginUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class MainMenuTest extends PhoneTest {

    @Test
    public void changeLanguageSwitchesTheTextsAndHoldsAfterARestart() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);

        chooseLanguage(R.id.ll_change_language_es);
        assertTrue(texts().toString(), texts().containsAll(List.of("Resultados", "Alarmas", "Envases", "Documentos", "Aún no has buscado ninguna muestra")));
        // The menu title is checked as well as the screen texts, since menu items are translated
        // separately from the views.
        assertEquals("Cerrar sesión", menuTitle(R.id.menu_main_activity_log_out));

        // a new process reads the stored language as it starts
        restart();
        assertTrue(texts().toString(), texts().containsAll(List.of("Resultados", "Alarmas", "Envases", "Documentos")));

        chooseLanguage(R.id.ll_change_language_en);
        assertTrue(texts().toString(), texts().containsAll(List.of("Results", "Alarms", "Containers", "Documents", "You have not searched for any sample yet")));
        assertEquals("Log out", menuTitle(R.id.menu_main_activity_log_out));
    }

    @Test
    public void logOutClearsTheSessionAndRestartsAtTheLoginScreen() {
        Activity main = logIn(PLAIN_USER, PLAIN_PASSWORD);

        pressMenuItem(R.id.menu_main_activity_log_out);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("You will be logged out of the app. Continue?"));
        acceptDialog();

        assertTrue(main.isFinishing());
        assertFalse(LoginUtils.isUserLogged());
        assertNull(IpromaApplicationCache.getInstance().getCurrentUser());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Logging out restarts the app through a scheduled alarm: the next alarm's PendingIntent
        // holds the intent, which names SplashActivity.
        Intent splash = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // A fresh process, followed by launching the saved intent, stands for the alarm firing.
        // With no stored session, the splash screen moves on to login.
        startNewProcess();
        assertTrue(launch(splash) instanceof LoginActivity);
    }

    @Test
    public void backTwiceWithinFiveSecondsLeavesTheApp() {
        Activity main = logIn(PLAIN_USER, PLAIN_PASSWORD);

        main.onBackPressed();
        assertEquals("Press again to close the app", ShadowToast.getTextOfLatestToast());
        // Moving the main looper clock on five seconds lets the first press's window run out. The
        // next press counts as a first press again, and only the press after it, within the
        // window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private String menuTitle(int id) {
        return toolbarMenu().findItem(id).getTitle().toString();
    }

    /**
     * Opens the language dialog from the menu and clicks the row for one language, e.g.
     * ll_change_language_es. settle then lets the screen redraw with the new texts.
     */
    private void chooseLanguage(int row) {
        pressMenuItem(R.id.menu_main_activity_change_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        settle();
    }
}
