package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.host.PhoneTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps of the sample screens' jobs as a user takes them, and what the phone then holds: rows shown,
 * notifications posted, files in Downloads, the screen another app is asked to open.
 */
abstract class SamplesPhoneTest extends PhoneTest {

    /** The first text of each row (a sample's "number - status"), or "" for the loading row. */
    protected List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        for (List<String> row : rows(listId)) {
            titles.add(row.isEmpty() ? "" : row.get(0));
        }
        return titles;
    }

    /** The title (first text) of each file the Documents tab lists. */
    protected List<String> documentTitles() {
        ListView list = view(R.id.lv_frgm_documents_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(visibleTexts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return titles;
    }

    /** The texts of the notifications posted, in alphabetical order. */
    protected List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : postedNotifications()) {
            texts.add(notificationText(notification));
        }
        Collections.sort(texts);
        return texts;
    }

    /** What the phone opens when the user taps the (only) notification posted. */
    protected Intent notificationTap() {
        List<Notification> notifications = postedNotifications();
        assertTrue(notifications.size() == 1);
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    /** The screen of another app the last step asked to start, or null. */
    protected Intent otherAppStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A file in the phone's public Downloads folder. */
    protected static File downloads(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }
}
