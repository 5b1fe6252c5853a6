/*
 * Lets the user pick a sample from a paged, server-side list and returns the chosen one as the
 * activity result. Setup builds the list and an endless-scroll listener, then loads page 0. That
 * first load builds a filter once, keeping only REGISTRADA and ANALIZANDO samples with the newest
 * sampled date first. Later pages are requested from the scroll listener while the adapter's total
 * exceeds the rows loaded, and every reply arrives in onCallObtained. A keyboard search rewrites
 * that same shared filter and restarts from page 0, so one filter object serves every search.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.main_fragments.adapters.SamplesResultsAdapter;
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;

import org.json.JSONArray;

public class SearchSamplesActivity extends ToolbarBaseActivity
        implements SamplesResultsAdapter.ISamplesClickListener {

    private FrameLayout mFl_subToolbarContainer;
    private TextView mTv_subToolbarText;
    private RecyclerView mRv_itemsList;
    private SamplesResultsAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private EditText mEt_searchKey;
    private WSFilter mWSFilter;
    /**
     * Created with the activity, so it posts to the thread that built it; it is used to move
     * adapter changes out of scroll callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * Only builds the intent; the caller chooses how to start it, and the pick comes back through
     * the result set in onSampleItemClick.
     */
    public static Intent getStarterIntent(Context context) {
        return new Intent(context, SearchSamplesActivity.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_base_layout;
    }

    @Override
    protected void initGraphicalElements() {
        configureToolbar();

        mFl_subToolbarContainer = findViewById(R.id.fl_search_base_sub_toolbar);
        mTv_subToolbarText = findViewById(R.id.tv_search_base_sub_toolbar_text);
        mRv_itemsList = findViewById(R.id.rv_search_base_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRv_itemsList.setLayoutManager(layoutManager);
        mAdapter = new SamplesResultsAdapter(this);
        mRv_itemsList.setAdapter(mAdapter);
        // Fires as the user nears the end of the list; the listener supplies the next page number
        // and the count of rows so far.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Example: with a total of 45 and 20 rows loaded, the next page is requested; once
                // 45 rows are loaded the test fails and paging stops.
                if (mAdapter.getTotalItems() > totalItemsCount) {
                    endlessRecyclerViewScrollListener.setLoading(true);
                    // Posted rather than called directly, so the adapter changes after the scroll
                    // callback returns, which RecyclerView requires.
                    mHandler.post(() -> mAdapter.setLoadingItems(true));
                    retrieveUserSamples(page);
                }
            }
        };
        mRv_itemsList.addOnScrollListener(endlessRecyclerViewScrollListener);
        // Runs after the listener is attached because the first load resets that listener's state.
        retrieveFirstUsersSamples();
    }

    /**
     * Starts a fresh result set: shows the progress dialog, rewinds the listener's page count and
     * empties the adapter before page 0 is requested.
     */
    private void retrieveFirstUsersSamples() {
        showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_DATOS), false);

        endlessRecyclerViewScrollListener.resetState();
        mAdapter.clearData();
        retrieveUserSamples(0);
    }

    private void retrieveUserSamples(int page) {
        // The filter is built only once; after a search it holds the search terms, and this branch
        // does not bring back the status limit.
        if (mWSFilter == null) {
            mWSFilter = new WSFilter("and", "sampledDate", "desc");
            JSONArray array = new JSONArray();
            array.put("REGISTRADA");
            array.put("ANALIZANDO");
            // The status values are sent as a JSON array string with the in operator, e.g.
            // ["REGISTRADA","ANALIZANDO"].
            mWSFilter.addFilter(new Filter("status", array.toString(), "in"));
        }

        requestWebservice(new SamplesRequest(mWSFilter, page), this);
    }

    @Override
    public void onCallObtained(String callName, BaseResponse response) {
        super.onCallObtained(callName, response);

        // Only a page that arrived clears the loading flag; other calls leave it untouched.
        if (response.isSuccess() && "RETRIEVE_SAMPLES".equals(callName)) {
            endlessRecyclerViewScrollListener.setLoading(false);
            mAdapter.populateAdapter((SamplesResponse) response);
        } else if ("RETRIEVE_SAMPLES".equals(callName)) {
            // A failed page (its error is shown) removes the loading row and, as in the other
            // searches, ends paging at the rows shown until a new search.
            mAdapter.stopLoading();
            // Example: with 40 rows shown the total becomes 40, so the test 40 > 40 in onLoadMore
            // fails.
            mAdapter.setTotalItems(mAdapter.getItemCount());
        }
    }

    private void configureToolbar() {
        // On these older versions this switch lets vector resources load, so getDrawable below can
        // read them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        // Tints the back arrow with the app's shape colour; SRC_ATOP keeps the arrow's shape and
        // replaces its colour.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);
        getCustomActionBar().setHomeAsUpIndicator(upArrow);
        setActionBarTitle(null); //clear the title

        setUpButton(true);
        mEt_searchKey = getCustomToolbar().findViewById(R.id.et_toolbar_search_key);
        mEt_searchKey.setHint(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_MUESTRA));
        mEt_searchKey.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled; any other action returns false so
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(v);
                // The filter is rewritten before the reload, so page 0 already uses the new terms.
                onSearchSubmit(mEt_searchKey.getText().toString());
                retrieveFirstUsersSamples();
                return true;
            }
            return false;
        });
    }

    /**
     * Replaces every filter with two contains terms joined by or, so a sample matches on its full
     * number or on its description; the earlier status limit is dropped. It needs mWSFilter, which
     * the first load builds during setup, and it only edits that filter: the caller then starts
     * the request.
     */
    public void onSearchSubmit(String searchKey) {
        mWSFilter.setLogic("or");
        mWSFilter.clearFilters();
        mWSFilter.addFilter(new Filter("sampleNumberFull", searchKey, "contains"));
        mWSFilter.addFilter(new Filter("description", searchKey, "contains"));

    }


    @Override
    public void onSampleItemClick(Sample sample, int position) {
        // Returns the tapped sample under EXTRA_KEY_SELECTED_SAMPLE with RESULT_OK and closes; the
        // position is not used.
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_SELECTED_SAMPLE", sample);
        setResult(RESULT_OK, data);
        finish();
    }
}
