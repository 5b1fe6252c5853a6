package com.zenmeren.iproma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenmeren.iproma.activities.login.LoginActivity;
import com.zenmeren.iproma.host.PhoneTest;

import org.junit.Test;

import java.util.List;

public class StartTest extends PhoneTest {

    @Test
    public void startWithNoStoredUserShowsTheLoginScreenInTheDeviceLanguage() {
        assertTrue(start() instanceof LoginActivity);

        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "Sign in with your user and password", "Email", "Password", "Recover password")));
        assertEquals(View.GONE, view(R.id.tv_login_accept).getVisibility());

        type(R.id.et_login_email, "someone");
        type(R.id.et_login_password, "secret");
        assertEquals("OK", text(R.id.tv_login_accept));
        assertTrue(view(R.id.tv_login_accept).isShown());
    }
}
