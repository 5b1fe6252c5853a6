/*
 * Offers a sample search box whose list first shows earlier search terms from the application
 * cache, and switches to paged sample results once a search runs. Submitting from the keyboard and
 * tapping a recent term both go through retrieveSamples(String). That method records the term,
 * rebuilds the shared filter, swaps the list to the results adapter and asks for page 0, while
 * later pages come from the scroll listener. The clear button swaps back to the reloaded recent
 * terms. Each server reply goes to onCallObtained, and checkForListSize then shows either the list
 * or a message for an empty list.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.main_fragments.adapters.SamplesResultsAdapter;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;

import java.util.ArrayList;

public class SearchSamplesWithRecentActivity extends ToolbarBaseActivity {

    private EditText mEt_searchKey;
    private RecyclerView mRv_itemsList;
    private ImageView mImg_clearSearchedKey;
    private RecentSearchAdapter mRecentSearchedAdapter;
    private SamplesResultsAdapter mSamplesAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private WSFilter mWSFilter;
    private TextView mTv_resultsNotFound;
    /**
     * Created with the activity, so it posts to the thread that built it; it moves adapter changes
     * out of scroll callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts the screen directly; nothing is returned to the caller.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SearchSamplesWithRecentActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_with_recent_layout;
    }

    @Override
    protected void initGraphicalElements() {
        // Must run first: it looks up mEt_searchKey and mImg_clearSearchedKey, which the listeners
        // set below rely on.
        configureToolbar();

        mTv_resultsNotFound = findViewById(R.id.tv_search_with_recent_empty_list);
        mRv_itemsList = findViewById(R.id.rv_search_with_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRv_itemsList.setLayoutManager(layoutManager);
        // The recent-terms adapter reads the cache in its constructor, so the list is filled at
        // once.
        mRecentSearchedAdapter = new RecentSearchAdapter();
        mRv_itemsList.setAdapter(mRecentSearchedAdapter);
        // The listener stays attached while recent terms are shown, but loads pages only while the
        // sample results are the list shown.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Example: with 60 results reported and 20 rows loaded, the next page is
                // requested.
                if (mRv_itemsList.getAdapter() == mSamplesAdapter && mSamplesAdapter.getTotalItems() > totalItemsCount) {
                    endlessRecyclerViewScrollListener.setLoading(true);
                    // Posted so the adapter changes after the scroll callback returns, which
                    // RecyclerView requires.
                    mHandler.post(() -> mSamplesAdapter.setLoadingItems(true));
                    retrieveSamples(page);
                }
            }
        };

        mRv_itemsList.addOnScrollListener(endlessRecyclerViewScrollListener);

        // A tap on a result opens its detail screen without closing this one.
        mSamplesAdapter = new SamplesResultsAdapter((sample, position) -> {
            SampleDetailActivity.start(SearchSamplesWithRecentActivity.this, sample);
        });
        mImg_clearSearchedKey.setOnClickListener(v -> {
            // The list goes back to the recent terms only if results are shown; the terms are
            // reloaded either way, so a search just made appears.
            if (mRv_itemsList.getAdapter() instanceof SamplesResultsAdapter) {
                mRv_itemsList.setAdapter(mRecentSearchedAdapter);
            }
            mRecentSearchedAdapter.populateAdapter();
            mEt_searchKey.getText().clear();
            KeyboardUtils.hideKeyboard(mEt_searchKey);
            // True because the recent terms are now shown, and an empty list of terms needs the
            // "not searched yet" text.
            checkForListSize(true);
        });
        checkForListSize(true);
    }

    private void configureToolbar() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);
        getCustomActionBar().setHomeAsUpIndicator(upArrow);
        setActionBarTitle(null); // clear the title
        setUpButton(true);
        mImg_clearSearchedKey = getCustomToolbar().findViewById(R.id.img_toolbar_search_clear);
        mEt_searchKey = getCustomToolbar().findViewById(R.id.et_toolbar_search_close_key);
        mEt_searchKey.setHint(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR));
        mEt_searchKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The box's text is the search key, so an empty box does nothing.
                retrieveSamples(mEt_searchKey.getText().toString());
                KeyboardUtils.hideKeyboard(mEt_searchKey);
                return true;
            }
            return false;
        });
    }

    private void retrieveSamples(String searchKey) {
        // An empty key returns at once, leaving the list and the filter as they were.
        if (StringUtils.isEmpty(searchKey)) return;

        // A tap on a recent term arrives with an empty box, so the term is copied in with the
        // cursor at its end; text already in the box is left as it is.
        if (StringUtils.isEmpty(mEt_searchKey.getText().toString())) {
            mEt_searchKey.setText(searchKey);
            mEt_searchKey.setSelection(searchKey.length());
        }
        showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_BUSCANDO_MUESTRAS), false);
        // Every search, including a repeat or a tapped recent term, is added to the cache's recent
        // list.
        IpromaApplicationCache.getInstance().addNewRecentSearchValue(searchKey);

        if (mWSFilter == null)
            mWSFilter = new WSFilter("or", "sampledDate", "desc");
        mWSFilter.clearFilters();
        mWSFilter.addFilter(new Filter("sampleNumberFull", searchKey, "contains"));
        mWSFilter.addFilter(new Filter("description", searchKey, "contains"));
        // A key equal to a status name in any letter case adds that status as a further or term,
        // so samples in that status match even when their number and description do not. For
        // example, "analizando" gives three filters.
        if (searchKey.toLowerCase().equals("ANALIZANDO".toLowerCase())) {
            mWSFilter.addFilter(new Filter("status", "ANALIZANDO", "in"));
        }
        if (searchKey.toLowerCase().equals("FINALIZADA".toLowerCase())) {
            mWSFilter.addFilter(new Filter("status", "FINALIZADA", "in"));
        }
        if (searchKey.toLowerCase().equals("REGISTRADA".toLowerCase())) {
            mWSFilter.addFilter(new Filter("status", "REGISTRADA", "in"));
        }
        // Old results are cleared on every search, also one made while results are already shown.
        mSamplesAdapter.clearData();

        // From here on the list shows the results adapter, which is the condition onLoadMore
        // checks before paging.
        mRv_itemsList.setAdapter(mSamplesAdapter);
        retrieveSamples(0);
    }

    private void retrieveSamples(int page) {
        // The reply comes back through onCallObtained.
        requestWebservice(new SamplesRequest(mWSFilter, page), this);
    }

    @Override
    public void onCallObtained(String callName, BaseResponse response) {
        super.onCallObtained(callName, response);
        // Only a successful sample page is added, but the loading flag is cleared and the
        // empty-list check runs after every call, failed ones included.
        if (response.isSuccess() && callName.equals("RETRIEVE_SAMPLES")) {
            mSamplesAdapter.populateAdapter((SamplesResponse) response);
        }
        endlessRecyclerViewScrollListener.setLoading(false);
        // False because results are assumed to be shown; with no rows the list hides and the "no
        // results" text appears.
        checkForListSize(false);
    }

    /**
     * Shows either the list or the message text for the given mode. In recent mode with no terms
     * it sets the "not searched yet" text. With terms it makes the list visible again, since
     * results mode may have hidden it after a search with no rows. In results mode it shows the
     * list when there are rows, and otherwise hides it behind the "no results" text. Each
     * visibility is set only when it differs from the target.
     */
    private void checkForListSize(boolean isRecentMode) {
        if (isRecentMode) {
            if (mRecentSearchedAdapter.getItemCount() <= 0) {
                mTv_resultsNotFound.setText(I18nUtils.getTranslatedResource(R.string.TR_AUN_NO_HAS_BUSCADO_NINGUNA_MUESTRA));
                if (mTv_resultsNotFound.getVisibility() == View.GONE)
                    mTv_resultsNotFound.setVisibility(View.VISIBLE);
            } else {
                if (mRv_itemsList.getVisibility() == View.GONE)
                    mRv_itemsList.setVisibility(View.VISIBLE);
                if (mTv_resultsNotFound.getVisibility() == View.VISIBLE)
                    mTv_resultsNotFound.setVisibility(View.GONE);
            }
        } else {
            if (mSamplesAdapter.getItemCount() > 0) {
                if (mRv_itemsList.getVisibility() == View.GONE)
                    mRv_itemsList.setVisibility(View.VISIBLE);
                if (mTv_resultsNotFound.getVisibility() == View.VISIBLE)
                    mTv_resultsNotFound.setVisibility(View.GONE);
            } else {
                mTv_resultsNotFound.setText(I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUN_RESULTADO));
                if (mRv_itemsList.getVisibility() == View.VISIBLE)
                    mRv_itemsList.setVisibility(View.GONE);
                if (mTv_resultsNotFound.getVisibility() == View.GONE)
                    mTv_resultsNotFound.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Lists the cached recent terms; being an inner class, it lets a tap on a term call the
     * activity's retrieveSamples with that term.
     */
    private class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ItemHolder> {

        private ArrayList<String> mRecentSearchedValues = new ArrayList<>();

        public RecentSearchAdapter() {
            super();
            populateAdapter();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_search_with_recent_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            String value = mRecentSearchedValues.get(position);
            holder.bindItem(value);
            // The listener is set on each bind, so a recycled row searches for the term it now
            // shows.
            holder.mLl_parent.setOnClickListener(v -> retrieveSamples(value));
        }

        @Override
        public int getItemCount() {
            return mRecentSearchedValues.size();
        }

        /**
         * Replaces the old copy with the cache's current terms, in the cache's order, and redraws
         * every row.
         */
        public void populateAdapter() {
            mRecentSearchedValues.clear();
            mRecentSearchedValues.addAll(IpromaApplicationCache.getInstance().getRecentSearchedValues());
            notifyDataSetChanged();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            TextView mTv_itemValue;
            LinearLayout mLl_parent;

            public ItemHolder(View itemView) {
                super(itemView);
                // The item layout's root must be a LinearLayout, or this cast throws.
                mLl_parent = (LinearLayout) itemView;
                mTv_itemValue = itemView.findViewById(R.id.tv_search_with_recent_item_value);
            }

            public void bindItem(String value) {
                mTv_itemValue.setText(value);
            }
        }

    }

}
