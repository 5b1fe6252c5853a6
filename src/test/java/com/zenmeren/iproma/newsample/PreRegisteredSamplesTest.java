/*
 * Robolectric phone tests of the pre-registered templates path. Each test first seeds the
 * application cache with samples registered on this phone, then logs in with the camera and scans
 * a new container code, which brings up the list of earlier registrations. Picking a row opens a
 * summary dialog, and its button fills the new-sample form from that template. Accepting the form
 * sends the sample, which the test reads back with held, and reorders the cached list. Backing out
 * of the list leads to the wizard's customer step instead.
 */
package com.zenmeren.iproma.newsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.sample.addNew.ConfigureNewSampleDataActivity;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.activities.sample.pre_registered.PreRegisteredSamplesActivity;
import com.zenmeren.iproma.model.PreSample;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test runs on a 360 by 900 dp screen, so the phone layouts are used.
 */
@Config(qualifiers = "w360dp-h900dp")
public class PreRegisteredSamplesTest extends NewSamplePhoneTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000. The L on the last factor makes the
     * product a long, and the seeded dates go back several of these days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void theLastTwentyRegisteredHereAreOfferedAsTemplates() throws Exception {
        // Seeds 21 samples oldest first: daysAgo runs from 21 down to 1, so "Pozo 21" is three
        // weeks old and "Pozo 1" is one day old.
        for (int daysAgo = 21; daysAgo >= 1; daysAgo--) {
            registeredHereBefore(daysAgo, "Pozo " + daysAgo, true);
        }
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);
        scan("QR-0800");

        assertTrue(top() instanceof PreRegisteredSamplesActivity);
        RecyclerView list = view(R.id.rl_pre_registered_samples);
        // 21 items are one header row plus 20 templates, so one of the 21 seeded samples is not
        // offered.
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(rows(list).get(0).startsWith("Last 20 pre-registrations"));
        // The first argument shows the row's text when the check fails. Templates are listed
        // newest first, and each row text ends with a space.
        assertTrue(rows(list).get(1), rows(list).get(1).endsWith("Sampling point: Pozo 1 "));
        assertTrue(rows(list).get(2), rows(list).get(2).endsWith("Sampling point: Pozo 2 "));
        // Child 0 is the header, so child 2 is the second template, "Pozo 2".
        list.getChildAt(2).performClick();
        settle();
        // The dialog summarises the template: customer, budget and section, then the section code
        // with its sample type, parameter and sampling point, and finally the Edit button's text.
        assertTrue(dialogText(), dialogText().contains("Aguas de Villanueva S.A. Budget: Control de agua de consumo Section: Análisis de control\n[S01] Sample type: Agua de red Parameters: pH Sampling point: Pozo 2 Edit"));
        clickInDialog(R.id.fab_pre_registered_samples_item);

        assertTrue(top() instanceof CreateNewSampleActivity);
        // The customer label carries its id in brackets, and the one scanned code counts as one
        // container.
        assertTrue(texts().containsAll(List.of("Aguas de Villanueva S.A.  [77]", "Control de agua de consumo", "Pozo 2", "Scanned containers: 1")));
        click(R.id.tv_new_sample_accept);
        assertTrue(top() instanceof MainActivity);
        assertEquals("Sample added", ShadowToast.getTextOfLatestToast());
        // held returns the JSON the app sent for that code. The template's point name, sample type
        // id "12" and parameter 1001 all carry over.
        JSONObject sent = held(USER, "QR-0800");
        assertEquals(List.of("Pozo 2", "12", 1001L), List.of(sent.getString("samplingPointDescription"), sent.getString("sampleTypeId"),
                sent.getJSONArray("preSampleParameters").getJSONObject(0).getLong("parameterId")));
        List<InsertSampleRequest> registered = IpromaApplicationCache.getInstance().getRegisteredSamplesArray();
        // The sample just sent is expected at the front of the cache, ahead of "Pozo 1" and "Pozo
        // 3".
        assertEquals(List.of("Pozo 2", "Pozo 1", "Pozo 3"), List.of(registered.get(0).getSampleOrigin().getSamplePointName(),
                registered.get(1).getSampleOrigin().getSamplePointName(), registered.get(2).getSampleOrigin().getSamplePointName()));
    }

    @Test
    public void leavingTheRegisteredSamplesGoesToTheWizard() throws Exception {
        // A single seeded sample is enough for the scan to land on the pre-registered list.
        registeredHereBefore(1, "Pozo 1", true);
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);
        scan("QR-0800");

        // Leaving the list goes on to the wizard's first step, not back to the main screen.
        back();

        assertTrue(top() instanceof ConfigureNewSampleDataActivity);
        assertEquals("Choose the customer", text(R.id.tv_configure_sample_sub_toolbar));
    }

    @Test
    public void aTemplateWithoutParametersIsSentAndKeptFirst() throws Exception {
        // The older template has pH. The newer one gets null, and JSONObject.put with a null value
        // leaves the preSampleParameters key out.
        registeredHereBefore(2, "Pozo 2", true);
        registeredHereBefore(1, "Pozo 1", false);
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);
        // After the scan, child 1 (the first template below the header) is the newer one, which
        // has no parameters.
        scan("QR-0900");
        ((RecyclerView) view(R.id.rl_pre_registered_samples)).getChildAt(1).performClick();
        settle();
        clickInDialog(R.id.fab_pre_registered_samples_item);

        click(R.id.tv_new_sample_accept);
        assertTrue(top() instanceof MainActivity);
        assertEquals("Sample added", ShadowToast.getTextOfLatestToast());
        List<InsertSampleRequest> registered = IpromaApplicationCache.getInstance().getRegisteredSamplesArray();
        // The parameterless sample just sent is first, with the older template after it.
        assertEquals(List.of("Pozo 1", "Pozo 2"), List.of(registered.get(0).getSampleOrigin().getSamplePointName(),
                registered.get(1).getSampleOrigin().getSamplePointName()));
    }

    /** A sample of customer 77's water budget, with pH or no parameter, registered on this phone days ago at a new sampling point. */
    private static void registeredHereBefore(int daysAgo, String samplingPoint, boolean withPh) throws Exception {
        // Shared budget keys, left unclosed so that each of the three objects below appends its
        // own keys and the closing brace. JSONObject accepts the unquoted keys and single quotes.
        String budget = "{clientId: 77, parentClientId: 77, year: 2024, companyId: 3, offerId: '0016', version: '1'";
        // The date is now minus daysAgo days in milliseconds, and samplingPointCode 0 marks the
        // point as new.
        IpromaApplicationCache.getInstance().addNewRegisteredSample(new InsertSampleRequest(new JSONObject()
                .put("date", System.currentTimeMillis() - daysAgo * DAY)
                .put("budget", new JSONObject(budget + ", description: 'Control de agua de consumo'}"))
                .put("budgetSection", new JSONObject(budget + ", sectionId: 'S01', name: 'Análisis de control', sampleTypeId: 12}"))
                .put("sampleType", new JSONObject(budget + ", sectionId: 'S01', id: '12', name: 'Agua de red'}"))
                .put("sampleOrigin", new JSONObject().put("samplingPointCode", 0).put("samplingPointName", samplingPoint)
                        .put("customerId", 77).put("customerName", "Aguas de Villanueva S.A."))
                .put("preSampleParameters", withPh ? new JSONArray().put(new JSONObject("{parameterId: 1001, parameterName: 'pH', sectionId: 'S01', budgetLineNumber: 1}")) : null)));
    }

    @Test
    public void aPreSampleKeepsItsContainers() throws Exception {
        // The containers JSON array is read back as a list of strings.
        assertEquals(List.of("QR-0100"), new PreSample(new JSONObject("{preSampleContainers: ['QR-0100']}")).getPreSampleContainers());
    }
}
