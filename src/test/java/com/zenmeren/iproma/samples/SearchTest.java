/*
 * Tests the sample search opened from the main screen's menu. One list shows the recent search
 * terms while the field is empty and the matching samples once a term is searched, so titles(LIST)
 * reads both. The first test searches by description, number and status, taps a recent term and
 * then a result, and fills the recent list past ten terms to check that the oldest is dropped and
 * the newest come first. The second checks that a second search typed without clearing replaces
 * the first one's results.
 */
package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.activities.search.activities.SearchSamplesWithRecentActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The toolbar search of samples, with the recent search terms. */
public class SearchTest extends SamplesPhoneTest {

    private static final int LIST = R.id.rv_search_with_recent;

    @Test
    public void searchFindsSamplesByNumberDescriptionOrStatusKeepsTenRecentTermsAndOpensTheChosenOne() {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        pressMenuItem(R.id.menu_main_activity_search);
        assertTrue(top() instanceof SearchSamplesWithRecentActivity);
        // Before any search the list is empty and shows this text.
        assertEquals("You have not searched for any sample yet", text(R.id.tv_search_with_recent_empty_list));

        search("Fuente");
        assertEquals(List.of("12304 - Analysing", "12310 - Validated", "12316 - Validated", "12319 - Validated", "12326 - Validated"), titles(LIST));
        click(R.id.img_toolbar_search_clear);
        // Clearing the field brings back the recent terms, here only "Fuente".
        assertEquals(List.of("Fuente"), titles(LIST));

        // a recent term tapped searches again; a result tapped opens the sample
        tapRow(LIST, "Fuente");
        // The tapped recent term searched again, so its results are listed and one of them can be
        // opened.
        tapRow(LIST, "12316 - ");
        assertTrue(top() instanceof SampleDetailActivity);
        assertEquals("12316", ((AppCompatActivity) top()).getSupportActionBar().getTitle());
        back();

        // by number and by status
        click(R.id.img_toolbar_search_clear);
        search("1232");
        // "1232" matches by number: 12321 to 12327, without 12323 and 12325.
        assertEquals(List.of("12321 - Validated", "12322 - Validated", "12324 - Validated", "12326 - Validated", "12327 - Validated"), titles(LIST));
        click(R.id.img_toolbar_search_clear);
        // "registrada" matches the sample whose status shows as Received.
        search("registrada");
        assertEquals(List.of("12301 - Received"), titles(LIST));

        // nine more terms: the ten newest are kept, "Fuente" is dropped
        List<String> terms = new ArrayList<>(List.of("registrada", "1232"));
        // Recent terms are now registrada, 1232, Fuente; eight more at the front give ten, "term
        // 8" first and "1232" last, with "Fuente" dropped.
        for (int i = 1; i <= 8; i++) {
            click(R.id.img_toolbar_search_clear);
            search("term " + i);
            // Inserting at the front mirrors the newest-first order of the recent list.
            terms.add(0, "term " + i);
        }
        click(R.id.img_toolbar_search_clear);
        assertEquals(terms, titles(LIST));
    }

    @Test
    public void aSecondSearchFromTheKeyboardListsOnlyItsOwnResults() {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        pressMenuItem(R.id.menu_main_activity_search);
        search("Fuente");
        // Searched without clearing, so only "registrada" may be listed, with none of "Fuente"'s
        // results left over.
        search("registrada");
        assertEquals(List.of("12301 - Received"), titles(LIST));
    }

    /** Types the term and presses the keyboard's search key. */
    private void search(String term) {
        // This screen's search field has its own id, et_toolbar_search_close_key, unlike the
        // origin search in FilterTest.
        search(R.id.et_toolbar_search_close_key, term);
    }
}
