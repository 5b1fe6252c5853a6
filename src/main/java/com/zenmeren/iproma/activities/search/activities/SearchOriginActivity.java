/*
 * Picker for sample origins (sampling points). The starter intents choose a valid-codes-only mode,
 * a customer, date filters, a preselected origin and a create-if-missing mode. manageArguments
 * copies these into fields. retrieveItems builds the shared mWSFilter from them on the first load.
 * onSearchSubmit rebuilds the same filters and adds a name match. In create mode, typing shows a
 * sub-toolbar whose accept button returns a new SampleOrigin named after the typed text. Any
 * selection is returned with RESULT_OK under EXTRA_KEY_SELECTED_ORIGIN.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.search.bases.SearchBaseActivity;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.origins.OriginRequest;

/**
 * DESCRIPTION: Activity to search an origin
 */

public class SearchOriginActivity extends SearchBaseActivity {

    /*
        CONSTANTS
     */
    private static final String KEY_SHOW_ONLY_VALID_IDS = "KEY_SHOW_ONLY_VALID_IDS";
    private static final String CREATE_ITEM_IF_NOT_EXIST = "CREATE_ITEM_IF_NOT_EXIST";
    private static final String EXTRA_SELECTED_ORIGIN = "EXTRA_SELECTED_ORIGIN";
    private static final String ORIGIN_FILTER_START_DATE = "ORIGIN_FILTER_START_DATE";
    private static final String ORIGIN_FILTER_END_DATE = "ORIGIN_FILTER_END_DATE";

    /*
        INSTANCE VARIABLES
     */
    private boolean showOnlyValid;
    /**
     * Null until the first retrieveItems; onSearchSubmit dereferences it without a check, so it
     * relies on a load having happened first.
     */
    private WSFilter mWSFilter;
    private Customer mSelectedCustomer;
    /**
     * Set only by getStartIntWithPossibilityToCreateItem; it enables the text watcher and the
     * accept button.
     */
    private boolean mShowCreateOne;
    /**
     * Prebuilt Filter objects from the caller, added to the request unchanged; either may be null.
     */
    private Filter mStartDateFilter;
    private Filter mEndDateFilter;

    /**
     * Stores the valid-ids flag and the date filters, which then filter the origins listed.
     */
    public static Intent getStarterIntent(Context context, boolean showOnlyValid, Filter startDate, Filter endDate) {
        // Null date filters still create their keys, so manageArguments sees the start-date key
        // and reads nulls, which retrieveItems then skips.
        Intent toReturn = new Intent(context, SearchOriginActivity.class);
        toReturn.putExtra(KEY_SHOW_ONLY_VALID_IDS, showOnlyValid);
        toReturn.putExtra(ORIGIN_FILTER_START_DATE, startDate);
        toReturn.putExtra(ORIGIN_FILTER_END_DATE, endDate);
        return toReturn;
    }

    public static Intent getStartIntent(Context context, Customer customer) {
        Intent toReturn = new Intent(context, SearchOriginActivity.class);
        // This variant always restricts the list to valid codes and to the given customer.
        toReturn.putExtra(KEY_SHOW_ONLY_VALID_IDS, true);
        toReturn.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", customer);
        return toReturn;
    }

    /**
     * Customer and preselected origin are optional and only stored when non-null; valid-only and
     * create mode are always on.
     */
    public static Intent getStartIntWithPossibilityToCreateItem(Context context, Customer customer, ISearchableItem item) {
        Intent toReturn = new Intent(context, SearchOriginActivity.class);
        toReturn.putExtra(KEY_SHOW_ONLY_VALID_IDS, true);
        toReturn.putExtra(CREATE_ITEM_IF_NOT_EXIST, true);
        if (customer != null) {
            toReturn.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", customer);
        }
        if (item != null) {
            toReturn.putExtra(EXTRA_SELECTED_ORIGIN, item);
        }
        return toReturn;
    }

    /*------------------------------------------ ABSTRACT METHODS -------------------------------------------*/

    @Override
    protected String getToolbarHintText() {
        return I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_ORIGEN);
    }

    @Override
    protected void manageSubToolbarText(FrameLayout flSubToolbarContainer, TextView textView) {
        if (mShowCreateOne) {
            TextView tvAccept = flSubToolbarContainer.findViewById(R.id.tv_search_base_sub_toolbar_accept);
            // Hides the keyboard, then returns whatever text is in the search box as a new origin,
            // with an empty second field, through the normal selection path.
            tvAccept.setOnClickListener(v -> {
                KeyboardUtils.hideKeyboard(mEt_searchKey);
                onItemSelected(new SampleOrigin(mEt_searchKey.getText().toString(), ""));
            });
            // The right padding becomes 80dp, which gives room beside the accept button that is
            // shown on the next line.
            textView.setPadding(
                    textView.getPaddingLeft(), textView.getPaddingTop(),
                    DimensionUtils.getPixelsFromDPI(this, 80), textView.getPaddingBottom());
            tvAccept.setVisibility(View.VISIBLE);
        } else if (flSubToolbarContainer.getVisibility() == View.VISIBLE) {
            flSubToolbarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void manageArguments(Intent startIntent) {
        // With no intent, every flag stays false and the customer stays null, so no text watcher
        // is added below.
        if (startIntent != null) {
            // retrieve the value that tells if only we should retrieve values with a valid number
            showOnlyValid = startIntent.getBooleanExtra(KEY_SHOW_ONLY_VALID_IDS, false);
            // retrieve the customer if it has been passed
            mSelectedCustomer = startIntent.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
            // retrieve if an option to create one should be added
            mShowCreateOne = startIntent.getBooleanExtra(CREATE_ITEM_IF_NOT_EXIST, false);
            // try to get a preselected value
            ISearchableItem item = startIntent.getParcelableExtra(EXTRA_SELECTED_ORIGIN);
            // check if date filters have been also passed
            if (startIntent.hasExtra(ORIGIN_FILTER_START_DATE)) {
                // Only the start-date key is checked; the end date is read alongside it and may
                // come back null.
                mStartDateFilter = startIntent.getParcelableExtra(ORIGIN_FILTER_START_DATE);
                mEndDateFilter = startIntent.getParcelableExtra(ORIGIN_FILTER_END_DATE);
            }
            //in case we have an item saved
            //we add it as selected ORIGIN
            if (item != null) {
                // The preselected origin is marked in the adapter before any items are loaded.
                getAdapter().setSelectedValue(item);
            }
        }

        // if we can create a item, prepare text change listeners
        if (mShowCreateOne) {
            mEt_searchKey.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit rewrites the "use" line from a translated format string, with the
                    // typed text formatted in the app locale. Clearing the box empties and hides
                    // the line, so an empty name cannot be offered.
                    if (s.length() != 0) {
                        mTv_subToolbarText.setText(String.format(
                                StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_USAR_PLACEHOLDER), s.toString()));
                        mFl_subToolbarContainer.setVisibility(View.VISIBLE);
                    } else {
                        mTv_subToolbarText.setText("");
                        mFl_subToolbarContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void retrieveItems(int page) {
        //Initialize if needed
        if (mWSFilter == null) {
            // The filter is built once; later pages reuse it. onSearchSubmit rebuilds its filter
            // list in place rather than creating a new one.
            mWSFilter = new WSFilter("samplingPointName", "asc");
            //if we only want valid ones, requests filtering the ones without number id
            if (showOnlyValid) {
                mWSFilter.setLogic("and");
                // Origins whose samplingPointCode equals "0" are excluded; these are the ones
                // without a number id.
                mWSFilter.addFilter(new Filter("samplingPointCode", "0", "neq"));
            }
            // if a customer has been selected
            if (mSelectedCustomer != null) {
                mWSFilter.setLogic("and");
                // Restricts the list to the selected customer's id. The "and" logic is set again
                // here so that it also applies when valid-only is off.
                mWSFilter.addFilter(new Filter("customerId", mSelectedCustomer.getId(), "eq"));
            }
            if (mStartDateFilter != null) {
                mWSFilter.addFilter(mStartDateFilter);
            }
            if (mEndDateFilter != null) {
                mWSFilter.addFilter(mEndDateFilter);
            }
        }
        requestWebservice(new OriginRequest(mWSFilter, page), this);
    }

    @Override
    protected void onSearchSubmit(String search) {
        // A submit rebuilds the filters: the valid-code, customer and date filters of the first
        // load are added again, with the name filter.
        mWSFilter.clearFilters();
        //if we only want valid ones, requests filtering the ones without number id
        if (showOnlyValid) {
            mWSFilter.addFilter(new Filter("samplingPointCode", "0", "neq"));
        }
        if (mSelectedCustomer != null) {
            mWSFilter.addFilter(new Filter("customerId", mSelectedCustomer.getId(), "eq"));
        }
        if (mStartDateFilter != null) {
            mWSFilter.addFilter(mStartDateFilter);
        }
        if (mEndDateFilter != null) {
            mWSFilter.addFilter(mEndDateFilter);
        }
        // An empty search gives back just the first-load filters. For example, a search for "riv"
        // adds a samplingPointName contains "riv" filter beside them.
        if (!StringUtils.isEmpty(search)) {
            mWSFilter.addFilter(new Filter("samplingPointName", search, "contains"));
        }
    }

    @Override
    public void onItemSelected(ISearchableItem item) {
        Intent data = new Intent();
        // This key differs from the private EXTRA_SELECTED_ORIGIN used for the preselected input.
        data.putExtra("EXTRA_KEY_SELECTED_ORIGIN", item);
        setResult(RESULT_OK, data);
        finish();
    }
}
