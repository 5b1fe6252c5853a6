/*
 * Tests the login screen and what follows it. A successful login reaches MainActivity with its
 * four tabs and its menu. A wrong password, or no network, keeps the login screen with a message.
 * The forgot-password link opens a browser, the accepted privacy-policy version survives parceling
 * of User, and the password toggle switches the field's input type. The screens are driven through
 * the helpers inherited from PhoneTest.
 */
package com.zenmeren.iproma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;


import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.login.LoginActivity;
import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.utils.LoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends PhoneTest {

    @Test
    public void logInOpensMainWithItsFourTabsAndItsMenu() {
        assertTrue(logIn(PLAIN_USER, PLAIN_PASSWORD) instanceof MainActivity);

        assertTrue(texts().toString(), texts().containsAll(List.of("Results", "Alarms", "Containers", "Documents")));
        // visibleTitles keeps menu order and drops hidden items, so this also checks the order and
        // that no other item is visible.
        assertEquals(List.of("Notifications", "Search", "Change language", "Log out"), visibleTitles(toolbarMenu()));
        assertEquals(PLAIN_USER, LoginUtils.getCurrentUsername());
        // the user has accepted the current privacy policy: it is not asked
        assertTrue(dialogTexts().toString(), dialogTexts().isEmpty());
    }

    @Test
    public void aWrongPasswordOrNoNetworkKeepsTheLoginScreenWithItsMessage() {
        assertTrue(logIn(USER, "wrong") instanceof LoginActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Wrong user or password"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reports no connection, so even the valid
        // USER/PASSWORD pair leaves the app on LoginActivity, showing the connection message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(logIn(USER, PASSWORD) instanceof LoginActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("An Internet connection is required"));
    }

    @Test
    public void forgotPasswordOpensTheRecoverPasswordAddress() {
        start();
        assertTrue(view(R.id.tv_login_forgot_password).isShown());
        view(R.id.tv_login_forgot_password).performClick();

        Intent browser = shadowOf(top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The address points at the test server on port 8089 that the tests run against.
        assertEquals("http://localhost:8089/recover-password", browser.getDataString());
    }

    @Test
    public void aUserKeepsThePrivacyPolicyVersionItAcceptedThroughAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        // org.json accepts the unquoted keys and single-quoted strings of this JSON text.
        new User(new JSONObject("{login: 'a@mail.example', lastPrivacyPolicyAccepted: 3}")).writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // after the data just written.
        parcel.setDataPosition(0);
        assertEquals(3, User.CREATOR.createFromParcel(parcel).getLastPrivacyPolicyAcceptedVersion());
    }

    @Test
    public void thePasswordToggleShowsAndHidesThePasswordInATextField() {
        start();
        EditText password = view(R.id.et_login_password);
        click(R.id.img_login_password_toggle);
        // A first click switches the field to the visible-password variation; a second one brings
        // back the hidden password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(R.id.img_login_password_toggle);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /**
     * Goes through every item by index, hidden ones included, and keeps the titles of the visible
     * items only.
     */
    private static List<String> visibleTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle().toString());
            }
        }
        return titles;
    }
}
