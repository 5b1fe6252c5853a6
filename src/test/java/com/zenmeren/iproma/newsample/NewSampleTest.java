/*
 * Drives the new-sample flow from the results tab. A scanned container code opens a wizard of
 * customer, budget, section and parameters. The wizard leads to a form whose accept sends a
 * pre-sample, which the test then reads back from the server by its first container code. The
 * tests check the wizard's page titles and mandatory ticks, what the form sends (date, time,
 * origin, parameters, in-situ readings, extra containers, urgency) and the validation toasts. One
 * test compares model objects built from full server JSON with ones built from a name or an id.
 */
package com.zenmeren.iproma.newsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.webservice.base.JsonResources;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

/**
 * A tall screen: rows reads only the list's child views, so all seven parameter rows have to be
 * laid out at once.
 */
@Config(qualifiers = "w360dp-h900dp")
public class NewSampleTest extends NewSamplePhoneTest {

    /**
     * The parameter page as first shown: each shown text is followed by a space and the check box
     * adds its mark, so a letter cell and a name give "P pH [x]"; the four ticked rows are the
     * mandatory ones.
     */
    private static final List<String> MANDATORY_CHECKED = List.of("B Bacterias coliformes [ ]", "C Cloro libre residual [x]", "Conductividad [x]",
            "E Escherichia coli [x]", "N Nitratos [ ]", "P pH [x]", "T Turbidez [ ]");

    @Test
    public void theWizardStepsThroughCustomerBudgetSectionTypeAndParameters() {
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);
        scan("QR-0001");

        // Choosing the customer goes straight to the section page, yet Previous still leads back
        // to the budget page.
        tapRow(wizardPage(), "Aguas de Villanueva S.A.");
        assertEquals("Select the section", text(R.id.tv_configure_sample_sub_toolbar));
        click(R.id.tv_configure_sample_previous);
        assertEquals("Select the budget", text(R.id.tv_configure_sample_sub_toolbar));
        tapRow(wizardPage(), "Control de agua de consumo");
        tapRow(wizardPage(), "Análisis de control");
        assertEquals("Parameters", text(R.id.tv_configure_sample_sub_toolbar));
        assertEquals(MANDATORY_CHECKED, rows(wizardPage()));
        tapRow(wizardPage(), "Nitratos");
        click(R.id.tv_configure_sample_save_selection);

        assertTrue(top() instanceof CreateNewSampleActivity);
        // The form shows the customer with its id in brackets after two spaces, the section with
        // its code on a second line, and the one container scanned so far.
        assertTrue(texts().containsAll(List.of("Aguas de Villanueva S.A.  [77]", "Control de agua de consumo", "Análisis de control\n[S01]",
                "Scanned containers: 1")));
    }

    @Test
    public void mandatoryParametersCannotBeUnchecked() {
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);
        scan("QR-0001");
        tapRow(wizardPage(), "Aguas de Villanueva S.A.");
        tapRow(wizardPage(), "Análisis de control");

        // Tapping a mandatory row does not untick it; it shows a dialog instead.
        tapRow(wizardPage(), "pH");
        assertEquals(List.of("This parameter is required and cannot be deselected", "OK"), dialogTexts());
        acceptDialog();
        // Select all ticks all seven rows; a second tap unticks only the optional ones, which
        // restores the first state.
        click(R.id.fl_configure_sample_select_all);
        assertEquals(7, rows(wizardPage()).stream().filter(row -> row.endsWith("[x]")).count());
        click(R.id.fl_configure_sample_select_all);
        assertEquals(MANDATORY_CHECKED, rows(wizardPage()));
    }

    @Test
    public void aSampleIsSentWithOriginParametersInSituReadingsContainersAndUrgency() throws Exception {
        logInWithCamera();
        openNewSampleForm("QR-0001");

        // pickDate counts months from 1, while the GregorianCalendar below counts from 0, so both
        // name the same month.
        pickDate(R.id.et_new_sample_date, 2026, 1, 15);
        click(R.id.et_new_sample_hour);
        ((TimePickerDialog) dialogOnShow()).updateTime(9, 5);
        acceptDialog();
        assertEquals(List.of("Thu, 15 Jan 2026", "9 : 05 h"), List.of(text(R.id.et_new_sample_date), text(R.id.et_new_sample_hour)));
        click(R.id.et_new_sample_denominacion);
        tapRow(R.id.rv_search_base_list, "Depósito de cabecera");
        click(R.id.et_new_sample_add_parameter);
        tapRow(R.id.rv_search_base_list, "Amonio");
        tapRow(R.id.rv_search_base_list, "Acidez total");
        click(R.id.tv_search_base_save_selection);
        // Of the two parameters just added, the first is removed again with its row's remove icon.
        ViewGroup added = view(R.id.tl_new_sample_selected_params);
        added.getChildAt(0).findViewById(R.id.img_new_sample_param_item_remove).performClick();
        click(R.id.tv_select_edit_in_situ_fields);
        tapRow(R.id.rv_search_base_list, "Conductividad");
        tapRow(R.id.rv_search_base_list, "pH");
        click(R.id.tv_search_base_save_selection);
        ViewGroup inSitu = view(R.id.ll_new_sample_params_in_situ);
        // In-situ rows follow the order they were picked, Conductividad then pH; the keys are
        // typed one by one so the field's input handling runs on each.
        typeKeys(inSitu.getChildAt(0).findViewById(R.id.et_value), "512");
        typeKeys(inSitu.getChildAt(1).findViewById(R.id.et_value), "7.25");
        click(R.id.tv_new_sample_num_containers_scan);
        // A second scan from the form adds a container, which is sent as the second entry after
        // the wizard's QR-0001.
        scan("QR-0002");
        assertTrue(texts().contains("Scanned containers: 2"));
        click(R.id.sc_new_sample_apply_urgent);
        type(R.id.et_new_sample_urgent_reason, "Posible contaminación");
        click(R.id.tv_new_sample_accept);

        assertTrue(top() instanceof MainActivity);
        assertEquals("Sample added", ShadowToast.getTextOfLatestToast());
        JSONObject sent = held(USER, "QR-0001");
        // Only the first 16 characters of both formatted dates are compared.
        String chosen = JsonResources.getWSDateTimeFormat().format(new GregorianCalendar(2026, 0, 15, 9, 5).getTime()).substring(0, 16);
        assertEquals(List.of("P", chosen, "9:05", 456L), List.of(sent.getString("type"), sent.getString("date").substring(0, 16),
                sent.getString("timeInHours"), sent.getLong("samplingPointId")));
        assertEquals("QR-0002", sent.getJSONArray("preSampleContainers").getJSONObject(1).getString("qr"));
        assertEquals("Posible contaminación", sent.getString("urgencyReason"));
        // The ids of all five parameters, in the order they are sent; the in-situ ones, 1002 and
        // 1001, are among them.
        assertEquals(List.of(1003L, 1002L, 1005L, 1001L, 1013L), parameterIds(sent.getJSONArray("preSampleParameters")));
        // Each reading is sent under its parameter's id: Conductividad's 512 under 1002, pH's 7.25
        // under 1001.
        assertEquals(List.of("1002=512", "1001=7.25"), List.of(reading(sent, 0), reading(sent, 1)));
        // The app also keeps the request in its cache's list of registered samples, with the
        // chosen origin's name.
        List<InsertSampleRequest> registered = IpromaApplicationCache.getInstance().getRegisteredSamplesArray();
        assertEquals("Depósito de cabecera", registered.get(0).getSampleOrigin().getSamplePointName());
    }

    @Test
    public void acceptingNeedsNumericInSituReadingsAndAnOrigin() throws Exception {
        logInWithCamera();
        openNewSampleForm("QR-0001");
        click(R.id.tv_select_edit_in_situ_fields);
        tapRow(R.id.rv_search_base_list, "pH");
        click(R.id.tv_search_base_save_selection);
        EditText reading = ((ViewGroup) view(R.id.ll_new_sample_params_in_situ)).getChildAt(0).findViewById(R.id.et_value);

        // A lone "." fails the number check on accept, and the toast names the field by its full
        // label.
        typeKeys(reading, ".");
        click(R.id.tv_new_sample_accept);
        assertEquals("The field pH a 20 ºC must be a number", ShadowToast.getTextOfLatestToast());
        // After the dot, only "25" of the keys "256" is kept, so the field reads ".25".
        typeKeys(reading, "256");
        assertEquals(".25", reading.getText().toString());
        click(R.id.tv_new_sample_accept);
        // With a valid reading, the origin name is the next thing missing.
        assertEquals("The name is required", ShadowToast.getTextOfLatestToast());

        click(R.id.et_new_sample_denominacion);
        // A name not in the list can still be used through the sub-toolbar's accept.
        type(R.id.et_toolbar_search_key, "Pozo 7");
        assertEquals("Use \"Pozo 7\"", text(R.id.tv_search_base_sub_toolbar_text));
        click(R.id.tv_search_base_sub_toolbar_accept);
        click(R.id.tv_new_sample_accept);
        assertEquals("Sample added", ShadowToast.getTextOfLatestToast());
        JSONObject sent = held(USER, "QR-0001");
        // A typed origin is sent with samplingPointId 0 and the typed text as its description.
        assertEquals(List.of(0L, "Pozo 7"), List.of(sent.getLong("samplingPointId"), sent.getString("samplingPointDescription")));
    }

    /**
     * Collects each entry's parameterId in array order; getLong throws JSONException if an entry
     * lacks the key, which fails the test.
     */
    private static List<Long> parameterIds(JSONArray parameters) throws Exception {
        Long[] ids = new Long[parameters.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = parameters.getJSONObject(i).getLong("parameterId");
        }
        return List.of(ids);
    }

    /**
     * Formats one in-situ reading as id=result, e.g. "1002=512"; the result is read with get and
     * printed as it stands.
     */
    private static String reading(JSONObject sent, int index) throws Exception {
        JSONObject reading = sent.getJSONArray("preSampleInSituParameters").getJSONObject(index);
        return reading.getLong("parameterId") + "=" + reading.get("result");
    }

    /** The wizard's choices, as the server sends them, compared with ones the app builds from a name or an id. */
    @Test
    public void choicesCompareSortAndHashWithPartlyBuiltOnes() throws Exception {
        // full carries every field listed, and each model built from it must differ from one built
        // from only a name or an id.
        JSONObject full = new JSONObject("{parentClientId: 0, clientId: 0, companyId: 0, year: 0, sampleTypeId: 0, status: 'A',"
                + " description: 'Aguas', id: '12', name: 'Agua de red'}");
        assertFalse(new Budget(full).equals(new Budget("A", "Aguas")));
        assertFalse(new BudgetSection(full).equals(new BudgetSection("Agua de red")));
        assertFalse(new SampleType(full).equals(new SampleType("12", "1")));
        assertFalse(new Customer(77, "Aguas de Villanueva S.A.").equals(new Customer(77)));
        assertFalse(new SampleParameter(full).equals(new SampleParameter("pH", "")));
        // a type without a name sorts first
        List<SampleType> types = new ArrayList<>(List.of(new SampleType(full), new SampleType("13", "1")));
        Collections.sort(types);
        assertEquals("13", types.get(0).getId());
        // the same origin, received twice, is one
        JSONObject origin = new JSONObject("{samplingPointCode: 456, samplingPointName: 'Depósito de cabecera', customerId: 77, customerName: 'Aguas'}");
        // Equal origins must also hash alike, so the set keeps one of them.
        assertEquals(1, new HashSet<>(List.of(new SampleOrigin(origin), new SampleOrigin(origin))).size());
    }
}
