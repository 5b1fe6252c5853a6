package com.zenmeren.iproma.incidences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.activities.sample.incidences.IncidencesListActivity;
import com.zenmeren.iproma.activities.sample.incidences.SampleIncidenceActivity;
import com.zenmeren.iproma.alarms.SampleScreensPhoneTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class IncidencesTest extends SampleScreensPhoneTest {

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
        click(R.id.fab_sample_detail_add_alert);
        assertTrue(top() instanceof SampleIncidenceActivity);
        type(R.id.et_sample_incidence_title, "Etiqueta rota");
        type(R.id.et_sample_incidence_description, "La etiqueta no se lee");
        click(R.id.tv_no_toolbar_save);

        assertEquals("Incident created", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SampleDetailActivity);
        assertEquals("2", text(R.id.tv_sample_detail_num_incidences));
        click(R.id.ll_sample_detail_incidences);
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
        back();
        assertEquals("2", text(R.id.tv_sample_detail_num_incidences));
    }

    @Test
    public void anIncidenceNeedsATitleAndADescription() {
        openSample("12304");
        click(R.id.fab_sample_detail_add);
        click(R.id.fab_sample_detail_add_alert);

        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("Please fill in the required fields first", "OK"), dialogTexts());
        acceptDialog();
        type(R.id.et_sample_incidence_title, "Etiqueta rota");
        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("Please fill in the required fields first", "OK"), dialogTexts());
        acceptDialog();
        type(R.id.et_sample_incidence_title, "");
        type(R.id.et_sample_incidence_description, "La etiqueta no se lee");
        click(R.id.tv_no_toolbar_save);
        assertEquals(List.of("Please fill in the required fields first", "OK"), dialogTexts());
        acceptDialog();

        assertTrue(top() instanceof SampleIncidenceActivity);
        back();
        assertEquals("1", text(R.id.tv_sample_detail_num_incidences));
    }
}
