/*
 * Tests app start-up through SplashActivity. With no stored user it shows the login screen, and
 * only shows OK once the login and password entries qualify. With a stored user it logs in again
 * and opens MainActivity. The privacy-policy dialog is shown at each start until it is accepted.
 * When start-up data cannot be loaded, an alert offers Retry or Continue. Tests that stop the
 * server start it again on port 8089 before they end.
 */
package com.zenmeren.iproma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;


import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.iproma.activities.legal_info.LegalInfoDialog;
import com.zenmeren.iproma.activities.login.LoginActivity;
import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class StartTest extends PhoneTest {

    @Test
    public void startWithNoStoredUserShowsTheLoginScreenInTheDeviceLanguage() {
        assertTrue(start() instanceof LoginActivity);

        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "Sign in with your user and password", "Email", "Password", "Recover password")));
        // Before anything is typed, the OK button is GONE rather than merely hidden.
        assertEquals(View.GONE, view(R.id.tv_login_accept).getVisibility());

        type(R.id.et_login_email, "someone");
        type(R.id.et_login_password, "secret");
        assertEquals("OK", text(R.id.tv_login_accept));
        assertTrue(view(R.id.tv_login_accept).isShown());

        // the button shows only for a login of three characters or more and a password
        type(R.id.et_login_email, "so");
        assertFalse(view(R.id.tv_login_accept).isShown());
        // "som" is exactly three characters, the shortest login that shows the button.
        type(R.id.et_login_email, "som");
        assertTrue(view(R.id.tv_login_accept).isShown());
        type(R.id.et_login_password, "");
        assertFalse(view(R.id.tv_login_accept).isShown());
    }

    @Test
    public void startWithAStoredUserLogsInAgainAndOpensMain() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);

        assertTrue(restart() instanceof MainActivity);
        // One login comes from logIn, and the second is made by the restart from the stored
        // credentials.
        assertEquals(2, server.logins(PLAIN_USER));
        // PLAIN_USER has already accepted the current policy, so no policy dialog is shown.
        assertNull(legalInfo());
    }

    @Test
    public void thePrivacyPolicyIsAskedAtEachStartUntilAccepted() {
        logIn(USER, PASSWORD);
        // USER, unlike PLAIN_USER, gets the policy dialog right after logging in.
        assertNotNull(legalInfo());

        restart();
        LegalInfoDialog legalInfo = legalInfo();
        WebView policy = legalInfo.findViewById(R.id.ww_dialog_legal_info);
        // Reads the HTML last handed to loadDataWithBaseURL, the way the dialog fills its WebView.
        assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("<h2>Política de privacidad</h2>"));
        legalInfo.findViewById(R.id.tv_dialog_legal_info).performClick();
        // settle lets the acceptance run through before the dialog's state is checked.
        settle();
        assertFalse(legalInfo.isShowing());

        assertTrue(restart() instanceof MainActivity);
        assertNull(legalInfo());
    }

    @Test
    public void startUpDataThatCannotBeLoadedOffersRetryOrContinue() throws Exception {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        // With the server down, the start-up requests made by the restart fail, and the splash
        // screen stays up with the alert.
        server.stop();

        assertTrue(restart() instanceof SplashActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("The initial data could not be loaded", "Retry", "Continue")));
        // The server is back before the positive button is pressed, so the retried load succeeds
        // and MainActivity opens.
        server = StubServer.start(8089);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof MainActivity);
        assertNull(legalInfo());

        server.stop();
        restart();
        // The negative button continues without the start-up data and still reaches MainActivity.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top() instanceof MainActivity);
        // Starts the server again so it is running when the test ends.
        server = StubServer.start(8089);
    }

    @Test
    public void aPrivacyPolicyThatCannotBeLoadedCanBeClosed() throws Exception {
        logIn(USER, PASSWORD);
        server.stop();
        restart();
        // Continuing past the start-up alert brings up a policy dialog whose content could not be
        // loaded; its button must still close it.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        LegalInfoDialog legalInfo = legalInfo();
        legalInfo.findViewById(R.id.tv_dialog_legal_info).performClick();
        settle();
        assertFalse(legalInfo.isShowing());
        server = StubServer.start(8089);
    }

    /** The privacy policy dialog showing on the top screen (under any alert), or null. */
    private LegalInfoDialog legalInfo() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching the owner against top() skips dialogs left showing from earlier screens or
            // processes.
            if (dialog instanceof LegalInfoDialog && dialog.isShowing() && dialog.getOwnerActivity() == top()) {
                return (LegalInfoDialog) dialog;
            }
        }
        return null;
    }
}
