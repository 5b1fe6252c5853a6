package com.zenmeren.iproma.alarms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.iproma.utils.LoginUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps of the alarm and incidence jobs: reaching a sample's detail from the results tab, pulling or
 * scrolling a list, tapping a row or one of its options, answering dialogs, reading the rows a list shows.
 */
public abstract class SampleScreensPhoneTest extends PhoneTest {

    /** Logs in as the demo user and accepts the privacy policy: the app rests on Main. */
    protected void openMain() {
        logIn(USER, PASSWORD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_legal_info) != null) {
            waitUntil("the privacy policy", () -> dialog.findViewById(R.id.tv_dialog_legal_info).isShown());
            dialog.findViewById(R.id.tv_dialog_legal_info).performClick();
            settle();
        }
    }

    /** From Main's results tab, pulls the list and taps the sample's row: the app rests on its detail. */
    protected void openSample(String sampleNumber) {
        openMain();
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        tapRow(R.id.rv_frgm_main_results_list, sampleNumber);
    }

    /** Shows Main's tab of the given bottom navigation item. */
    protected void showTab(int itemId) {
        ((BottomNavigationView) view(R.id.main_activity_bottom_navigation)).setSelectedItemId(itemId);
        settle();
    }

    /** Presses the positive button of the dialog shown last. */
    protected void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** In the date picker shown last, sets the date (month from 0) and presses its positive button. */
    protected void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the options of the row that shows the text and picks the option with the given title. */
    protected void chooseOption(int listId, String rowText, String option) {
        row(listId, rowText).findViewById(R.id.img_alarm_list_item_more_option).performClick();
        settle();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i).toString())) {
                options.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The user scrolls the list to its last row. */
    protected void scrollToEnd(int listId) {
        RecyclerView list = view(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    /**
     * Stores an alarm for the logged-in user on the stand-in, as another of the user's devices would:
     * PUT /notifications with the user's session headers.
     */
    protected void storeAlarm(JSONObject alarm) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/notifications").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("GG-User-Login", LoginUtils.getCurrentUsername());
        connection.setRequestProperty("GG-User-Signature", LoginUtils.getInstance().getUserToken());
        try (OutputStream body = connection.getOutputStream()) {
            body.write(alarm.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("\"success\":true"));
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

    /** Taps the row (its first clickable view) that shows a text starting with the given one. */
    protected void tapRow(int listId, String text) {
        rows(listId);
        View row = find(view(listId), text);
        assertTrue("no row shows " + text, row != null);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
    }

    /** The row view of the list that shows a text starting with the given one. */
    protected View row(int listId, String text) {
        ViewGroup list = view(listId);
        rows(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of each row the list shows. */
    protected List<List<String>> rows(int listId) {
        ViewGroup list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().startsWith(text)) {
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
