/*
 * Lists the sections of a chosen budget. previousItemSet stores the budget and reloads from page
 * 0. The budget object itself goes into each request, not into the filter, so search filters and
 * the budget stay independent. initFragment creates a name-ascending filter, marks any remembered
 * section as selected and loads only once a budget is known. onSearchSubmit only rewrites the
 * filter for the next load.
 */
package com.zenmeren.iproma.activities.search.fragments;

import android.os.Bundle;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.activities.search.bases.SearchBaseFragment;
import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.webservice.budget_sections.BudgetSectionRequest;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class SearchBudgetSectionFragment extends SearchBaseFragment {

    /***********************************************************************************************
     **  VARIABLES
     **********************************************************************************************/

    private WSFilter mWSFilter;
    private Budget mSelectedBudget;
    private BudgetSection mSelectedBudgetSection;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchBudgetSectionFragment.
     */
    public static SearchBudgetSectionFragment newInstance() {
        Bundle args = new Bundle();

        SearchBudgetSectionFragment fragment = new SearchBudgetSectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragment(Bundle args) {
        // Rebuilt on each init, which discards any search filter set before.
        mWSFilter = new WSFilter("and", "name", "asc");
        if(getAdapter() != null && mSelectedBudgetSection != null) {
            getAdapter().setSelectedValue(mSelectedBudgetSection);
        }
        // The request is skipped until a budget is known, since BudgetSectionRequest is built from
        // it.
        if(mSelectedBudget != null) {
            retrieveFirstItems(false);
        }

    }

    @Override
    public void updateSelectedItem(ISearchableItem... items) {
        // Only a single-item array replaces the remembered section.
        if(items != null && items.length == 1) {
            mSelectedBudgetSection = (BudgetSection) items[0];
        }
    }

    @Override
    public void previousItemSet(ISearchableItem... items) {
        if(items != null && items.length == 1) {
            mSelectedBudget = (Budget) items[0];
            // The filter is left untouched here, so an earlier search term still applies to the
            // new budget's sections.
            retrieveFirstItems(true);
        }
    }

    @Override
    public void retrieveItems(int page) {
        // page is 0 for the first load and comes from the base scroll listener for later pages.
        requestWebservice(new BudgetSectionRequest(mSelectedBudget, mWSFilter, page), this);
    }

    @Override
    public void onSearchSubmit(String search) {
        // A single name filter with "and" logic; an empty search clears all filters, so the next
        // load returns the full list.
        mWSFilter.setLogic("and");
        mWSFilter.clearFilters();
        if(!StringUtils.isEmpty(search)) {
            mWSFilter.addFilter(new Filter("name", search, "contains"));
        }
    }
}
