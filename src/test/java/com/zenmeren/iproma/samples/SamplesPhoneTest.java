package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.host.PhoneTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps of the sample screens' jobs as a user takes them: pull a list, tap a row by its text, press a
 * dialog's button, pick a date, switch tabs; and what the phone then holds: rows shown, notifications
 * posted, files in Downloads, the screen another app is asked to open.
 */
abstract class SamplesPhoneTest extends PhoneTest {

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

    /** The user pulls the list down: the refresh layout tells its listener, as its gesture does. */
    protected void pullToRefresh(int id) {
        SwipeRefreshLayout layout = view(id);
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

    /** Scrolls the list to its last row. */
    protected void scrollToEnd(int listId) {
        RecyclerView list = view(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    protected void selectTab(int menuItemId) {
        ((BottomNavigationView) view(R.id.main_activity_bottom_navigation)).setSelectedItemId(menuItemId);
        settle();
    }

    /** Scrolls to the row with a text that starts with the given one and taps it (its clickable view). */
    protected void tapRow(int listId, String text) {
        int position = position(listId, text);
        RecyclerView list = view(listId);
        list.scrollToPosition(position);
        settle();
        View target = find(list.findViewHolderForAdapterPosition(position).itemView, text);
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    /** The position of the row with a text that starts with the given one. */
    protected int position(int listId, String text) {
        List<List<String>> rows = rows(listId);
        for (int i = 0; i < rows.size(); i++) {
            for (String shown : rows.get(i)) {
                if (shown.startsWith(text)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    /** The texts each row of the list shows, down to its last row. */
    protected List<List<String>> rows(int listId) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) view(listId)).getAdapter().getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(rowView(listId, i), texts);
            rows.add(texts);
        }
        return rows;
    }

    /** The row at the position as the list shows it when scrolled to it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected View rowView(int listId, int position) {
        RecyclerView list = view(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first text of each row (a sample's "number - status"), or "" for the loading row. */
    protected List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        for (List<String> row : rows(listId)) {
            titles.add(row.isEmpty() ? "" : row.get(0));
        }
        return titles;
    }

    /** The texts each row of a ListView shows. */
    protected List<List<String>> listViewRows(int listId) {
        ListView list = view(listId);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts);
        }
        return rows;
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    protected void pressDialogButton(int which) {
        dialogButton(which).performClick();
        settle();
    }

    protected View dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        return dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** Taps the date field and picks the day in the date picker it opens. */
    protected void pickDate(int fieldId, int year, int month, int day) {
        click(fieldId);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        pressDialogButton(Dialog.BUTTON_POSITIVE);
    }

    /** The texts of the notifications posted, in alphabetical order. */
    protected List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        Collections.sort(texts);
        return texts;
    }

    /** What the phone opens when the user taps the (only) notification posted. */
    protected Intent notificationTap() {
        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        assertTrue(notifications.size() == 1);
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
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

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
