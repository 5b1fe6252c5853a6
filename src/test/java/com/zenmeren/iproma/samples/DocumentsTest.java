/*
 * Downloads three documents from the results tab, then drives the Documents tab through opening,
 * sharing, single deletion and multi-selection deletion. The file behind each row is captured from
 * the adapter's DownloadDocument paths before anything is deleted, so later steps can wait on the
 * disk while row positions shift. A tap and the Share menu item each start another app's screen,
 * which is checked as an intent whose content URI is the provider authority plus "downloads/" plus
 * the file's name. The action mode of the multi-selection is reached by reflection, since the test
 * reads it from a private field of AbsListView.
 */
package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.DownloadDocument;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The Documents tab: the downloaded files, opened, shared and deleted. */
public class DocumentsTest extends SamplesPhoneTest {

    private static final int LIST = R.id.rv_frgm_main_results_list;
    private static final int DOCUMENTS = R.id.lv_frgm_documents_list;

    @Test
    public void documentsAreOpenedSharedDeletedAndSeveralDeletedAtOnce() throws Exception {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        tapRow(LIST, "12308 - ");
        // For 12308 this button and then the validated-document icon give the two files later
        // titled "Report 0012308" and "Sample results 0012308".
        click(R.id.tv_sample_detail_export_current_state);
        acceptDialog();
        click(R.id.img_sample_detail_export_validated_doc);
        acceptDialog();
        back();
        tapRow(LIST, "12310 - ");
        click(R.id.tv_sample_detail_export_current_state);
        acceptDialog();
        back();

        selectTab(R.id.action_documentos);
        pullToRefresh(R.id.srl_frgm_documents);
        // The indices 0, 1 and 2 used below rely on this order of the three rows.
        assertEquals(List.of("Report 0012308", "Sample results 0012308", "Report 0012310"), documentTitles());
        // Taken now because positions move once rows are deleted: after the first deletion,
        // "Sample results 0012308" is at position 0.
        File report12308 = documentFile(0);
        File results12308 = documentFile(1);
        File report12310 = documentFile(2);

        // a tap opens the file in another app, through the file provider
        ListView documents = view(DOCUMENTS);
        // getChildAt counts visible children, which match adapter positions here because the list
        // has not been scrolled.
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        Intent open = otherAppStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URI is built from the file's name on disk, not from the row's title.
        assertEquals(Uri.parse("content://com.iproma.app.provider/downloads/" + report12308.getName()), open.getData());
        assertEquals("application/pdf", open.getType());

        // the row's menu shares the file ...
        chooseInRowMenu(1, "Share");
        Intent share = otherAppStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The Excel file is shared as an .xls type, unlike the PDF opened above.
        assertEquals("application/vnd.ms-excel", share.getType());
        assertEquals(Uri.parse("content://com.iproma.app.provider/downloads/" + results12308.getName()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // ... or deletes it
        chooseInRowMenu(0, "Delete");
        // The file's removal is polled; the list is then checked without a pull, so the row has to
        // go without a reload.
        waitUntil("the report deleted", () -> !report12308.exists());
        assertEquals(List.of("Sample results 0012308", "Report 0012310"), documentTitles());

        // a long press selects one, a tap another, Delete removes both
        documents.setItemChecked(0, true);
        documents.performItemClick(documents.getChildAt(1), 1, 1);
        // AbsListView keeps the multi-choice action mode in this private field; if no mode were
        // running the read would give null and getMenu would fail.
        ActionMode selection = (ActionMode) field(AbsListView.class, "mChoiceActionMode").get(documents);
        Menu actions = selection.getMenu();
        assertEquals("Delete", actions.getItem(0).getTitle().toString());
        // Runs the menu's first item, just checked to be Delete, as if it were tapped.
        actions.performIdentifierAction(actions.getItem(0).getItemId(), 0);
        waitUntil("both deleted", () -> !results12308.exists() && !report12310.exists());
        // The pull reloads from disk, so the empty list and empty text reflect the files actually
        // being gone.
        pullToRefresh(R.id.srl_frgm_documents);
        assertEquals(List.of(), documentTitles());
        assertTrue(view(R.id.tv_frgm_documents_empty_list).isShown());
    }

    private File documentFile(int position) {
        ListView documents = view(DOCUMENTS);
        // The adapter item is the DownloadDocument behind the row; its absolute path locates the
        // file, and a row without a file fails the test at once.
        File file = new File(((DownloadDocument) documents.getAdapter().getItem(position)).getAbsolutePath());
        assertTrue(file.exists());
        return file;
    }

    /** Taps the row's more-options icon and the item of the menu it opens. */
    private void chooseInRowMenu(int position, String item) {
        ListView documents = view(DOCUMENTS);
        // Converts the adapter position into a child index by subtracting the first visible
        // position; a row scrolled out of view gives a null child and fails here.
        documents.getChildAt(position - documents.getFirstVisiblePosition()).findViewById(R.id.img_frgm_doc_item_more_option).performClick();
        pickInPopupMenu(item);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, not inherited ones, and
     * throws NoSuchFieldException for an unknown name; setAccessible lets get read a private
     * field.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
