/*
 * Lists all customers without depending on any earlier selection, so it loads as soon as it is
 * initialized. The filter sorts by account ascending, and a search replaces it with one contains
 * filter on account. A customer remembered through updateSelectedItem is marked as selected only
 * if it was set before initFragment runs.
 */
package com.zenmeren.iproma.activities.search.fragments;

import android.os.Bundle;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.activities.search.bases.SearchBaseFragment;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.webservice.customers.CustomerRequest;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class SearchCustomerFragment extends SearchBaseFragment {

    /***********************************************************************************************
     **  VARIABLES
     **********************************************************************************************/

    private WSFilter mWSFilter;
    private Customer mSelectedCustomer;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchCustomerFragment.
     */
    public static SearchCustomerFragment newInstance() {
        Bundle args = new Bundle();

        SearchCustomerFragment fragment = new SearchCustomerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragment(Bundle args) {
        // Built without a logic argument; onSearchSubmit sets the logic explicitly before adding
        // filters.
        mWSFilter = new WSFilter("account", "asc");
        if(getAdapter() != null && mSelectedCustomer != null) {
            getAdapter().setSelectedValue(mSelectedCustomer);
        }
        // Always loads on init; false shows the progress dialog only when getUserVisibleHint
        // reports the fragment as visible.
        retrieveFirstItems(false);
    }

    @Override
    public void updateSelectedItem(ISearchableItem... items) {
        // Only a single-item array replaces the remembered customer.
        if(items != null && items.length == 1) {
            mSelectedCustomer = (Customer) items[0];
        }
    }

    @Override
    public void retrieveItems(int page) {
        // Only the filter and page are sent; no earlier selection narrows the list.
        requestWebservice(new CustomerRequest(mWSFilter, page), this);
    }

    @Override
    public void onSearchSubmit(String search) {
        // An empty search clears all filters, so the next load returns every customer.
        mWSFilter.setLogic("and");
        mWSFilter.clearFilters();
        if(!StringUtils.isEmpty(search)) {
            mWSFilter.addFilter(new Filter("account", search, "contains"));
        }
    }

    /**
     * Customers depend on no earlier selection, so there is nothing to react to.
     */
    @Override
    public void previousItemSet(ISearchableItem... items) {
        // No previous search to be set here...
    }
}
