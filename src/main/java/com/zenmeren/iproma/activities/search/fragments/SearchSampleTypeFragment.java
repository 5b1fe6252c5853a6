/*
 * Lists the sample types of a chosen budget section. previousItemSet stores the section and
 * reloads from page 0, and the section goes with the filter and page into each request.
 * initFragment builds a name-descending filter, marks any remembered sample type as selected and
 * loads only when a section is known. onSearchSubmit only rewrites the filter, so its terms apply
 * at the next load.
 */
package com.zenmeren.iproma.activities.search.fragments;

import android.os.Bundle;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.activities.search.bases.SearchBaseFragment;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.type.SampleTypeRequest;

public class SearchSampleTypeFragment extends SearchBaseFragment {

    /***********************************************************************************************
     **  VARIABLES
     **********************************************************************************************/

    private WSFilter mWSFilter;
    private SampleType mSelectedSampleType;
    private BudgetSection mSelectedBudgetSection;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchSampleTypeFragment.
     */
    public static SearchSampleTypeFragment newInstance() {
        Bundle args = new Bundle();

        SearchSampleTypeFragment fragment = new SearchSampleTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragment(Bundle args) {
        // Sorted by name descending and rebuilt on each init, so earlier search filters are
        // discarded.
        mWSFilter = new WSFilter("and", "name", "desc");
        if(getAdapter() != null && mSelectedSampleType != null) {
            getAdapter().setSelectedValue(mSelectedSampleType);
        }
        // Sample types are loaded only once a section is known, since the request is built from it.
        if(mSelectedBudgetSection != null) {
            // false shows the progress dialog only when the fragment is visible to the user.
            retrieveFirstItems(false);
        }
    }

    @Override
    public void updateSelectedItem(ISearchableItem... items) {
        // Only a single-item array replaces the remembered sample type.
        if(items != null && items.length == 1) {
            mSelectedSampleType = (SampleType) items[0];
        }
    }

    @Override
    public void previousItemSet(ISearchableItem... items) {
        if(items != null && items.length == 1) {
            mSelectedBudgetSection = (BudgetSection) items[0];
            // The filter is not cleared, so an earlier search term still applies to the new
            // section's sample types.
            retrieveFirstItems(true);
        }
    }

    @Override
    public void retrieveItems(int page) {
        // page is 0 for the first load and comes from the base scroll listener for later pages.
        requestWebservice(new SampleTypeRequest(mWSFilter, page, mSelectedBudgetSection), this);
    }

    @Override
    public void onSearchSubmit(String search) {
        // An empty search clears all filters, so the next load returns every sample type of the
        // section.
        mWSFilter.setLogic("and");
        mWSFilter.clearFilters();
        if(!StringUtils.isEmpty(search)) {
            mWSFilter.addFilter(new Filter("name", search, "contains"));
        }
    }
}
