package com.zenmeren.iproma.newsample;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.activities.sample.addNew.ScanContainerQRActivity;
import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.iproma.webservice.base.JsonResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Steps of the new-sample screens: the camera hands the scanner a code, rows and dialogs are read as one line of text.
 */
abstract class NewSamplePhoneTest extends PhoneTest {

    /** Logs in as the user with the PREREGISTRO role, who lets the app use the camera. */
    protected void logInWithCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        logIn(USER, PASSWORD);
    }

    /** The camera of the scanner on top reads a QR code. */
    protected void scan(String code) {
        ((ScanContainerQRActivity) top()).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        settle();
    }

    /** From the results tab: scans a new container and goes through the wizard to the new-sample form. */
    protected void openNewSampleForm(String code) {
        click(R.id.fab_frgm_main_results_scan);
        scan(code);
        tapRow(wizardPage(), "Aguas de Villanueva S.A.");
        tapRow(wizardPage(), "Análisis de control");
        click(R.id.tv_configure_sample_save_selection);
        assertTrue(top() instanceof CreateNewSampleActivity);
    }

    /** The list of the wizard page on show. */
    protected RecyclerView wizardPage() {
        for (Fragment page : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.rv_search_base_list);
            }
        }
        throw new AssertionError("no wizard page on show");
    }

    /** Each row the list shows, in one line (see rowText). */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(rowText(list.getChildAt(i)));
        }
        return rows;
    }

    /** The texts of a row and whether its check box is ticked, e.g. "pH [x]". */
    protected static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        if (row instanceof CompoundButton && row.isShown()) {
            text.append(((CompoundButton) row).isChecked() ? "[x]" : "[ ]");
        } else if (row instanceof TextView && row.isShown() && ((TextView) row).length() > 0) {
            text.append(((TextView) row).getText()).append(' ');
        }
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            text.append(rowText(((ViewGroup) row).getChildAt(i)));
        }
        return text.toString();
    }

    /** Types on the keyboard, key by key, into a field. */
    protected void typeKeys(EditText field, String keys) {
        field.requestFocus();
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
        settle();
    }

    /** The texts of the dialog on show, in one line. */
    protected static String dialogText() {
        return rowText(dialogOnShow().getWindow().getDecorView());
    }

    /** Taps a view of the dialog on show. */
    protected void clickInDialog(int id) {
        dialogOnShow().findViewById(id).performClick();
        settle();
    }

    /** A colleague (the other user), on another phone, sends a pre-registered sample or a draft to the server. */
    protected static void colleagueSends(JSONObject preSample) throws Exception {
        sendFromAnotherPhone("POST", "/preregister-sample", PLAIN_USER, logInOnAnotherPhone(PLAIN_USER, PLAIN_PASSWORD), preSample);
    }

    /** A pre-sample of customer 77's water budget (section S01, type 12, pH) taken at the "Depósito de cabecera". */
    protected static JSONObject preSample(String type, String qr) throws JSONException {
        return new JSONObject().put("type", type).put("date", JsonResources.getWSDateTimeFormat().format(new Date()))
                .put("customerId", 77).put("budgetYear", 2024).put("budgetVersion", "1").put("budgetCompanyId", 3)
                .put("budgetOfferId", "0016").put("budgetSectionId", "S01").put("sampleTypeId", "12")
                .put("samplingPointId", 456).put("samplingPointDescription", "Depósito de cabecera")
                .put("preSampleParameters", new JSONArray().put(new JSONObject().put("sectionId", "S01").put("budgetLineNumber", 1).put("parameterId", 1001)))
                .put("preSampleContainers", new JSONArray().put(new JSONObject().put("qr", qr)));
    }

    /** The pre-registered samples and drafts the server holds for a user, by their first container code. */
    protected JSONObject held(String login, String qr) throws JSONException {
        for (JSONObject preSample : server.preSamples(login)) {
            if (preSample.getJSONArray("preSampleContainers").getJSONObject(0).getString("qr").equals(qr)) {
                return preSample;
            }
        }
        return null;
    }
}
