/*
 * Lists the budgets of one customer. previousItemSet stores the customer, replaces the filter with
 * a clientId equality filter and reloads from page 0 through the base class; the base scroll
 * listener then calls retrieveItems for later pages. initFragment builds the filter, marks any
 * remembered budget as selected and loads only when a customer is already known. onSearchSubmit
 * only rewrites the filter, so its terms apply at the next load.
 */
package com.zenmeren.iproma.activities.search.fragments;

import android.os.Bundle;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.activities.search.bases.SearchBaseFragment;
import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.webservice.budget.BudgetRequest;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class SearchBudgetFragment extends SearchBaseFragment {

    /***********************************************************************************************
     **  VARIABLES
     **********************************************************************************************/

    private WSFilter mWSFilter;
    private Budget mSelectedBudget;
    private Customer mSelectedCustomer;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchBudgetFragment.
     */
    public static SearchBudgetFragment newInstance() {
        Bundle args = new Bundle();

        SearchBudgetFragment fragment = new SearchBudgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragment(Bundle args) {
        // The filter starts with "and" logic, sorted by description ascending, and is rebuilt on
        // each init, so any earlier filters are dropped.
        mWSFilter = new WSFilter("and", "description", "asc");
        if(getAdapter() != null && mSelectedBudget != null) {
            getAdapter().setSelectedValue(mSelectedBudget);
        }
        // With no customer no request is made, because retrieveItems reads mSelectedCustomer.
        if(mSelectedCustomer != null) {
            retrieveFirstItems(false);
        }
    }

    @Override
    public void updateSelectedItem(ISearchableItem... items) {
        // Only a single-item array is kept; null, empty or multi-item arrays leave the previous
        // budget in place.
        if(items != null && items.length == 1) {
            mSelectedBudget = (Budget) items[0];
        }
    }

    @Override
    public void previousItemSet(ISearchableItem... items) {
        if(items != null && items.length == 1) {
            mSelectedCustomer = (Customer) items[0];
            // Clearing first leaves the clientId filter as the only one and drops any search
            // filters; this needs initFragment to have created mWSFilter already.
            mWSFilter.clearFilters();
            mWSFilter.addFilter(new Filter("clientId", mSelectedCustomer.getId(), "eq"));
            // true shows the progress dialog even when the fragment is not visible to the user.
            retrieveFirstItems(true);
        }
    }

    @Override
    public void retrieveItems(int page) {
        // The customer id is passed to the request as well as the filter, and onSearchSubmit may
        // have removed the clientId filter from that filter.
        requestWebservice(new BudgetRequest(mWSFilter, page, mSelectedCustomer.getCustomerId()), this);
    }

    @Override
    public void onSearchSubmit(String search) {
        // With "or" a term matches either description or reference; an empty search leaves no
        // filters, the clientId filter included.
        mWSFilter.setLogic("or");
        mWSFilter.clearFilters();
        if(!StringUtils.isEmpty(search)) {
            mWSFilter.addFilter(new Filter("description", search, "contains"));
            mWSFilter.addFilter(new Filter("reference", search, "contains"));
        }
    }
}
