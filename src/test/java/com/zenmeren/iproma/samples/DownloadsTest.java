/*
 * Drives the PDF report and the Excel exports from the results tab and from a sample's detail,
 * then checks what each leaves behind: the file in the public Downloads folder, read back with
 * PDFBox or Apache POI, the posted notification texts, and the titles on the Documents tab. Excel
 * files go through exportedSamples, which asserts the header's column count (seven for the normal
 * export, fourteen for the extended one) and gathers the distinct sample numbers from the first
 * column. One test follows a notification tap into MainActivity's dialog, on to the VIEW intent it
 * starts, and then queries the content provider that intent points at. downloadPdf and
 * documentsTabTitles share the steps common to several tests.
 */
package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The PDF report and the Excel exports: the file, its copy in Downloads, the notification, the Documents tab. */
public class DownloadsTest extends SamplesPhoneTest {

    private static final int LIST = R.id.rv_frgm_main_results_list;

    @Test
    public void aValidatedSamplesPdfReportIsDownloadedNotifiedAndListedInDocuments() throws Exception {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        // 12308 is a validated sample, so its detail offers the PDF report.
        downloadPdf("12308 - ");

        // notificationTexts sorts its texts; here a single notification is expected.
        assertEquals(List.of("Report 0012308 has been downloaded"), notificationTexts());
        // try-with-resources closes the loaded PDF even when the text check fails.
        try (PDDocument report = PDDocument.load(downloads("Report 0012308.pdf"))) {
            assertTrue(new PDFTextStripper().getText(report).contains("Informe de resultados - Muestra 0012308"));
        }
        // Leaves the sample's detail so that documentsTabTitles can select a tab of the main
        // screen.
        back();
        assertEquals(List.of("Report 0012308"), documentsTabTitles());
    }

    @Test
    public void theFilteredResultsListAndOneSampleAreExportedToExcel() throws Exception {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        // Filters by the origin "Fuente de la plaza mayor"; the export then covers only the
        // samples that filter lists.
        click(R.id.tv_frgm_main_results_filter);
        click(R.id.tv_sample_filters_origin);
        tapRow(R.id.rv_search_base_list, "Fuente de la plaza mayor");
        click(R.id.tv_sample_filters_accept);
        click(R.id.fl_frgm_main_results_export_container);
        assertEquals(List.of("Export results to Excel", "The document will be prepared in the background and you will be notified when it is ready.\n\n"
                + "The results have not been validated yet.", "Cancel", "OK"), dialogTexts());
        acceptDialog();
        // The dialog announces that the file is prepared in the background, so the test polls for
        // it instead of reading it right away.
        waitUntil("the export", () -> downloads("Results export.xls").exists());
        // Five samples in normal-export form (seven columns); exportedSamples folds repeated rows
        // of one sample into a single entry.
        assertEquals(List.of("0012304", "0012310", "0012316", "0012319", "0012326"), exportedSamples("Results export.xls", 7));

        tapRow(LIST, "12310 - ");
        click(R.id.img_sample_detail_export_validated_doc);
        acceptDialog();
        // The per-sample workbook holds only the sample whose detail was open.
        assertEquals(List.of("0012310"), exportedSamples("Sample results 0012310.xls", 7));
        // Alphabetical order puts "Results export" before "Sample results 0012310", whichever
        // finished first.
        assertEquals(List.of("Exported to Excel: Results export\nThe results have not been validated yet.",
                "Exported to Excel: Sample results 0012310\nThe results have not been validated yet."), notificationTexts());
        back();
        assertEquals(List.of("Results export", "Sample results 0012310"), documentsTabTitles());
    }

    @Test
    public void aUserWithXlsAvanzadoChoosesTheExtendedOrTheNormalExport() throws Exception {
        // USER rather than PLAIN_USER: with this account the export dialog offers a choice between
        // two exports.
        openMain(USER, PASSWORD);
        click(R.id.tv_frgm_main_results_filter);
        type(R.id.et_sample_filters_description, "Barrica");
        click(R.id.tv_sample_filters_accept);

        click(R.id.fl_frgm_main_results_export_container);
        // Three buttons here, against two in the plain user's dialog; accepting picks the extended
        // export.
        assertEquals(List.of("Export results to Excel", "Do you want the extended export, with all the data of each result?", "Cancel", "No", "Yes"),
                dialogTexts());
        acceptDialog();
        waitUntil("the extended export", () -> downloads("Extended results export.xls").exists());
        // The extended workbook has fourteen columns but lists the same two "Barrica" samples as
        // the normal one.
        assertEquals(List.of("0012309", "0012320"), exportedSamples("Extended results export.xls", 14));

        click(R.id.fl_frgm_main_results_export_container);
        // The negative button gives the normal seven-column export.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the normal export", () -> downloads("Results export.xls").exists());
        assertEquals(List.of("0012309", "0012320"), exportedSamples("Results export.xls", 7));
    }

    @Test
    public void aTappedDownloadNotificationOffersToOpenTheFile() throws Exception {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        downloadPdf("12308 - ");

        // Launches the intent saved in the notification's PendingIntent, the one the phone would
        // run on a tap.
        launch(notificationTap());
        assertTrue(top() instanceof MainActivity);
        assertEquals(List.of("Validated document", "Report 0012308 has been downloaded", "Cancel", "OK"), dialogTexts());
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = otherAppStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // FLAG_GRANT_READ_URI_PERMISSION is what lets the other app read the provider's URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the other app finds the downloaded report through the app's file provider
        Uri report = open.getData();
        assertEquals("com.iproma.app.provider", report.getAuthority());
        // A null projection asks the provider for its default columns, which are expected to
        // include OpenableColumns.
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(report, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue(file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".pdf"));
            // The size the provider reports must equal the length of the copy in Downloads.
            assertEquals(downloads("Report 0012308.pdf").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** From the results tab, opens the sample and downloads its validated report. */
    private void downloadPdf(String row) {
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        // The row is matched by the given text, such as "12308 - ".
        tapRow(LIST, row);
        click(R.id.tv_sample_detail_export_current_state);
        // Confirms the dialog that the export button opens.
        acceptDialog();
    }

    /** The Documents tab, pulled to reload. */
    private List<String> documentsTabTitles() {
        selectTab(R.id.action_documentos);
        // A pull is needed so the tab reloads from disk and lists files downloaded since it was
        // last shown.
        pullToRefresh(R.id.srl_frgm_documents);
        return documentTitles();
    }

    /** The samples of the workbook in Downloads, after checking its columns. */
    private static List<String> exportedSamples(String name, int columns) throws Exception {
        File file = downloads(name);
        List<String> samples = new ArrayList<>();
        // Row 0 is the header: getLastCellNum is one past the last cell's index, so seven header
        // cells give 7.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            assertEquals(columns, sheet.getRow(0).getLastCellNum());
            // getLastRowNum is the zero-based index of the last row, hence the inclusive bound;
            // the rows are assumed to have no gaps, since a missing row or first cell would throw.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                // Sample numbers such as "0012304" are read as text cells, keeping their leading
                // zeros.
                String sample = sheet.getRow(i).getCell(0).getStringCellValue();
                // The contains check keeps each sample once, in the order of its first row.
                if (!samples.contains(sample)) {
                    samples.add(sample);
                }
            }
        }
        return samples;
    }
}
