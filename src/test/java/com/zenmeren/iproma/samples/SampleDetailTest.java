/*
 * Covers a sample's detail screen: the texts and layout of its result table, and the incidence
 * counter, which rises after a swipe picks up a report sent through the web service and again
 * after one entered here, and which the list keeps when the sample is reopened. It also checks
 * that only a validated sample shows the validated-document export, that a refresh against a
 * stopped server ends its spinner with a dialog, and the range logic of SampleParameter, built
 * straight from JSON. The third text of a list row supplies the sample's year, which the incidence
 * sent through the web service needs along with the sample number.
 */
package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.model.SampleParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** A sample's detail: its result lines, its counters, what it offers to download. */
public class SampleDetailTest extends SamplesPhoneTest {

    private static final int LIST = R.id.rv_frgm_main_results_list;

    @Test
    public void detailShowsTheResultLinesRefreshesOnSwipeAndHandsTheNewCountsBackToTheList() throws Exception {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        // The row's third text is a dd/MM/yyyy date; substring(6) keeps the year, so "14/03/2023"
        // gives 2023.
        int year = Integer.parseInt(rows(LIST).get(position(LIST, "12306 - ")).get(2).substring(6));
        tapRow(LIST, "12306 - ");
        assertTrue(top() instanceof SampleDetailActivity);
        List<String> texts = texts();
        // parameter, value and unit; the range a result is out of; the lines not analysed yet
        assertTrue(texts.toString(), texts.containsAll(List.of("pH", "7.4 ", "Conductividad", "498 µS/cm", "Nitratos", " > 50.0 mg/L", "62 mg/L", "Turbidez", "In progress")));
        // One incidence before either report; the two steps below raise it to 2 and then 3.
        assertEquals("1", text(R.id.tv_sample_detail_num_incidences));
        // each value shows whole inside its row
        TableLayout table = view(R.id.tl_sample_detail_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            View value = row.findViewById(R.id.tv_sample_parameter_item_value);
            // The row's right edge inside its padding; the assertion message shows both numbers
            // when a value overflows.
            int rowEnd = row.getWidth() - row.getPaddingRight();
            assertTrue(value.getRight() + " > " + rowEnd, value.getRight() <= rowEnd);
        }

        // another phone of the user reports an incidence on the sample: a swipe shows it
        reportIncidenceFromAnotherPhone("0012306", year);
        // Pulling the detail's own refresh layout, not the list's, is what makes the second
        // incidence show.
        pullToRefresh(R.id.srl_sample_refresh);
        assertEquals("2", text(R.id.tv_sample_detail_num_incidences));

        // one reported here: back on the list, the sample's row carries the new count
        click(R.id.fab_sample_detail_add);
        click(R.id.fab_sample_detail_add_alert);
        type(R.id.et_sample_incidence_title, "Precinto roto");
        type(R.id.et_sample_incidence_description, "El envase llegó sin precinto.");
        click(R.id.tv_no_toolbar_save);
        // Saving returns to the detail, whose counter already includes the new incidence.
        assertTrue(top() instanceof SampleDetailActivity);
        assertEquals("3", text(R.id.tv_sample_detail_num_incidences));
        back();
        assertTrue(top() instanceof MainActivity);
        // Reopened from the list, the count must stay 3.
        tapRow(LIST, "12306 - ");
        assertEquals("3", text(R.id.tv_sample_detail_num_incidences));
    }

    @Test
    public void onlyAValidatedSampleOffersItsPdfReport() {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        tapRow(LIST, "12304 - ");
        // 12304 is not validated, so the button offers the Excel export and the validated-document
        // icon stays hidden.
        assertEquals("Export results to Excel", text(R.id.tv_sample_detail_export_current_state));
        assertFalse(view(R.id.img_sample_detail_export_validated_doc).isShown());
        click(R.id.tv_sample_detail_export_current_state);
        // The dialog's title and a message ending with the not-validated warning.
        assertTrue(dialogTexts().toString(), dialogTexts().get(0).equals("Export results to Excel")
                && dialogTexts().get(1).endsWith("The results have not been validated yet."));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        back();

        tapRow(LIST, "12308 - ");
        // For the validated 12308 the same button reads "Validated document" and the icon is
        // shown.
        assertEquals("Validated document", text(R.id.tv_sample_detail_export_current_state));
        assertTrue(view(R.id.img_sample_detail_export_validated_doc).isShown());
        click(R.id.tv_sample_detail_export_current_state);
        assertEquals("Validated document", dialogTexts().get(0));
    }

    /** A result whose latest alert has one bound is out of range only beyond that bound. */
    @Test
    public void aResultIsOutOfRangeOnlyBeyondTheOneBoundOfItsAlert() throws Exception {
        // An alert with only a maximum of 5: 3 is in range; 7 is out, and the error reads " > 5.0
        // mg/L", the bound with one decimal and the unit.
        assertTrue(result("3", "{maxValue: 5}").isInExpectedRange());
        assertEquals(" > 5.0 mg/L", result("7", "{maxValue: 5}").getRangeError());
        // With only a minimum of 5 the check is reversed: 7 is in range and 3 gives " < 5.0 mg/L".
        assertTrue(result("7", "{minValue: 5}").isInExpectedRange());
        assertEquals(" < 5.0 mg/L", result("3", "{minValue: 5}").getRangeError());
    }

    private static SampleParameter result(String entry, String alert) throws JSONException {
        // The alert is parsed with org.json, which accepts unquoted keys such as maxValue; it is
        // the single entry of notificationLogs.
        return new SampleParameter(new JSONObject().put("unit", "mg/L").put("formattedEntry", entry)
                .put("notificationLogs", new JSONArray().put(new JSONObject(alert))));
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsItsSpinnerAndSaysSo() {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        tapRow(LIST, "12304 - ");
        // Stopped after the detail has loaded, so only the refresh below meets the unreachable
        // server.
        server.stop();

        pullToRefresh(R.id.srl_sample_refresh);
        // The spinner must be off and an error dialog with an OK button shown.
        assertFalse(((SwipeRefreshLayout) view(R.id.srl_sample_refresh)).isRefreshing());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("OK"));
    }

    /** The user, logged in on another phone, reports an incidence on the sample through the web service. */
    private static void reportIncidenceFromAnotherPhone(String sampleNumberFull, int year) throws Exception {
        // The incidence's title, text, sample number and year, as the web service takes them.
        JSONObject incidence = new JSONObject().put("title", "Muestra caliente").put("content", "Llegó a 15 ºC.")
                .put("sampleNumberFull", sampleNumberFull).put("year", year);
        // Logs the same user in through the web service and sends the incidence with an HTTP PUT
        // to /incidents.
        sendFromAnotherPhone("PUT", "/incidents", PLAIN_USER, logInOnAnotherPhone(PLAIN_USER, PLAIN_PASSWORD), incidence);
    }
}
