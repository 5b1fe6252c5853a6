/*
 * Advances server time nine hours after a login so the session has lapsed, then opens the
 * notifications list to see how the refused call is handled.
 */
package com.zenmeren.iproma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeren.iproma.host.PhoneTest;

import org.junit.Test;

import java.time.Duration;

public class ExpiredSessionTest extends PhoneTest {

    @Test
    public void aCallRefusedForAnExpiredSessionLogsInAgainOnceAndIsRepeated() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        server.letTimePass(Duration.ofHours(9));

        openNotificationsList();
        assertEquals(2, server.logins(PLAIN_USER));
        assertTrue(texts().toString(), texts().contains("Muestra recibida"));
    }

    @Test
    public void withStoredCredentialsNoLongerValidTheCallEndsInTheSessionError() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        // The cached password no longer matches, so no further login succeeds: the count stays at
        // one and the session error dialog is shown instead of the list.
        IpromaApplicationCache.getInstance().setCurrentPassword("changed-elsewhere");
        server.letTimePass(Duration.ofHours(9));

        openNotificationsList();
        assertEquals(1, server.logins(PLAIN_USER));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Your session is not valid. Please log in again"));
    }
}
