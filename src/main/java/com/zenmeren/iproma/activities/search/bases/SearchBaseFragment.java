package com.zenmeren.iproma.activities.search.bases;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseFragment;
import com.zenmeren.iproma.activities.sample.addNew.ConfigureNewSampleDataActivity;
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

/**
 * Base for the search list fragments: a paged list fed by a web request, with a no-results message
 * and auto-selection of a single result. Subclasses supply the request, filters and selection
 * state.
 */
public abstract class SearchBaseFragment extends IpromaBaseFragment implements SearchBaseAdapter.IItemOptions {

    public static final String EXTRA_KEY_SEARCH_SELECTED_VALUE = "EXTRA_KEY_SEARCH_SELECTED_VALUE";

    protected Handler mHandler = new Handler();

    /***********************************************************************************************
     **  VIEWS
     **********************************************************************************************/

    protected RecyclerView mRv_itemsList;
    protected TextView mTv_noResults;
    protected SearchBaseAdapter mAdapter;
    protected EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    /***********************************************************************************************
     **  VARIABLES
     **********************************************************************************************/

    private boolean mFromBackButtPress = false;

    @Override
    protected void initGraphicalElements(View rootView) {

        // Recycler View
        mRv_itemsList = rootView.findViewById(R.id.rv_search_base_list);
        mTv_noResults = rootView.findViewById(R.id.tv_search_base_no_results);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRv_itemsList.setLayoutManager(linearLayoutManager);
        // Loads the next page only while the adapter's known total exceeds the rows already shown,
        // so paging stops once the server total is reached.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if(mAdapter.getTotalItems() > totalItemsCount) {
                    // Marks the listener as loading so scrolling further does not fire another
                    // page request before this one answers.
                    endlessRecyclerViewScrollListener.setLoading(true);
                    // Posted rather than called directly, so the adapter's loading row is changed
                    // outside the scroll callback.
                    mHandler.post(() -> mAdapter.setLoadingItems(true));
                    retrieveItems(page);
                }
            }
        };
        mRv_itemsList.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Adapter
        mAdapter = new SearchBaseAdapter(this);
        mRv_itemsList.setAdapter(mAdapter);

        // Initialize fragment
        initFragment(getArguments());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_base_layout;
    }

    @Override
    protected void refreshData() {
        // No data
    }

    /**
     * Executes a call to retrieve items in the desired API.
     * Must be implemented by each reference that calls this abstract class.
     */
    public abstract void retrieveItems(int page);

    /**
     * Initializes the fragment once its views are set up
     * @param args arguments passed to fragment
     */
    public abstract void initFragment(Bundle args);

    /**
     * Stops the loading state, fills the adapter with the received items and
     * auto-selects the only item when the response contains just one.
     */
    @Override
    public void onCallObtained(String tag, BaseResponse response) {
        super.onCallObtained(tag, response);

        // Cleared first on every response, success or not, so paging can resume afterwards.
        this.endlessRecyclerViewScrollListener.setLoading(false);

        if(response.isSuccess()) {
            // Any successful response reaching here must implement ISearchableItemsResponse, or
            // this cast throws.
            ISearchableItemsResponse searchableResponse = (ISearchableItemsResponse) response;
            mAdapter.populateAdapter(searchableResponse);
            if(!searchableResponse.hasItems()) {
                mAdapter.stopLoading();
                // With an empty page the total is pinned to the current item count, so onLoadMore
                // stops asking for more.
                mAdapter.setTotalItems(mAdapter.getItemCount());
                showNoResults(true);
            }
            else {
                showNoResults(false);
                // Auto-selects only when the server total is exactly one and the screen was not
                // reached by going back; otherwise going back would jump forward again at once.
                if (!isShownFromBackButtPress() && searchableResponse.getTotal() == 1) {
                    mAdapter.setSelectedItemPos(0);
                    // The 200 ms delay lets the list show the selected row before the selection is
                    // forwarded.
                    mHandler.postDelayed(() -> onItemSelected((ISearchableItem) searchableResponse.getItems().get(0)), 200);
                }
            }
        }
        else {
            mAdapter.stopLoading();
            showNoResults(true);
        }
    }

    /**
     * Toggle to notify if there are no results
     * @param show true to show the no results message instead of the list
     */
    protected void showNoResults(boolean show) {
        // Toggles only on a real change of state, keyed on the list's visibility; the message view
        // is assumed to be in the opposite state.
        if(show && mRv_itemsList.getVisibility() == View.VISIBLE) {
            mRv_itemsList.setVisibility(View.GONE);
            mTv_noResults.setVisibility(View.VISIBLE);
        }
        else if(!show && mRv_itemsList.getVisibility() == View.GONE) {
            mRv_itemsList.setVisibility(View.VISIBLE);
            mTv_noResults.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the selected items inside the fragment
     * @param items the selected items
     */
    public abstract void updateSelectedItem(ISearchableItem... items);

    /**
     * Updates the search value
     * @param search the search query submitted by the user
     */
    public abstract void onSearchSubmit(String search);

    /**
     * Updates the previous item set
     * @param items the previous items set
     */
    public abstract void previousItemSet(ISearchableItem... items);

    /**
     * Forwards the selected item to the hosting activity when it is a ConfigureNewSampleDataActivity
     * @param item the selected item
     */
    @Override
    public void onItemSelected(ISearchableItem item) {
        // Selections are dropped when the host is any other activity.
        if(getActivity() instanceof ConfigureNewSampleDataActivity) {
            ((ConfigureNewSampleDataActivity) getActivity()).onItemSelected(item);
        }
    }

    /***********************************************************************************************
     **  GETTERS & SETTERS
     **********************************************************************************************/

    public void setFromBackButtPress() {
        mFromBackButtPress = true;
    }

    public void setFromForwardButtPress() {
        mFromBackButtPress = false;
    }

    public boolean isShownFromBackButtPress() {
        return mFromBackButtPress;
    }

    public SearchBaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Restarts from page 0: resets paging state and clears the adapter before the request, so old
     * rows and old page counts are not mixed with the new result.
     */
    public void retrieveFirstItems(boolean showProgress) {
        // The progress dialog appears when asked for or when the fragment is visible to the user.
        if(showProgress || getUserVisibleHint()) {
            showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_DATOS));
        }
        endlessRecyclerViewScrollListener.resetState();
        mAdapter.clearData();
        retrieveItems(0);
    }

}
