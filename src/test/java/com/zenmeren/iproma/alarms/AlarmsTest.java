/*
 * Covers the alarms list of Main's tab and of a sample's detail, paging, creating, editing,
 * switching on and off, and deleting alarms. Alarms stored through storeAlarm reach the server as
 * from another of the user's devices; the list only shows them after a pull to refresh. The
 * account starts with four alarms, one of them on sample 12305. Paging is checked with twenty
 * extra alarms, which fill the first page and push the older ones to the next.
 */
package com.zenmeren.iproma.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.alarms.AlarmActivity;
import com.zenmeren.iproma.activities.alarms.AlarmsListActivity;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.utils.LoginUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

public class AlarmsTest extends SampleScreensPhoneTest {

    /**
     * The third text of the pool-chlorine alarm's row, with its limits of 0.5 to 2.0 mg/L.
     */
    private static final String LIMITS = "Cloro libre residual [0.5 - 2.0] mg/L";

    @Test
    public void theAlarmsTabListsTheUsersAlarmsNewestFirstAPageAtATime() throws Exception {
        openMain(USER, PASSWORD);
        for (int i = 1; i <= 20; i++) {
            // Twenty new alarms fill the first page on their own, so the four the account already
            // had only arrive on the next page.
            storeAlarm(noticeOn("1001").put("description", "Aviso " + i));
        }
        selectTab(R.id.action_alarma);
        pullToRefresh(R.id.srl_alarms_list_refresh);
        // Before any scroll, only the first page of 20 of the 24 alarms is loaded.
        assertEquals(20, rows(R.id.rv_alarms_list).size());

        // Registered before the scroll, so that every insert or removal the adapter reports while
        // the next page loads is checked against the running row count.
        ReportedRows reported = new ReportedRows(view(R.id.rv_alarms_list));
        scrollToEnd(R.id.rv_alarms_list);
        reported.assertAgree();
        List<List<String>> rows = rows(R.id.rv_alarms_list);
        // The 20 stored alarms plus the 4 older ones give 24 rows, with the older ones at
        // positions 20 to 23.
        assertEquals(24, rows.size());
        assertTrue(rows.get(0).get(0).startsWith("Aviso "));
        assertEquals(List.of("0012305", "Until end of analysis", "Escherichia coli: any value"), rows.get(20));
        assertEquals("Cloro en piscina", rows.get(21).get(0));
        assertEquals(LIMITS, rows.get(21).get(2));
        assertEquals(List.of("Nitratos en la red", "Until end of analysis", "Nitratos [ > 50.0] mg/L"), rows.get(22));
        assertEquals(List.of("Límite legal de Legionella", "Automatic alerts on legal limits"), rows.get(23));
        // Each row's status switch follows the stored state: off for the pool-chlorine alarm, on
        // for the nitrates one.
        assertFalse(activeSwitch("Cloro en piscina").isChecked());
        assertTrue(activeSwitch("Nitratos en la red").isChecked());
    }

    @Test
    public void aFurtherPageThatComesBackEmptyTakesItsLoadingRowAway() throws Exception {
        openMain(USER, PASSWORD);
        for (int i = 1; i <= 20; i++) {
            storeAlarm(noticeOn("1001"));
        }
        selectTab(R.id.action_alarma);
        pullToRefresh(R.id.srl_alarms_list_refresh);

        // the four older alarms, the next page, are deleted on another of the user's devices
        for (int id = 1; id <= 4; id++) {
            sendFromAnotherPhone("POST", "/notifications/" + id, LoginUtils.getCurrentUsername(), LoginUtils.getInstance().getUserToken(),
                    new JSONObject().put("active", "E"));
        }
        ReportedRows reported = new ReportedRows(view(R.id.rv_alarms_list));
        // Scrolling to the end asks for the next page, which now comes back empty. The loading row
        // has to be removed within the counted rows, and the final count has to match the
        // adapter's.
        scrollToEnd(R.id.rv_alarms_list);
        reported.assertAgree();
    }

    @Test
    public void aSampleDetailOpensTheSamplesOwnAlarms() {
        openSample("12305");
        // Sample 12305 starts with one alarm, shown as a count on its detail.
        assertEquals("1", text(R.id.tv_sample_detail_num_alarms));

        click(R.id.ll_sample_detail_alarms);
        assertTrue(top() instanceof AlarmsListActivity);
        // Opened from the detail, the list holds only that sample's alarm.
        assertEquals(List.of(List.of("0012305", "Until end of analysis", "Escherichia coli: any value")), rows(R.id.rv_alarms_list));
    }

    @Test
    public void anAlarmCreatedFromTheTabIsSentAndListedFirst() {
        newAlarmFromTheTab("Nitratos");
        assertTrue(top() instanceof AlarmActivity);

        click(R.id.fl_alarm_type_error);
        type(R.id.et_alarm_bigger_than_value, "45");
        type(R.id.et_alarm_denominacion, "Nitratos altos");
        pickDate(R.id.et_alarm_until_date, 2030, 1, 31);
        click(R.id.tv_no_toolbar_save);
        // A maximum of 45, a name and an end date are enough; the save is confirmed in a dialog.
        assertEquals(List.of("The alarm has been created", "OK"), dialogTexts());

        acceptDialog();
        assertTrue(top() instanceof MainActivity);
        // Accepting returns to Main, where the new alarm heads the list.
        assertEquals(List.of("Nitratos altos", "Until Thursday 31 de January", "Nitratos [ > 45.0] mg/L"), rows(R.id.rv_alarms_list).get(0));
    }

    @Test
    public void anAlarmCreatedFromTheTabCanBeBoundToASample() {
        newAlarmFromTheTab("Turbidez");
        click(R.id.rl_alarm_all_samples);
        // Picking a sample binds the alarm to it. With no limit or end date typed, the row shows
        // the sample number, the end-of-analysis text and the parameter alone.
        tapRow(R.id.rv_search_base_list, "12304");
        assertEquals("12304", text(R.id.tv_alarm_selected_sample_id));

        click(R.id.tv_no_toolbar_save);
        acceptDialog();
        assertEquals(List.of("0012304", "Until end of analysis", "Turbidez "), rows(R.id.rv_alarms_list).get(0));
    }

    @Test
    public void anAlarmCreatedFromASampleDetailRaisesItsCount() {
        openSample("12304");
        // The add button opens its choices, and the alarm choice leads to the parameter search;
        // the alarm is bound to this sample.
        click(R.id.fab_sample_detail_add);
        click(R.id.fab_sample_detail_add_alarm);
        tapRow(R.id.rv_search_base_list, "Turbidez");
        click(R.id.tv_no_toolbar_save);
        acceptDialog();

        assertTrue(top() instanceof SampleDetailActivity);
        // The detail shows the new alarm in its count once the save's dialog is accepted.
        assertEquals("1", text(R.id.tv_sample_detail_num_alarms));
        click(R.id.ll_sample_detail_alarms);
        assertEquals(List.of("0012304", "Until end of analysis", "Turbidez "), rows(R.id.rv_alarms_list).get(0));
    }

    @Test
    public void aSamplesAlarmCountIsItsTotalNotTheFirstPage() throws Exception {
        openMain(USER, PASSWORD);
        for (int i = 1; i <= 20; i++) {
            // Twenty more alarms on sample 12305, which already has one, give it 21, one more than
            // a page.
            storeAlarm(noticeOn("1001").put("sampleNumberFull", "0012305"));
        }
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        tapRow(R.id.rv_frgm_main_results_list, "12305");
        click(R.id.ll_sample_detail_alarms);
        // The sample's list loads only the first page of 20.
        assertEquals(20, rows(R.id.rv_alarms_list).size());

        back();
        back();
        tapRow(R.id.rv_frgm_main_results_list, "12305");
        // Two backs return to Main's results; reopening the sample shows 21, the total, not the 20
        // rows loaded.
        assertEquals("21", text(R.id.tv_sample_detail_num_alarms));
    }

    @Test
    public void anEditedAlarmIsSentAndShownAndLegalAlarmsStayReadOnly() {
        openMain(USER, PASSWORD);
        selectTab(R.id.action_alarma);
        tapRow(R.id.rv_alarms_list, "Cloro en piscina");
        // Typing 3 in the bigger-than field moves the upper limit from 2.0 to 3.0, as the edited
        // row then shows.
        type(R.id.et_alarm_bigger_than_value, "3");
        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("The alarm has been updated", "OK"), dialogTexts());

        acceptDialog();
        assertEquals("Cloro libre residual [0.5 - 3.0] mg/L", rows(R.id.rv_alarms_list).get(1).get(2));

        View legal = row(R.id.rv_alarms_list, "Límite legal de Legionella");
        // The legal-limit alarm's row hides its options icon, and tapping the row opens no alarm
        // screen, so Main stays on top.
        assertEquals(View.GONE, legal.findViewById(R.id.img_alarm_list_item_more_option).getVisibility());
        tapRow(R.id.rv_alarms_list, "Límite legal de Legionella");
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void anEndDateRemovedMakesTheAlarmAlwaysValidAndTheTabKeepsAllAlarms() throws Exception {
        openMain(USER, PASSWORD);
        // One alarm with an end date, bound to sample 12305, brings the tab to 5 alarms.
        storeAlarm(noticeOn("1001").put("sampleNumberFull", "0012305").put("endDate", noonOn(2030, 1, 31)));
        selectTab(R.id.action_alarma);
        pullToRefresh(R.id.srl_alarms_list_refresh);
        assertEquals(List.of("0012305", "Until Thursday 31 de January", "pH: any value"), rows(R.id.rv_alarms_list).get(0));

        chooseOption(R.id.rv_alarms_list, "pH", "Edit");
        assertTrue(top() instanceof AlarmActivity);
        // Switching on the until-analysis-ends option drops the end date, so the row then reads
        // Until end of analysis.
        click(R.id.sc_alarm_until_analysis_ends);
        click(R.id.tv_no_toolbar_save);
        acceptDialog();

        List<List<String>> rows = rows(R.id.rv_alarms_list);
        assertEquals(List.of("0012305", "Until end of analysis", "pH: any value"), rows.get(0));
        // All 5 alarms are still listed after the edit.
        assertEquals(5, rows.size());
    }

    @Test
    public void anAlarmIsSwitchedOnAndOffAndDeleted() {
        openMain(USER, PASSWORD);
        selectTab(R.id.action_alarma);
        // Each switch click is sent at once and confirmed by a toast. The refresh after it reads
        // the state back from the server: first off to on, then on to off.
        activeSwitch("Cloro en piscina").performClick();
        settle();
        assertEquals("Alarm updated", ShadowToast.getTextOfLatestToast());
        pullToRefresh(R.id.srl_alarms_list_refresh);
        assertTrue(activeSwitch("Cloro en piscina").isChecked());

        activeSwitch("Cloro en piscina").performClick();
        settle();
        pullToRefresh(R.id.srl_alarms_list_refresh);
        assertFalse(activeSwitch("Cloro en piscina").isChecked());

        chooseOption(R.id.rv_alarms_list, "Nitratos en la red", "Delete");
        assertEquals("Alarm deleted", ShadowToast.getTextOfLatestToast());
        // The deleted row goes at once, taking the list from 4 to 3 rows; the refresh that follows
        // shows the deletion holds on the server.
        assertEquals(3, rows(R.id.rv_alarms_list).size());
        pullToRefresh(R.id.srl_alarms_list_refresh);
        assertFalse(rows(R.id.rv_alarms_list).toString().contains("Nitratos en la red"));
    }

    private SwitchCompat activeSwitch(String rowText) {
        // The status switch inside the first row with a text starting with rowText; row scrolls
        // the list to it first.
        return row(R.id.rv_alarms_list, rowText).findViewById(R.id.sc_alarm_list_item_status);
    }

    private static JSONObject noticeOn(String parameterId) throws Exception {
        // An alarm body with typeId 3 on one parameter, matching any value, with an empty
        // description. Callers put further fields on it, or replace these, before storing it.
        return new JSONObject().put("typeId", "3").put("description", "")
                .put("notificationParameters", new JSONArray().put(new JSONObject().put("parameterId", parameterId).put("anyValue", "true")));
    }

    /** The service's date (UTC) of noon on that day on the phone, so the day shown is the same in any time zone. */
    private static String noonOn(int year, int month, int day) {
        // Instant.toString always writes the seconds, and writes no fraction when it is zero. In a
        // zone one hour ahead of UTC, noon becomes 11:00:00Z, and the replace turns that into
        // 11:00:00.000Z, with a millisecond part.
        return ZonedDateTime.of(year, month, day, 12, 0, 0, 0, ZoneId.systemDefault()).toInstant().toString().replace("Z", ".000Z");
    }
}
