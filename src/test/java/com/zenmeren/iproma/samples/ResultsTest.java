package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.iproma.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The results tab: the samples list, its pages and what it shows when a filter finds nothing. */
public class ResultsTest extends SamplesPhoneTest {

    private static final int LIST = R.id.rv_frgm_main_results_list;

    @Test
    public void pullToRefreshListsTheLastThreeYearsNewestFirstAndScrollingLoadsPagesUpToTheTotal() {
        openMain(USER, PASSWORD);
        assertTrue(view(R.id.ll_frgm_main_results_top_empty).isShown());

        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        List<List<String>> rows = rows(LIST);
        assertEquals(numbers(12301, 12320), numbers(titles(LIST)));
        assertEquals(List.of("12301 - Received", "Agua de red - Depósito de cabecera"), rows.get(0).subList(0, 2));
        assertEquals("12303 - Analysing", rows.get(2).get(0));
        assertEquals("12307 - Validated", rows.get(6).get(0));
        // the alarm icon of a sample with an alarm (12305 has one)
        assertTrue(rowAt(LIST, 4).findViewById(R.id.img_main_results_item_alarm).getVisibility() == View.VISIBLE);
        assertFalse(rowAt(LIST, 0).findViewById(R.id.img_main_results_item_alarm).getVisibility() == View.VISIBLE);

        // the second page ends with the last sample of the three years; 11950, older, is not listed
        ReportedRows reported = new ReportedRows(view(LIST));
        scrollToEnd(LIST);
        reported.assertAgree();
        assertEquals(numbers(12301, 12327), numbers(titles(LIST)));
        // all 27 are loaded: scrolling again asks for no further page
        scrollToEnd(LIST);
        assertEquals(numbers(12301, 12327), numbers(titles(LIST)));
    }

    @Test
    public void aFilterWithNoMatchShowsTheEmptyTextOrRetriesByOriginAsSimilarResults() {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        // only dates, none of the user's samples in them: nothing to broaden, the empty text
        click(R.id.tv_frgm_main_results_filter);
        pickDate(R.id.tv_sample_filters_start_date, 2000, 1, 1);
        pickDate(R.id.tv_sample_filters_end_date, 2000, 12, 31);
        click(R.id.tv_sample_filters_accept);
        assertTrue(view(R.id.tv_frgm_main_results_empty_list).isShown());
        assertEquals("No results found", text(R.id.tv_frgm_main_results_empty_list));
        assertEquals(List.of(), titles(LIST));

        // an origin and a description that none of its samples has: the origin's samples, as similar results
        click(R.id.img_frgm_results_change_filter);
        click(R.id.tv_sample_filters_origin);
        tapRow(R.id.rv_search_base_list, "Depósito de cabecera");
        type(R.id.et_sample_filters_description, "Barrica");
        click(R.id.tv_sample_filters_accept);
        assertTrue(view(R.id.tv_frgm_main_results_similar).isShown());
        assertEquals("Showing similar results", text(R.id.tv_frgm_main_results_similar));
        assertEquals("No results, check your search", text(R.id.tv_frgm_main_results_filter_results));
        assertEquals(List.of("12301", "12305", "12308", "12311", "12315", "12318", "12322", "12324", "12327", "11950"), numbers(titles(LIST)));
    }

    @Test
    public void aSingleFilterWithNoMatchShowsTheEmptyTextAndStopsTheSpinner() {
        openMain(PLAIN_USER, PLAIN_PASSWORD);
        click(R.id.tv_frgm_main_results_filter);
        type(R.id.et_sample_filters_description, "Barrica");
        click(R.id.tv_sample_filters_accept);
        assertTrue(view(R.id.tv_frgm_main_results_empty_list).isShown());
        assertFalse(this.<SwipeRefreshLayout>view(R.id.srl_frgm_main_results_refresh).isRefreshing());
    }

    private static List<String> numbers(int first, int last) {
        List<String> numbers = new ArrayList<>();
        for (int number = first; number <= last; number++) {
            numbers.add(String.valueOf(number));
        }
        return numbers;
    }

    private static List<String> numbers(List<String> titles) {
        List<String> numbers = new ArrayList<>();
        for (String title : titles) {
            numbers.add(title.split(" - ")[0]);
        }
        return numbers;
    }
}
