/*
 * Shows the user's samples as a paged list fetched from a web service. The list can be filtered,
 * and when a filtered search finds nothing it retries once with a broader search. Filtered results
 * can be exported to a spreadsheet after an undoable snackbar. mFilterOptions holds the current
 * filter: it starts as a default three-year date window, is replaced by what the filter activity
 * returns, and is sent with the paged SamplesRequest and export requests. Requests go through
 * requestWebservice, and replies arrive in onCallObtained, which fills the adapter, switches the
 * empty and filter views and frees the endless-scroll loading flag. The view fields are set in
 * initGraphicalElements(View) from onCreateView, so every other method depends on that having run
 * first.
 */
package com.zenmeren.iproma.activities.main_fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseFragment;
import com.zenmeren.iproma.activities.main_fragments.adapters.SamplesResultsAdapter;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.activities.sample.SampleFiltersActivity;
import com.zenmeren.iproma.activities.sample.addNew.ScanContainerQRActivity;
import com.zenmeren.iproma.custom.BottomPaddingItemDecoration;
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.databinding.FragmentMainResultsBinding;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.repositories.SampleDraftsRepository;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.JsonResources;
import com.zenmeren.iproma.webservice.exportXMLresults.ExportXMLResultsRequest;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

/**
 * Implements the adapter's click listener so that taps on sample rows report here, to
 * onSampleItemClick.
 */
public class MainFragmentResults extends IpromaBaseFragment implements SamplesResultsAdapter.ISamplesClickListener {

    /**
     * How many years back the default date filter reaches: the lower bound is the current time
     * with the year reduced by this amount.
     */
    private static final int NUM_YEARS_BEFORE = 3;

    private RecyclerView mRv_samplesList;
    private SamplesResultsAdapter mSamplesAdapter;
    /**
     * Null until the first retrieve and again after the clear button; retrieveUserSamples(int)
     * builds the default date window whenever it finds null.
     */
    private WSFilter mFilterOptions;
    /**
     * The customer and origin last chosen in the filter activity, passed back to
     * SampleFiltersActivity.start so they can be offered again.
     */
    private Customer mLastCustomer;
    private SampleOrigin mLastOrigin;
    private TextView mTv_emptyList;
    private TextView mTv_filterSample;
    private TextView mTv_filterSimilarSamples;
    private TextView mTv_changeFilterOptions;
    private LinearLayout mLl_topEmptyList;
    private LinearLayout mLl_bottomEmptyList;
    private LinearLayout mLl_filterSamplesResultContainer;
    private FrameLayout mFl_filterSampleResultExport;
    private RelativeLayout mRl_layoutParent;
    private ImageView mImg_changeFilterOptions;
    private ImageView mImg_clearFilterResults;
    private FloatingActionButton mFab_scanEnvase;

    private SwipeRefreshLayout mSrl_samplesUpdater;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Set by checkForSimilarResults just before its broader request, so the next RETRIEVE_SAMPLES
     * reply is handled as a similar-results reply; onCallObtained clears it after one use.
     */
    private boolean mSearchedWithOrigin = false;
    /**
     * True while mFilterOptions holds the default date window built in retrieveUserSamples(int),
     * so changeFilterOptions knows to call clearFilters before opening the filter screen.
     */
    private boolean mDateFilterAdded;
    /**
     * Bound to the looper of the thread that creates the fragment; used to defer the adapter's
     * loading-row change out of the scroll callback.
     */
    private final Handler mHandler = new Handler();
    /**
     * Adapter position of the last tapped sample, used in onActivityResult to update that row once
     * the detail screen returns.
     */
    private int mLastSelectedPos;

    public MainFragmentResults() {
    }

    /**
     * Returns a fragment with an empty arguments bundle.
     */
    public static MainFragmentResults newInstance() {
        Bundle args = new Bundle();
        MainFragmentResults fragment = new MainFragmentResults();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSampleItemClick(Sample sample, int adapterPos) {
        // Stored before launching because the result comes back asynchronously and carries no
        // position of its own.
        mLastSelectedPos = adapterPos;
        Intent intent = SampleDetailActivity.getStartIntent(getContext(), sample);
        // This request code sends the result to the alarms-and-incidences branch of
        // onActivityResult.
        this.startActivityForResult(intent, StaticResources.REQUEST_CODE_SAMPLE_MAY_UPDATE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentMainResultsBinding binding = FragmentMainResultsBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // The View overload binds the fields and listeners; the binding overload then adds the
        // draft observer. The list views exist before any observer fires.
        this.initGraphicalElements(view);
        this.initGraphicalElements(binding);
        return view;
    }

    private void initGraphicalElements(FragmentMainResultsBinding binding) {
        // Shows the continue-draft button only while the repository reports drafts; using the view
        // lifecycle owner stops updates once this view is destroyed.
        SampleDraftsRepository.hasData().observe(getViewLifecycleOwner(), hasData -> binding.llButtonContinueDraft.setVisibility(hasData ? View.VISIBLE : View.GONE));
    }

    /**
     * true shows the introductory panels in place of the list, with the bottom panel only for
     * users with the PREREGISTRO role; false hides both panels and shows the list.
     */
    private void manageInfoText(boolean showTexts) {
        if (showTexts) {
            if (LoginUtils.getInstance().hasUserRole("PREREGISTRO")) {
                mLl_bottomEmptyList.setVisibility(View.VISIBLE);
            }
            mLl_topEmptyList.setVisibility(View.VISIBLE);
            mRv_samplesList.setVisibility(View.GONE);
        } else {
            mLl_bottomEmptyList.setVisibility(View.GONE);
            mLl_topEmptyList.setVisibility(View.GONE);
            mRv_samplesList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true gives the two-row header: the similar-samples line plus the "no results, revise the
     * search" text, the list pushed down 50dp and export hidden. false gives the single-row
     * "filtered results" header with export visible. The topMargin checks skip a relayout when the
     * margin already matches.
     */
    public void manageFilterResults(boolean showTwoRowsFilters) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSrl_samplesUpdater.getLayoutParams();
        if (showTwoRowsFilters) {
            if (layoutParams.topMargin == 0) {
                layoutParams.setMargins(0, DimensionUtils.getPixelsFromDPI(getContext(), 50), 0, 0);
                mSrl_samplesUpdater.setLayoutParams(layoutParams);
                mSrl_samplesUpdater.requestLayout();
            }
            mTv_filterSimilarSamples.setVisibility(View.VISIBLE);
            mTv_changeFilterOptions.setText(I18nUtils.getTranslatedResource(R.string.TR_SIN_RESULTADOS_REVISE_LA_BUSQUEDA));
            mFl_filterSampleResultExport.setVisibility(View.GONE);
        } else {
            if (layoutParams.topMargin != 0) {
                layoutParams.setMargins(0, 0, 0, 0);
                mSrl_samplesUpdater.setLayoutParams(layoutParams);
                mSrl_samplesUpdater.requestLayout();
            }
            mTv_filterSimilarSamples.setVisibility(View.GONE);
            mTv_changeFilterOptions.setText(I18nUtils.getTranslatedResource(R.string.TR_RESULTADOS_FILTRADOS));
            mFl_filterSampleResultExport.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_main_results;
    }

    @Override
    protected void initGraphicalElements(View view) {
        mRl_layoutParent = view.findViewById(R.id.rl_main_results_parent);

        mSrl_samplesUpdater = view.findViewById(R.id.srl_frgm_main_results_refresh);
        mSrl_samplesUpdater.setColorSchemeColors(getContext().getResources().getColor(R.color.primary), getContext().getResources().getColor(R.color.accent));
        mRv_samplesList = view.findViewById(R.id.rv_frgm_main_results_list);
        // Extra bottom padding keeps the floating scan button from covering the last row.
        mRv_samplesList.addItemDecoration(new BottomPaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_fab_bottom)));
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRv_samplesList.setLayoutManager(llm);
        mSamplesAdapter = new SamplesResultsAdapter(this);
        mRv_samplesList.setAdapter(mSamplesAdapter);
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Asks for a page only while the server total is above the loaded count. For
                // example, with a total of 45 and 20 loaded it requests a page; once 45 are loaded
                // it stops.
                if (mSamplesAdapter.getTotalItems() > totalItemsCount) {
                    // Marks the listener as loading so it doesn't fire again before the reply;
                    // onCallObtained resets it.
                    endlessRecyclerViewScrollListener.setLoading(true);
                    // Posted rather than run inline so the adapter isn't changed inside the scroll
                    // callback.
                    mHandler.post(() -> mSamplesAdapter.setLoadingItems(true));
                    retrieveUserSamples(page);
                }
            }
        };
        mRv_samplesList.addOnScrollListener(endlessRecyclerViewScrollListener);
        mTv_emptyList = view.findViewById(R.id.tv_frgm_main_results_empty_list);
        mLl_topEmptyList = view.findViewById(R.id.ll_frgm_main_results_top_empty);
        mLl_bottomEmptyList = view.findViewById(R.id.ll_frgm_main_results_bottom_empty);
        mTv_filterSample = view.findViewById(R.id.tv_frgm_main_results_filter);
        mLl_filterSamplesResultContainer = view.findViewById(R.id.ll_frgm_main_results_filter_container);
        mFl_filterSampleResultExport = view.findViewById(R.id.fl_frgm_main_results_export_container);
        mImg_clearFilterResults = view.findViewById(R.id.img_frgm_results_clear_filter);
        mImg_changeFilterOptions = view.findViewById(R.id.img_frgm_results_change_filter);
        mTv_changeFilterOptions = view.findViewById(R.id.tv_frgm_main_results_filter_results);
        mTv_filterSimilarSamples = view.findViewById(R.id.tv_frgm_main_results_similar);
        mFab_scanEnvase = view.findViewById(R.id.fab_frgm_main_results_scan);

        // Users without the PREREGISTRO role can't scan containers, so both the scan button and
        // the bottom empty panel are hidden.
        if (!LoginUtils.getInstance().hasUserRole("PREREGISTRO")) {
            mFab_scanEnvase.setVisibility(View.GONE);
            mLl_bottomEmptyList.setVisibility(View.GONE);
        }

        initClickViews();
    }

    private void initClickViews() {
        // Pull-to-refresh uses the no-argument overload, which resets paging and reloads from page
        // 0.
        mSrl_samplesUpdater.setOnRefreshListener(this::retrieveUserSamples);
        mTv_changeFilterOptions.setOnClickListener(this::changeFilterOptions);
        mImg_changeFilterOptions.setOnClickListener(this::changeFilterOptions);
        mTv_filterSample.setOnClickListener(this::changeFilterOptions);
        mFab_scanEnvase.setOnClickListener(v -> {
            TrackerManager.getInstance().trackEvent("MUESTRAS", "SCAN_QR", "");
            ScanContainerQRActivity.start(getContext());
        });
        mFl_filterSampleResultExport.setOnClickListener(v -> showExportExcelDialog());
        // Clearing sets the filter to null, so the next retrieve builds the default date window
        // again. It also shows the introductory panels without reloading the list.
        mImg_clearFilterResults.setOnClickListener(v -> {
            mFilterOptions = null;
            manageInfoText(true);
            manageNoResultsFound(false);
            mLl_filterSamplesResultContainer.setVisibility(View.GONE);
            mTv_filterSample.setVisibility(View.VISIBLE);
            mTv_filterSimilarSamples.setVisibility(View.GONE);
        });
    }

    private void showExportExcelDialog() {
        // XLSAVANZADO users get three choices: yes means advanced export, no means normal export
        // and cancel does nothing. Everyone else can only confirm a normal export.
        if (LoginUtils.getInstance().hasUserRole("XLSAVANZADO")) {
            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setTitle(I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_A_EXCEL))
                    .setMessage(I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_EXCEL_MENSAJE_AVANZADO))
                    .setCancelable(true)
                    .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_SI), (dialog, which) -> showBottomSnackBar(true))
                    .setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_NO), (dialog, which) -> showBottomSnackBar(false))
                    .setNeutralButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null).show();
        } else {
            DialogUtils.showDialogWithListener(getContext(),
                    I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_A_EXCEL),
                    I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_EXCEL_MENSAJE_NORMAL) + "\n\n" +
                            I18nUtils.getTranslatedResource(R.string.TR_LOS_RESULTADOS_NO_HAN_SIDO_VALIDADOS), (dialog, which) -> showBottomSnackBar(false));
        }
    }

    private boolean savedExportExcelModeAdvanced = false;
    /**
     * The export request is deferred until the snackbar is dismissed, which leaves a window to
     * undo it. The undo flag is a one-element array because the lambda and callback can only
     * capture effectively final variables.
     */
    private void showBottomSnackBar(boolean advancedMode) {
        final boolean[] undoClicked = {false};
        final Snackbar snackBar = Snackbar.make(mRl_layoutParent, I18nUtils.getTranslatedResource(R.string.TR_SOLICITUD_ENVIADA), Snackbar.LENGTH_LONG);
        snackBar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hint_color));
        TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        snackBar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_undo_action_color)).show();
        // onDismissed ignores the dismissal event, so a timeout, a swipe or the action all end up
        // here; only the undo flag stops the export.
        snackBar.setAction(I18nUtils.getTranslatedResource(R.string.TR_DESHACER), v1 -> undoClicked[0] = true).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Moves the scan button back down by the snackbar's height, undoing the lift on
                // show.
                mFab_scanEnvase.animate().translationYBy(snackBar.getView().getHeight()).setDuration(250).start();
                if (undoClicked[0]) {
                    LogUtils.d("Action unDone");
                } else {
                    exportResultsToExcel(advancedMode);
                    LogUtils.d("Action done");
                }
            }
        });
        // Posted so the snackbar view has been laid out; before layout its height would read as 0
        // and the button wouldn't move.
        snackBar.getView().post(() -> mFab_scanEnvase.animate().translationYBy(-snackBar.getView().getHeight()).setDuration(250).start());
        snackBar.show();
    }

    private void exportResultsToExcel(boolean advancedMode) {
        // Exports with whatever mFilterOptions holds at dismissal time; passing this fragment as
        // callback sends the reply to onCallObtained.
        this.requestWebservice(new ExportXMLResultsRequest(advancedMode, mFilterOptions), MainFragmentResults.this);
        TrackerManager.getInstance().trackEvent("MUESTRAS", "EXPORT_FILTERS", "");
    }

    @Override
    public void onCallObtained(String requestCode, BaseResponse response) {
        super.onCallObtained(requestCode, response);
        // The spinner is stopped for every reply; only successful RETRIEVE_SAMPLES replies are
        // processed further.
        mSrl_samplesUpdater.setRefreshing(false);
        if (response.isSuccess()) {
            if ("RETRIEVE_SAMPLES".equals(requestCode)) {
                // A normal search with zero results goes to checkForSimilarResults. For example, a
                // filtered search returns total 0, so a broader request goes out; if its reply has
                // total 12, the two-row header is shown and the 12 rows load.
                if (mSearchedWithOrigin || response.getTotal() != 0) {
                    if (mSearchedWithOrigin) {
                        // A broader search with results gets the two-row "similar samples" header;
                        // one without results gets the single-row header.
                        if (response.getTotal() > 0) {
                            this.manageFilterResults(true);
                        } else {
                            this.manageFilterResults(false);
                        }
                        // Cleared so that later pages and refreshes are handled as normal
                        // searches.
                        mSearchedWithOrigin = false;
                    }
                    mSamplesAdapter.populateAdapter((SamplesResponse) response);
                    // Both the server total and the adapter count must be positive before the
                    // empty text is hidden.
                    if (response.getTotal() > 0 && mSamplesAdapter.getItemCount() > 0) {
                        this.manageNoResultsFound(false);
                    } else {
                        this.manageNoResultsFound(true);
                    }
                } else {
                    this.checkForSimilarResults();
                }
                // A reply without samples means the end of the list, so the total is capped at the
                // loaded count and onLoadMore stops asking for pages.
                if (!((SamplesResponse) response).hasSamples()) {
                    mSamplesAdapter.stopLoading();
                    mSamplesAdapter.setTotalItems(mSamplesAdapter.getItemCount());
                }
                // Frees the loading flag set in onLoadMore, allowing the next page request.
                endlessRecyclerViewScrollListener.setLoading(false);
            }
        }
    }

    private void checkForSimilarResults() {
        mSrl_samplesUpdater.setRefreshing(true);
        // A search on samplingPointCode alone has no broader retry, so it shows the empty state
        // and stops the spinner set by the line above.
        if (mFilterOptions.getFilters().size() == 1 && mFilterOptions.getFilters().get(0).getFieldName().equals("samplingPointCode")) {
            this.manageNoResultsFound(true);
            mSrl_samplesUpdater.setRefreshing(false);
            return;
        }
        // With one filter or none there is nothing to broaden, so only the lines after this block
        // run: the empty state is shown and the spinner stopped.
        if (mFilterOptions.getFilters().size() > 1) {
            // The first filter on samplingPointCode or description is sent alone in a new "or"
            // filter with the same two-level sort. For example, filters [customer, description]
            // are retried with only the description filter.
            for (Filter filter : mFilterOptions.getFilters()) {
                if (filter.getFieldName().equals("samplingPointCode") || filter.getFieldName().equals("description")) {
                    WSFilter wsfilter = new WSFilter("or", "sampledDate", "desc");
                    wsfilter.addSecondSortOrder("desc", "sampleNumberFull");
                    wsfilter.addFilter(filter);
                    mSearchedWithOrigin = true;
                    // Page 0 of the broader search; wsfilter is not stored, so mFilterOptions and
                    // later paging still use the user's filter.
                    this.requestWebservice(new SamplesRequest(wsfilter, 0), MainFragmentResults.this);
                    return;
                }
            }
        }
        // Reached when no filter can be broadened.
        this.manageNoResultsFound(true);
        mSrl_samplesUpdater.setRefreshing(false);
    }

    /**
     * The empty-list text and the export button are shown alternately, never both at once.
     */
    private void manageNoResultsFound(boolean showEmpty) {
        if (showEmpty) {
            mTv_emptyList.setVisibility(View.VISIBLE);
            mFl_filterSampleResultExport.setVisibility(View.GONE);
        } else {
            mTv_emptyList.setVisibility(View.GONE);
            mFl_filterSampleResultExport.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshData() {
    }

    /**
     * A full reload: resets the endless listener's paging, empties the adapter, requests page 0
     * and hides the introductory panels.
     */
    public void retrieveUserSamples() {
        mSrl_samplesUpdater.setRefreshing(true);
        endlessRecyclerViewScrollListener.resetState();
        mSamplesAdapter.clearData();
        retrieveUserSamples(0);
        this.manageInfoText(false);
    }

    public void retrieveUserSamples(int page) {
        if (mFilterOptions == null) {
            // Default filter: both date conditions must hold, results sorted by sampledDate
            // descending and then by sampleNumberFull descending.
            mFilterOptions = new WSFilter("and", "sampledDate", "desc");
            mFilterOptions.addSecondSortOrder("desc", "sampleNumberFull");

            Calendar calendar = Calendar.getInstance();
            // Upper bound: sampledDate before the current time, formatted with the web service's
            // date format.
            mFilterOptions.addFilter(new Filter("sampledDate", JsonResources.getWSDateFormat().format(calendar.getTime()), "lt"));

            // Same calendar with the year reduced by NUM_YEARS_BEFORE, keeping month, day and
            // time, so the window spans three years up to now.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - NUM_YEARS_BEFORE);
            mFilterOptions.addFilter(new Filter("sampledDate", JsonResources.getWSDateFormat().format(calendar.getTime()), "gt"));

            mDateFilterAdded = true;
        }
        // Hides the empty text before each request so an earlier empty result doesn't stay visible
        // while loading.
        this.manageNoResultsFound(false);
        this.requestWebservice(new SamplesRequest(mFilterOptions, page), MainFragmentResults.this);
    }

    public void changeFilterOptions(View view) {
        if (mDateFilterAdded) {
            // Drops the default date window so the filter screen gets the user's own filter
            // criteria, not the automatic bounds.
            mFilterOptions.clearFilters();
            mDateFilterAdded = false;
        }
        SampleFiltersActivity.start(this, mFilterOptions, mLastCustomer, mLastOrigin);
        // Returns the header to its single-row form while the user edits the filter.
        this.manageFilterResults(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == StaticResources.REQUEST_CODE_FILTER_SAMPLES) {
            if (resultCode == Activity.RESULT_OK) {
                // Without the extra the old filter is kept, but the list below still reloads on
                // any RESULT_OK.
                if (data != null && data.hasExtra("EXTRA_KEY_FILTER_SAMPLES_OPTIONS")) {
                    mFilterOptions = data.getParcelableExtra("EXTRA_KEY_FILTER_SAMPLES_OPTIONS");
                    // An empty filter list shows the plain filter prompt; otherwise the filter
                    // header is shown and the chosen customer and origin are remembered.
                    if (mFilterOptions.getFilters().isEmpty()) {
                        mLl_filterSamplesResultContainer.setVisibility(View.GONE);
                        mTv_filterSample.setVisibility(View.VISIBLE);
                    } else {
                        mTv_filterSample.setVisibility(View.GONE);
                        mLl_filterSamplesResultContainer.setVisibility(View.VISIBLE);
                        mLastCustomer = data.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
                        mLastOrigin = data.getParcelableExtra("EXTRA_KEY_SELECTED_ORIGIN");
                        TrackerManager.getInstance().trackEvent("MUESTRAS", "FILTERED", "");
                    }
                }
                this.retrieveUserSamples();
            }
        } else if (requestCode == StaticResources.REQUEST_CODE_SAMPLE_MAY_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing counts default to 0 before they are written to the row at
                // mLastSelectedPos.
                int newNumAlarms = data.getIntExtra("EXTRA_KEY_NEW_NUM_ALARMS", 0);
                int newNumIncidences = data.getIntExtra("EXTRA_KEY_NEW_NUM_INCIDENCES", 0);
                mSamplesAdapter.updateSampleAlarmsAndIncidences(mLastSelectedPos, newNumAlarms, newNumIncidences);
            }
        }
    }

}
