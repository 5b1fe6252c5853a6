/*
 * Unit picker for one SampleParameter passed in the start intent. retrieveItems requests that
 * parameter's units, sorted by name, with a lazily built filter. onCallObtained short-circuits the
 * first unfiltered answer. A single unit is returned at once. No units returns
 * EXTRA_KEY_PARAMETER_HAS_UNIT = false. Any other answer goes to the normal list. Searching
 * replaces the filter with a name match. A chosen unit comes back with RESULT_OK under
 * EXTRA_KEY_SELECTED_PARAMETER_UNIT.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.search.bases.SearchBaseActivity;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.parameters.unit.ParameterUnitRequest;
import com.zenmeren.iproma.webservice.parameters.unit.ParameterUnitResponse;

public class SearchParameterUnits extends SearchBaseActivity {

    /*
        CONSTANTS
     */
    private static final String EXTRA_KEY_SELECTED_PARAMETER = "EXTRA_KEY_SELECTED_PARAMETER";


    /*
         INSTANCE VARIABLES
     */
    private SampleParameter mSelectedParam;
    /**
     * Created on the first retrieveItems; onCallObtained and onSearchSubmit read it without a null
     * check.
     */
    private WSFilter mWSFilter;


    public static Intent getStarterIntent(Context context, SampleParameter param) {
        Intent toReturn = new Intent(context, SearchParameterUnits.class);
        toReturn.putExtra(EXTRA_KEY_SELECTED_PARAMETER, param);
        return toReturn;
    }


    /*------------------------------------------ ABSTRACT METHODS IMPLEMENTATION -------------------------------------------*/

    @Override
    protected String getToolbarHintText() {
        return I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_UNIDAD);
    }

    @Override
    protected void manageSubToolbarText(FrameLayout frameLayout, TextView textView) {
        if (mFl_subToolbarContainer.getVisibility() == View.VISIBLE)
            mFl_subToolbarContainer.setVisibility(View.GONE);
    }


    @Override
    protected void manageArguments(Intent startIntent) {
        if (startIntent.hasExtra(EXTRA_KEY_SELECTED_PARAMETER)) {
            // Without the extra, mSelectedParam stays null and is passed to the request as it is.
            mSelectedParam = startIntent.getParcelableExtra(EXTRA_KEY_SELECTED_PARAMETER);
        }
    }

    @Override
    protected void retrieveItems(int page) {
        if (mWSFilter == null)
            mWSFilter = new WSFilter("and", "name", "asc");
        // Every page sends the same parameter together with the current filter.
        requestWebservice(new ParameterUnitRequest(mWSFilter, page, mSelectedParam), this);
    }

    /**
     * Manages the search of parameter units:
     * <p>
     * On the first load, without a search term, no results at all returns that the parameter has
     * no unit, and one result returns success. Otherwise (more than one, a search or a later page)
     * it does the default process that uses a list.
     */
    @Override
    public void onCallObtained(String tag, BaseResponse response) {
        if (tag.equals("PARAMETER_UNIT") && response.isSuccess()) {
            // The progress dialog is hidden here because both finishing branches below bypass the
            // base handling.
            hideProgressDialog();
            ParameterUnitResponse unitRes = (ParameterUnitResponse) response;
            // Only this answer gives all the parameter's units: nothing listed yet and no search.
            boolean allUnits = getAdapter().getItemCount() == 0 && mWSFilter.getFilters().isEmpty();
            if (allUnits && unitRes.hasOnlyOneItem()) {
                onItemSelected(unitRes.getOnlyOneItem());
            } else if (allUnits && !unitRes.hasItems()) {
                Intent data = new Intent();
                data.putExtra("EXTRA_KEY_PARAMETER_HAS_UNIT", false);
                setResult(RESULT_OK, data);
                finish();
            } else {
                super.onCallObtained(tag, response);
            }
        } else {
            super.onCallObtained(tag, response);
        }
    }

    @Override
    protected void onSearchSubmit(String search) {
        // Clearing keeps exactly one name filter at a time. The filter is added even for an empty
        // search, so later answers never take the auto-select branches.
        mWSFilter.clearFilters();
        mWSFilter.addFilter(new Filter("name", search, "contains"));
    }

    @Override
    public void onItemSelected(ISearchableItem item) {
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_SELECTED_PARAMETER_UNIT", item);
        setResult(RESULT_OK, data);
        finish();
    }

}
