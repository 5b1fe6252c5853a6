/*
 * Lists the parameters of a chosen sample type in multiple-selection mode. previousItemSet stores
 * the sample type, clears adapter selections when the type changes, and reloads.
 * updateSelectedItem keeps a copy of the chosen parameters and reapplies it after each response,
 * because the base class repopulates the adapter then. mWsLoading is set in retrieveItems and
 * cleared after the response, so init and previousItemSet do not start a second load while one is
 * pending.
 */
package com.zenmeren.iproma.activities.search.fragments;

import android.os.Bundle;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.activities.search.bases.SearchBaseFragment;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.parameters.SampleTypeParametersRequest;

public class SearchParametersFragment extends SearchBaseFragment {

    /***********************************************************************************************
     **  VARIABLES
     **********************************************************************************************/

    private WSFilter mWSFilter;
    private SampleType mSelectedSampleType;
    private ISearchableItem[] mSelectedParameters;
    private boolean mWsLoading;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchParametersFragment.
     */
    public static SearchParametersFragment newInstance() {
        Bundle args = new Bundle();

        SearchParametersFragment fragment = new SearchParametersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragment(Bundle args) {
        // Multiple selection is switched on before any load so the adapter can hold several
        // selected parameters.
        mWSFilter = new WSFilter("and", "parameterName", "asc");
        getAdapter().setMultipleSelectionMode(true);
        // Loads on init only when a selection was remembered and no request is pending; otherwise
        // a later previousItemSet triggers the load.
        if(mSelectedParameters != null && !mWsLoading) {
            retrieveFirstItems(true);
        }
    }

    @Override
    public void retrieveItems(int page) {
        // Set before the request so the flag covers the whole round trip until onCallObtained
        // clears it.
        mWsLoading = true;
        // Only the sample type is sent; the page and mWSFilter are not part of this request.
        requestWebservice(new SampleTypeParametersRequest(mSelectedSampleType), this);
    }

    @Override
    public void onCallObtained(String tag, BaseResponse response) {
        super.onCallObtained(tag, response);
        // Runs after super so remembered selections survive the adapter being repopulated; the
        // loading flag is cleared last.
        checkForSelectedParameters();
        mWsLoading = false;
    }

    @Override
    public void onSearchSubmit(String search) {
        // A single parameterName contains filter with "or" logic; an empty search leaves no
        // filters.
        mWSFilter.setLogic("or");
        mWSFilter.clearFilters();
        if(!StringUtils.isEmpty(search)) {
            mWSFilter.addFilter(new Filter("parameterName", search, "contains"));
        }
    }

    @Override
    public void previousItemSet(ISearchableItem... items) {
        if(items != null && items.length == 1) {
            // Selections are cleared only when a known type is replaced by a different id: type 5
            // then 7 clears them, 5 then 5 keeps them, and the first type set never clears.
            if(mSelectedSampleType != null && getAdapter() != null && !mSelectedSampleType.getId().equals(items[0].getId())) {
                getAdapter().clearSelectedItems();
            }
            mSelectedSampleType = (SampleType) items[0];
            // A pending request blocks the reload, but the new type is still stored for later
            // calls.
            if(mSelectedSampleType != null && !mWsLoading) {
                retrieveFirstItems(true);
            }
        }
    }

    @Override
    public void updateSelectedItem(ISearchableItem... items) {
        if(items != null) {
            // Any number of items is accepted, empty included; the array is cloned so later writes
            // to the caller's array do not change it.
            mSelectedParameters = items.clone();
            checkForSelectedParameters();
        }
    }

    private void checkForSelectedParameters() {
        // Before the adapter exists this does nothing, and the selection is applied after the next
        // response instead.
        if(mSelectedParameters != null && getAdapter() != null) {
            getAdapter().setSelectedItemsById(mSelectedParameters);
        }
    }

    /**
     * Set the previous selected item without retrieving the items
     * @param sampleType the previous selected sampletype
     */
    public void previousItemSetWithoutRetrieve(SampleType sampleType) {
        // Unlike previousItemSet, this neither clears selections nor starts a request.
        mSelectedSampleType = sampleType;
    }
}
