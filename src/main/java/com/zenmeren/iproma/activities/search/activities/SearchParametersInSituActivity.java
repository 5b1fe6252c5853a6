/*
 * Multiple-selection list of in-situ parameters. The list is fetched in one request, sorted by
 * title, and searched locally through the adapter instead of the server. manageArguments turns on
 * single-page mode and multiple selection and wires the bottom button. That button returns the
 * selected items with RESULT_OK under EXTRA_KEY_SELECTED_PARAMETERS_ARRAY. After each response,
 * the parameters passed in the start intent are marked as selected again.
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
import com.zenmeren.iproma.webservice.parameters.ParameterResponse;
import com.zenmeren.iproma.webservice.parameters.ParametersInSituRequest;

import java9.util.Optional;
import java9.util.stream.Stream;

public class SearchParametersInSituActivity extends SearchBaseActivity {

    private static final String EXTRA_KEY_PARAMETERS = "EXTRA_KEY_PARAMETERS";

    public static Intent getStartIntent(Context context, SampleParameter[] selectedParameters) {
        Intent toReturn = new Intent(context, SearchParametersInSituActivity.class);
        if (selectedParameters != null)
            toReturn.putExtra(EXTRA_KEY_PARAMETERS, selectedParameters);
        return toReturn;
    }

	/*
     *----------------------
	 * OVERRIDE METHODS
	 *----------------------
	 */

    @Override
    protected void manageArguments(Intent startIntent) {
        // Single-page mode together with the page-less request in retrieveItems means the whole
        // list arrives in one response.
        setSinglePageSearch(true);
        getAdapter().setMultipleSelectionMode(true);
        getBottomTextOption().setVisibility(View.VISIBLE);
        getBottomTextOption().setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY", mAdapter.getSelectedItems());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void onCallObtained(String tag, BaseResponse response) {
        // The response is sorted by item title before the base class uses it; the cast assumes
        // every response here is a ParameterResponse.
        super.onCallObtained(tag, ((ParameterResponse) response).sortBy(ISearchableItem::getItemTitle));
        // If the extra is absent the chain stops and nothing is preselected. Elements that are not
        // SampleParameter are dropped instead of cast.
        Optional.ofNullable(getIntent().getParcelableArrayExtra(EXTRA_KEY_PARAMETERS))
                .map(Stream::of)
                .map(aParcelableStream -> aParcelableStream.filter(SampleParameter.class::isInstance)
                        .map(SampleParameter.class::cast)
                        .toArray(SampleParameter[]::new))
                .ifPresent(getAdapter()::setSelectedItemsById);
    }

    @Override
    protected void retrieveItems(int page) {
        // The page argument is ignored; every call fetches the full list.
        requestWebservice(new ParametersInSituRequest(), this);
    }

    @Override
    protected void onSearchSubmit(String query) {
        // Searching only filters the items already loaded, so no new request is sent.
        getAdapter().filterItems(query);
    }

    /**
     * Results leave only through the bottom button, so a single tap triggers no return.
     */
    @Override
    public void onItemSelected(ISearchableItem item) {
        // Do nothing
    }

    @Override
    protected String getToolbarHintText() {
        return I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_PARAMETRO);
    }

    @Override
    protected void manageSubToolbarText(FrameLayout frameLayout, TextView textView) {
        textView.setText(I18nUtils.getTranslatedResource(R.string.TR_SELECCIONE_EL_PARAMETRO));
        frameLayout.setVisibility(View.VISIBLE);
    }
}
