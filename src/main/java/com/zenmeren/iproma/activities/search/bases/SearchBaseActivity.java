/*
 * Drives a paged search screen in which a toolbar text field submits a query, a RecyclerView lists
 * results through SearchBaseAdapter, and subclasses fetch each page in retrieveItems. Setup builds
 * the views, lets the subclass read the intent, and requests page 0. Each response comes back
 * through onCallObtained, which appends it to the adapter or shows the empty message. Scrolling
 * near the end asks for the next page while the adapter's total exceeds the rows shown, and a
 * submitted query resets the list and paging state before fetching again. In single-page mode this
 * class requests no further pages and does not refetch on submit.
 */
package com.zenmeren.iproma.activities.search.bases;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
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
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

/**
 * This class contains basic searching typical functionality
 * 1) Shows a toolbar with an edittext to submit a word to search
 * 2) Shows a recyclerview to list all the results
 * 3) Requires request handling
 * 4) Needs pagination
 * @see EndlessRecyclerViewScrollListener
 *
 * All the data received from the webservice is kept in memory by the adapter.
 * This class also can be used for unique search fields that require just the entry of a word, the results will appear listed
 */
public abstract class SearchBaseActivity extends ToolbarBaseActivity implements SearchBaseAdapter.IItemOptions {

    public static final String EXTRA_KEY_SEARCH_SELECTED_VALUE = "EXTRA_KEY_SEARCH_SELECTED_VALUE";

    protected EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the UI
     * thread.
     */
    protected Handler mHandler = new Handler();

    protected SearchBaseAdapter mAdapter;
    protected RecyclerView mRv_itemsList;
    protected TextView mTv_noResults;
    protected TextView mTv_bottomOption;

    protected EditText mEt_searchKey;
    protected FrameLayout mFl_subToolbarContainer;
    protected TextView mTv_subToolbarText;

    /**
     * When true, onLoadMore never requests more pages and a submitted query does not call
     * retrieveFirstItems.
     */
    private boolean mSinglePageSearch = false;
    /**
     * Page most recently requested; onCallObtained shows the empty message for an empty page only
     * when this is 0.
     */
    private int mLastPage;


    @Override
    protected int getLayoutResource(){
        return R.layout.activity_search_base_layout;
    }


    @Override
    protected void initGraphicalElements() {
        configureToolbar();

        mFl_subToolbarContainer = findViewById(R.id.fl_search_base_sub_toolbar);
        mTv_subToolbarText = findViewById(R.id.tv_search_base_sub_toolbar_text);
        mTv_bottomOption = findViewById(R.id.tv_search_base_save_selection);
        mTv_noResults = findViewById(R.id.tv_search_base_no_results);
        mRv_itemsList = findViewById(R.id.rv_search_base_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRv_itemsList.setLayoutManager(linearLayoutManager);
        // The adapter's total comes from the response (getTotal), or from the row count once
        // stopLoading runs, so paging stops when every row is loaded. For example, with a total of
        // 45 and 40 rows shown, page 2 is requested; with 45 of 45, nothing is requested.
        endlessRecyclerViewScrollListener =  new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!mSinglePageSearch && mAdapter.getTotalItems() > totalItemsCount) {
                    endlessRecyclerViewScrollListener.setLoading(true);
                    // Posted rather than called directly because RecyclerView rejects adapter
                    // change notifications made inside a scroll callback.
                    mHandler.post(() -> mAdapter.setLoadingItems(true));
                    retrieveItems(page);
                    mLastPage = page;
                }
            }
        };
        mRv_itemsList.addOnScrollListener(endlessRecyclerViewScrollListener);
        mAdapter = new SearchBaseAdapter(this);
        mRv_itemsList.setAdapter(mAdapter);

        // Runs before the first fetch so the subclass can read its extras, for instance switching
        // to single-page mode, before page 0 is requested; the scroll listener must already exist
        // because retrieveFirstItems resets it.
        manageArguments(getIntent());

        manageSubToolbarText(mFl_subToolbarContainer, mTv_subToolbarText);

        retrieveFirstItems();
    }


    private void configureToolbar() {
        // Close icon tinted with the app color
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_close_clear);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);
        getCustomActionBar().setHomeAsUpIndicator(drawable);
        setActionBarTitle(null);
        setUpButton(true);

        mEt_searchKey = (EditText) getCustomToolbar().findViewById(R.id.et_toolbar_search_key);
        mEt_searchKey.setHint(getToolbarHintText());
        mEt_searchKey.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                KeyboardUtils.hideKeyboard(view);
                // Only trailing whitespace is stripped: "  rice  " is submitted as "  rice".
                onSearchSubmit(mEt_searchKey.getText().toString().replaceAll("\\s+$", ""));
               if(!mSinglePageSearch) retrieveFirstItems();
                return true;
            }
            return false;
        });
    }


    /**
     * The scroll listener is reset along with the adapter so page counting restarts from 0 for the
     * new result set; otherwise onLoadMore would keep counting from the old pages.
     */
    protected void retrieveFirstItems() {
        showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_DATOS), false);
        endlessRecyclerViewScrollListener.resetState();
        mAdapter.clearData();
        mLastPage = 0;
        retrieveItems(0);
    }


    /**
     * Every successful response is cast to ISearchableItemsResponse, so subclasses must issue only
     * requests whose responses implement it. The loading flag is cleared first so the next scroll
     * can fire onLoadMore again.
     */
    @Override
    public void onCallObtained(String requestTag, BaseResponse baseResponse) {
        super.onCallObtained(requestTag, baseResponse);
        endlessRecyclerViewScrollListener.setLoading(false);
        if (baseResponse.isSuccess()) {
            mAdapter.populateAdapter((ISearchableItemsResponse) baseResponse);
            if (!((ISearchableItemsResponse) baseResponse).hasItems()) {
                // An empty page ends paging, because stopLoading pins the total to the rows
                // already shown.
                mAdapter.stopLoading();
                if (mLastPage == 0) showNoResults(true);
            } else {
                showNoResults(false);
            }
        } else {
            // On failure the no-results view replaces the list even when earlier pages had loaded
            // rows.
            mAdapter.stopLoading();
            showNoResults(true);
        }
    }


    /**
     * Acts only when the list is in the opposite state, so repeated calls with the same value
     * change nothing.
     */
    protected void showNoResults(boolean show){
        if (show && mRv_itemsList.getVisibility() == View.VISIBLE){
            mRv_itemsList.setVisibility(View.GONE);
            mTv_noResults.setVisibility(View.VISIBLE);
        }
        else if(!show && mRv_itemsList.getVisibility() == View.GONE){
            mRv_itemsList.setVisibility(View.VISIBLE);
            mTv_noResults.setVisibility(View.GONE);
        }
    }


    public SearchBaseAdapter getAdapter(){
        return this.mAdapter;
    }


    public TextView getBottomTextOption(){
        return this.mTv_bottomOption;
    }


    protected void setSinglePageSearch(boolean singlePageSearch){
        this.mSinglePageSearch = singlePageSearch;
    }

    /*********************************/
    /*********ABSTRACT METHODS********/
    /*********************************/


    protected abstract void manageArguments(Intent intent);


    protected abstract void manageSubToolbarText(FrameLayout subToolbarContainer, TextView subToolbarText);


    protected abstract String getToolbarHintText();


    protected abstract void retrieveItems(int page);


    protected abstract void onSearchSubmit(String query);

}
