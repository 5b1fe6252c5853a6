/*
 * Drives the incidence screens of sample 12304 through the shared sample-screen helpers: its
 * detail, its incidence list, the incidence form opened from either screen, and the form's
 * required fields. The seeded sample starts with one incidence, so a created one raises the
 * detail's count to 2 and appears as row 0, ahead of the seeded one. Two tests skip the screens:
 * one sends a Sample through a Parcel, the other builds a SampleIncidence with no date.
 */
package com.zenmeren.iproma.incidences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.activities.sample.incidences.IncidencesListActivity;
import com.zenmeren.iproma.activities.sample.incidences.SampleIncidenceActivity;
import com.zenmeren.iproma.alarms.SampleScreensPhoneTest;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleIncidence;
import com.zenmeren.iproma.model.SampleParameter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class IncidencesTest extends SampleScreensPhoneTest {

    /**
     * Title and description of the seeded incidence, compared with columns 0 and 2 of its list
     * row.
     */
    private static final List<String> SEEDED = List.of("Envase mal cerrado", "El envase llegó con el tapón flojo.");

    @Test
    public void aSampleDetailListsTheSamplesIncidences() {
        openSample("12304");
        assertEquals("1", text(R.id.tv_sample_detail_num_incidences));

        click(R.id.ll_sample_detail_incidences);
        assertTrue(top() instanceof IncidencesListActivity);
        List<List<String>> rows = rows(R.id.rv_incidence_list);
        assertEquals(1, rows.size());
        assertEquals(SEEDED, List.of(rows.get(0).get(0), rows.get(0).get(2)));
    }

    @Test
    public void aListThatCannotBeLoadedSaysSo() {
        openSample("12304");
        // Stopping the server before the list opens makes its load fail, so the list must stay
        // empty and a dialog with an OK button must show.
        server.stop();
        click(R.id.ll_sample_detail_incidences);

        assertTrue(top() instanceof IncidencesListActivity);
        assertEquals(0, rows(R.id.rv_incidence_list).size());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("OK"));
    }

    @Test
    public void anIncidenceCreatedFromTheDetailRaisesItsCountAndIsListed() {
        openSample("12304");
        click(R.id.fab_sample_detail_add);
        // Two taps, the add button and then its alert entry, reach the incidence form.
        click(R.id.fab_sample_detail_add_alert);
        assertTrue(top() instanceof SampleIncidenceActivity);
        type(R.id.et_sample_incidence_title, "Etiqueta rota");
        type(R.id.et_sample_incidence_description, "La etiqueta no se lee");
        click(R.id.tv_no_toolbar_save);

        assertEquals("Incident created", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SampleDetailActivity);
        // Back on the detail, the count has gone from the seeded 1 to 2.
        assertEquals("2", text(R.id.tv_sample_detail_num_incidences));
        click(R.id.ll_sample_detail_incidences);
        // The new incidence is row 0, ahead of the seeded one.
        assertEquals(List.of("Etiqueta rota", "La etiqueta no se lee"), List.of(rows(R.id.rv_incidence_list).get(0).get(0), rows(R.id.rv_incidence_list).get(0).get(2)));
    }

    @Test
    public void anIncidenceCreatedFromTheListIsListedAndRaisesTheDetailCount() {
        openSample("12304");
        click(R.id.ll_sample_detail_incidences);
        click(R.id.fab_incidence_list_add);
        type(R.id.et_sample_incidence_title, "Etiqueta rota");
        type(R.id.et_sample_incidence_description, "La etiqueta no se lee");
        click(R.id.tv_no_toolbar_save);

        assertTrue(top() instanceof IncidencesListActivity);
        List<List<String>> rows = rows(R.id.rv_incidence_list);
        assertEquals(2, rows.size());
        assertEquals("Etiqueta rota", rows.get(0).get(0));
        // Back returns to the detail, whose count must already include the incidence added from
        // the list.
        back();
        assertEquals("2", text(R.id.tv_sample_detail_num_incidences));
    }

    @Test
    public void anIncidenceNeedsATitleAndADescription() {
        openSample("12304");
        click(R.id.fab_sample_detail_add);
        click(R.id.fab_sample_detail_add_alert);

        // Saving with both fields empty, then with only the title, then with only the description
        // brings the same required-fields dialog each time, and it is dismissed before the next
        // try.
        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("Please fill in the required fields first", "OK"), dialogTexts());
        acceptDialog();
        type(R.id.et_sample_incidence_title, "Etiqueta rota");
        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("Please fill in the required fields first", "OK"), dialogTexts());
        acceptDialog();
        // Empties the title again, so that only the description is filled.
        type(R.id.et_sample_incidence_title, "");
        type(R.id.et_sample_incidence_description, "La etiqueta no se lee");
        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("Please fill in the required fields first", "OK"), dialogTexts());
        acceptDialog();

        // No save went through: the form is still on top and the count is still 1.
        assertTrue(top() instanceof SampleIncidenceActivity);
        back();
        assertEquals("1", text(R.id.tv_sample_detail_num_incidences));
    }

    /** The sample handed to the incidence screens goes through a Parcel: its parameters come back whole. */
    @Test
    public void aSampleKeepsItsParametersThroughAParcel() throws Exception {
        Sample sample = new Sample(new JSONObject("{type: 'P', preSampleParameters: [{parameterId: 1001, sectionId: 'S01',"
                + " printInBudget: 'N', formattedEntry: '62', notificationLogs: [{maxValue: 50}]}]}"));
        Parcel parcel = Parcel.obtain();
        sample.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start, so createFromParcel reads what writeToParcel just wrote
        // instead of starting at its end.
        parcel.setDataPosition(0);
        // The parameter must come back from the round trip as mandatory, with its notificationLogs
        // as the same JSON array.
        SampleParameter parameter = Sample.CREATOR.createFromParcel(parcel).getSampleParameters()[0];
        assertTrue(parameter.isMandatory());
        assertEquals("[{\"maxValue\":50}]", parameter.getNotificationsLogsJsonArray().toString());
    }

    @Test
    public void anIncidenceWithoutADateShowsNone() throws Exception {
        // With no date field in the JSON, getDateString gives an empty string.
        assertEquals("", new SampleIncidence(new JSONObject("{title: 'Envase roto'}")).getDateString());
    }
}
