package com.zenmeren.iproma.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmeren.iproma.R;

import org.junit.Test;

import java.util.List;

/** The filter of the results tab, chosen in SampleFiltersActivity. */
public class FilterTest extends SamplesPhoneTest {

    private static final int LIST = R.id.rv_frgm_main_results_list;

    @Test
    public void aChosenCustomerOriginAndDayListOnlyTheMatchingSamplesUntilTheFilterIsCleared() {
        openMain(USER, PASSWORD);
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        // the day 12308 was sampled on, as its row shows it: dd/MM/yyyy
        String[] day = rows(LIST).get(position(LIST, "12308 - ")).get(2).split("/");

        click(R.id.tv_frgm_main_results_filter);
        click(R.id.tv_sample_filters_customer);
        tapRow(R.id.rv_search_base_list, "Aguas de Villanueva S.A.");
        click(R.id.tv_sample_filters_origin);
        // a name searched for lists only the chosen customer's origins
        search(R.id.et_toolbar_search_key, "Depósito");
        List<List<String>> origins = rows(R.id.rv_search_base_list);
        assertEquals(1, origins.size());
        assertTrue(origins.toString(), origins.get(0).contains("Depósito de cabecera"));
        tapRow(R.id.rv_search_base_list, "Depósito de cabecera");
        // from that day to that same day: the end day is part of the range
        pickDate(R.id.tv_sample_filters_start_date, Integer.parseInt(day[2]), Integer.parseInt(day[1]), Integer.parseInt(day[0]));
        pickDate(R.id.tv_sample_filters_end_date, Integer.parseInt(day[2]), Integer.parseInt(day[1]), Integer.parseInt(day[0]));
        assertTrue(texts().containsAll(List.of("Aguas de Villanueva S.A.", "Depósito de cabecera", String.join("/", day))));
        click(R.id.tv_sample_filters_accept);

        assertEquals(List.of("12308 - Validated"), titles(LIST));
        assertTrue(view(R.id.ll_frgm_main_results_filter_container).isShown());
        assertEquals("Filtered results", text(R.id.tv_frgm_main_results_filter_results));
        assertFalse(view(R.id.tv_frgm_main_results_similar).isShown());

        // cleared: the filter row is back and a pull lists the last three years again
        click(R.id.img_frgm_results_clear_filter);
        assertFalse(view(R.id.ll_frgm_main_results_filter_container).isShown());
        assertTrue(view(R.id.tv_frgm_main_results_filter).isShown());
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        assertEquals(20, titles(LIST).size());
        assertEquals("12301 - Received", titles(LIST).get(0));
    }
}
