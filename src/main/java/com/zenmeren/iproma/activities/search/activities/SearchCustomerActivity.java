/*
 * Customer picker built on SearchBaseActivity. manageArguments creates a filter sorted by
 * "account" ascending and records whether the screen was opened for the origin search.
 * retrieveItems sends that filter with the page number in a CustomerRequest. onSearchSubmit
 * rewrites the filter in place. A tapped customer is returned with RESULT_OK under
 * EXTRA_KEY_SELECTED_CUSTOMER. So is the only match, when the screen is in origin mode.
 * retrieveItems and onSearchSubmit use mWSFilter without a null check, so manageArguments must run
 * before either of them.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.search.bases.SearchBaseActivity;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.customers.CustomerRequest;
import com.zenmeren.iproma.webservice.customers.CustomerResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * DESCRIPTION: Activity to search a customer
 */

public class SearchCustomerActivity extends SearchBaseActivity {

    /*
      CONSTANTS
     */
    private static final String EXTRA_KEY_USED_FOR_ORIGIN = "EXTRA_KEY_USED_FOR_ORIGIN";

    /*
      INSTANCE VARIABLES
     */
    private WSFilter mWSFilter;
    private boolean mUsedForOrigin = false;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, SearchCustomerActivity.class);
    }

    public static Intent getStartForSearchOrigin(Context context) {
        Intent toReturn = new Intent(context, SearchCustomerActivity.class);
        // manageArguments only tests whether this key is present, so the boolean value put here is
        // never read.
        toReturn.putExtra(EXTRA_KEY_USED_FOR_ORIGIN, true);
        return toReturn;
    }


    /*------------------------------------------ ABSTRACT METHODS -------------------------------------------*/
    @Override
    protected String getToolbarHintText() {
        return I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_CLIENTE);
    }

    @Override
    protected void manageSubToolbarText(FrameLayout frameLayout, TextView textView) {
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void manageArguments(Intent startIntent) {
        // initialize the filter to use
        mWSFilter = new WSFilter("account", "asc");
        // check if the activity was started to search a customer for searching origins
        if (startIntent.hasExtra(EXTRA_KEY_USED_FOR_ORIGIN)) {
            mUsedForOrigin = true;
        }
    }

    @Override
    protected void retrieveItems(int page) {
        requestWebservice(new CustomerRequest(mWSFilter, page), this);
    }

    @Override
    public void onCallObtained(String callTag, BaseResponse response) {
        super.onCallObtained(callTag, response);
        // Origin mode skips the tap when the server reports exactly one match in total: a query
        // matching a single account returns that customer and closes the screen. The base handling
        // runs first, so the list is filled either way. The cast assumes every response received
        // here is a CustomerResponse.
        if (mUsedForOrigin && response.getTotal() == 1) {
            Intent data = new Intent();
            data.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", (Parcelable) ((CustomerResponse) response).getItems().get(0));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onSearchSubmit(String query) {
        mWSFilter.setLogic("and");
        // Clearing first keeps one query's filter from piling onto the next. An empty query leaves
        // no filter, so the whole customer list matches again.
        mWSFilter.clearFilters();
        if (!StringUtils.isEmpty(query))
            mWSFilter.addFilter(new Filter("account", query, "contains"));
    }

    @Override
    public void onItemSelected(ISearchableItem item) {
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", item);
        setResult(RESULT_OK, data);
        finish();
    }

}
