/*
 * Robolectric tests of scanning container codes from the main screen. A new code leads to the
 * new-sample wizard, and an already registered code is refused with a dialog that quotes the whole
 * code. A code belonging to a draft offers to continue that draft. The tests also follow the
 * scanner camera through the permission prompt, a trip to the background and the success sign.
 * They check that a user without pre-registration sees no scan buttons. cameraOn reads the scanner
 * view's camera thread field by reflection.
 */
package com.zenmeren.iproma.newsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.sample.addNew.ConfigureNewSampleDataActivity;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.activities.sample.addNew.ScanContainerQRActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Each test runs on a 360 by 900 dp screen, so the phone layouts are used.
 */
@Config(qualifiers = "w360dp-h900dp")
public class ScanContainerQrTest extends NewSamplePhoneTest {

    @Test
    public void scanningANewContainerOpensTheNewSampleWizard() {
        logInWithCamera();

        // The documents tab has its own scan button, which opens the same scanner.
        click(R.id.action_documentos);
        click(R.id.fab_frgm_main_documents_scan);
        assertTrue(top() instanceof ScanContainerQRActivity);
        scan("QR-0001");

        assertTrue(top() instanceof ConfigureNewSampleDataActivity);
        assertEquals("Choose the customer", text(R.id.tv_configure_sample_sub_toolbar));
        // Customers are listed by name. A row starts with a letter only where the initial changes,
        // and each row ends with its id in brackets and an empty marker.
        assertEquals(List.of("A Aguas de Villanueva S.A.  [77] [ ]", "Ayuntamiento de Villanueva  [79] [ ]", "B Bodegas Ribera Alta  [78] [ ]"), rows(wizardPage()));
    }

    @Test
    public void aUsedCodeIsRefusedAndACodeOfADraftOffersThatDraft() throws Exception {
        // A sent "P" pre-sample makes its code used. A "B" draft assigned to USER makes its code a
        // draft code.
        colleagueSends(preSample("P", "QR-USED"));
        colleagueSends(preSample("B", "QR-DRAFT").put("draftAssignedToLogin", USER));
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);

        scan("QR-USED");
        assertEquals(List.of("The scanned QR code (QR-USED) is not valid: it is already registered", "OK"), dialogTexts());
        acceptDialog();
        scan("QR-DRAFT");
        assertEquals(List.of("Sample already scanned", "There is already a draft with this code. Do you want to continue it?", "Cancel", "Continue"), dialogTexts());
        // Cancelling closes the scanner and returns to the main screen.
        clickInDialog(R.id.button_cancel);
        assertTrue(top() instanceof MainActivity);

        click(R.id.fab_frgm_main_results_scan);
        scan("QR-DRAFT");
        // Accepting continues the draft in the form, filled from the draft.
        clickInDialog(R.id.button_accept);
        assertTrue(top() instanceof CreateNewSampleActivity);
        assertTrue(texts().containsAll(List.of("Aguas de Villanueva S.A.  [77]", "Control de agua de consumo", "Depósito de cabecera", "Scanned containers: 1")));
    }

    @Test
    public void theCameraAllowedAtThePromptRunsAgainAfterTheBackgroundAndClosingDuringTheSuccessSignStaysClosed() {
        // A plain logIn without the camera grant, so the first scan raises the permission prompt.
        logIn(USER, PASSWORD);
        click(R.id.fab_frgm_main_results_scan);
        answerPermissionPrompt(true);
        assertTrue(cameraOn());
        // Going home stops the camera, and coming back to the front starts it again.
        home();
        assertFalse(cameraOn());
        backToFront();
        assertTrue(cameraOn());

        ((ScanContainerQRActivity) top()).handleResult(new Result("QR-0001", null, null, BarcodeFormat.QR_CODE));
        // The code is fed to handleResult as the scanner would deliver it, and then the test waits
        // for the success sign.
        waitUntil("the success sign", () -> view(R.id.fl_container_scanner_result_ok).isShown());
        // Closing while the sign shows stays on the main screen instead of going on to the wizard.
        click(R.id.img_container_scanner_close);
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void aUsedCodeWithSpacesAndSlashesIsRefusedWhole() throws Exception {
        colleagueSends(preSample("P", "LOTE 7/B #2"));
        logInWithCamera();
        click(R.id.fab_frgm_main_results_scan);

        // Spaces, a slash and a hash stay in the refused code as it appears in the message.
        scan("LOTE 7/B #2");
        assertEquals(List.of("The scanned QR code (LOTE 7/B #2) is not valid: it is already registered", "OK"), dialogTexts());
    }

    @Test
    public void theScanButtonsAreForPreRegistrationUsers() {
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        assertFalse(view(R.id.fab_frgm_main_results_scan).isShown());
        assertFalse(view(R.id.fab_frgm_main_documents_scan).isShown());
    }

    /** Whether the scanner's camera is on: its view keeps a camera thread from startCamera until stopCamera. */
    private boolean cameraOn() {
        // Checks the first ZXingScannerView child of the scanner's container, and fails the test
        // if there is none.
        ViewGroup parent = view(R.id.fl_container_scanner_parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ZXingScannerView) {
                return ReflectionHelpers.getField(parent.getChildAt(i), "mCameraHandlerThread") != null;
            }
        }
        throw new AssertionError("no scanner view");
    }
}
