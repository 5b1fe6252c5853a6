/*
 * Shows one sample passed in the start intent: its status, dates, alarm and incidence counts, and
 * a table of its analysis parameters with a completion percentage. initGraphicalElements binds the
 * views, reads the sample, colors the bars by status, wires the clicks and fills in the data.
 * Sample and parameter requests are answered in onCallObtained, which replaces mSample or rebuilds
 * the table and recomputes the percentage from the parameters that have a result. Pull-to-refresh
 * and every resume after the first repeat both requests. Alarm and incidence screens opened from
 * here report new counts through onActivityResult, which updates the badges and passes both counts
 * on with setResult.
 */
package com.zenmeren.iproma.activities.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.alarms.AlarmsListActivity;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.sample.incidences.IncidencesListActivity;
import com.zenmeren.iproma.activities.sample.incidences.SampleIncidenceActivity;
import com.zenmeren.iproma.activities.search.activities.SearchParametersActivity;
import com.zenmeren.iproma.custom.SampleProgressBar;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.downloadPdf.DownloadPdfSampleRequest;
import com.zenmeren.iproma.webservice.exportXMLresults.ExportXMLResultsRequest;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.parameters.ParameterRequest;
import com.zenmeren.iproma.webservice.parameters.ParameterResponse;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Views must be bound by initLayoutComponents before anything else runs, because initArgs already
 * starts the parameter request that touches the loading spinner.
 */
public class SampleDetailActivity extends ToolbarBaseActivity {

    private SwipeRefreshLayout mSrl_refresh;
    private ImageView mImg_sampleStatus;
    private SampleProgressBar mPb_sampleProgress;
    private TextView mTv_samplePercentageStatus;
    private TextView mTv_sampleStatus;
    private TextView mTv_appliedUrgent;
    private TextView mTv_samplePlace;
    private TextView mTv_ReceivedDate;
    private TextView mTv_AnalysisEndDate;
    private TextView mTv_AnalysisEndDateEstimated;
    private TextView mTv_numAlarms, mTv_numIncidences;
    private LinearLayout mLl_alarmsContainer;
    private LinearLayout mLl_incidencesContainer;
    private ProgressBar mPb_parametersLoading;
    private TableLayout mTl_parametersTable;
    private FloatingActionButton mFab_add;
    private FloatingActionButton mFab_addAlarm;
    private FloatingActionButton mFab_addIncidence;
    /**
     * Sample on display; replaced by the first result of each successful samples refresh and
     * passed to every child screen.
     */
    private Sample mSample;

    private ImageView mImg_exportCurrentState;
    private TextView mTv_exportCurrentState;
    private FrameLayout mFl_exportCurrentStateContainer;

    private ImageView mImg_exportValidatedDoc;
    private View mV_exportValidatedDocSeparator;

    private View mV_AlarmsIncidenceSeparator;

    /**
     * Accent color for the current status, set in initToolbarAndSampleColors and used for the
     * action bar, header, spinner tint and percentage text, so it must be set before
     * initSampleDataValues runs.
     */
    private int toolbarElemColor;
    /**
     * Fraction from 0 to 1; first seeded from the status and then overwritten by the parameter
     * ratio, so whichever of the two writers runs last decides what the bar shows.
     */
    private float mSamplePercentage;
    /**
     * True only until the first onResume, which comes right after creation and must not repeat the
     * requests initArgs has just made.
     */
    private boolean mFirstTimeLoading;
    /**
     * Parameters from the last successful reply, kept in table order; null until the first reply
     * arrives.
     */
    private List<ISearchableItem> mSampleParameters;
    private int lastPage;
    /**
     * Filters for the parameter request, rebuilt on each retrieveSampleParams call and also handed
     * to the alarm screens.
     */
    private WSFilter paramFilters;

    public static Intent getStartIntent(Context context, Sample sample) {
        Intent intent = new Intent(context, SampleDetailActivity.class);
        intent.putExtra("EXTRA_KEY_SELECTED_SAMPLE", sample);
        return intent;
    }

    public static void start(Context context, Sample sample) {
        Intent intent = getStartIntent(context, sample);
        context.startActivity(intent);
    }

    /* Lifecycle methods */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sample_detail;
    }

    @Override
    protected void initGraphicalElements() {

        mFirstTimeLoading = true;

        initLayoutComponents();
        initArgs();
        initToolbarAndSampleColors();
        initClickOptions();
        initSampleDataValues();
        updateAlarmsAndIncidences(mSample.getNumAlerts(), mSample.getNumIncidents());

        // Pulling down reloads both the sample and its parameters.
        mSrl_refresh.setOnRefreshListener(this::refreshSampleData);
    }

    private void refreshSampleData() {
        // All three criteria must match, so the search narrows to this sample's number, year and
        // company.
        WSFilter pFilters = new WSFilter("and");
        pFilters.addFilter(new Filter("sampleNumberFull", mSample.getIdNumberFull(), "eq"));
        pFilters.addFilter(new Filter("year", String.valueOf(mSample.getYear()), "eq"));
        pFilters.addFilter(new Filter("companyId", String.valueOf(mSample.getCompanyId()), "eq"));

        requestWebservice(new SamplesRequest(pFilters, 0), this);
        retrieveSampleParams();
    }

    /**
     * Skipping the first resume avoids sending the parameter request twice on startup; later
     * resumes, such as returning from a child screen, reload everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mFirstTimeLoading) {
            mFirstTimeLoading = false;
        } else {
            refreshSampleData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initArgs() {
        // Without the extra, mSample stays null and no parameter request is sent.
        if (getIntent().hasExtra("EXTRA_KEY_SELECTED_SAMPLE")) {
            mSample = getIntent().getParcelableExtra("EXTRA_KEY_SELECTED_SAMPLE");
            retrieveSampleParams();
        }
    }


    /**
     * Company and year are added only when positive, so a value of 0 leaves that criterion out
     * instead of matching nothing.
     */
    private void retrieveSampleParams() {
        paramFilters = new WSFilter("order", "asc");
        paramFilters.addFilter(new Filter("sampleNumberFull", mSample.getIdNumberFull(), "eq"));
        if (mSample.getCompanyId() > 0) {
            paramFilters.addFilter(new Filter("companyId", String.valueOf(mSample.getCompanyId()), "eq"));
        }
        if (mSample.getYear() > 0) {
            paramFilters.addFilter(new Filter("year", String.valueOf(mSample.getYear()), "eq"));
        }

        // Each full reload starts again from the first page.
        lastPage = 0;

        retrieveSampleParams(lastPage);
    }

    private void retrieveSampleParams(int page) {
        // The indeterminate spinner marks the request in flight; onCallObtained or
        // checkForParamsPercentageAnalyzed hides it again.
        if (mPb_parametersLoading.getVisibility() == View.GONE) {
            mPb_parametersLoading.setVisibility(View.VISIBLE);
        }
        mPb_parametersLoading.setIndeterminate(true);

        requestWebservice(new ParameterRequest(paramFilters), this);
    }

    @Override
    public void onCallObtained(String action, BaseResponse response) {
        // The progress dialog is hidden for every reply, whatever the action.
        hideProgressDialog();
        if (action.equals("RETRIEVE_SAMPLES")) {
            // The swipe spinner stops whether the refresh succeeded or failed.
            mSrl_refresh.setRefreshing(false);
            if (response.isSuccess()) {
                SamplesResponse samplesResponse = (SamplesResponse) response;
                // When the search returns no sample, the current data is kept.
                if (samplesResponse.hasSamples()) {
                    // Only the first matching sample is used, and the toolbar, data and counts are
                    // redrawn from it in that order so the status color exists before the text is
                    // colored.
                    mSample = samplesResponse.getSearchedSample();
                    initToolbarAndSampleColors();
                    initSampleDataValues();
                    updateAlarmsAndIncidences(mSample.getNumAlerts(), mSample.getNumIncidents());
                }
            } else {
                DialogUtils.showDialog(this, response.getErrorMessage());
            }
        } else if (action.equals("RETRIEVE_PARAMETERS")) {
            if (response.isSuccess()) {
                // Old rows and items are dropped so a refresh replaces the table instead of
                // appending; for example, a second reply with 4 items leaves exactly 4 rows.
                if (mSampleParameters != null && !mSampleParameters.isEmpty()) {
                    mTl_parametersTable.removeAllViews();
                    mSampleParameters.clear();
                }
                ParameterResponse paramResponse = (ParameterResponse) response;
                // Rows are drawn from the reply before the list is stored, so row shading follows
                // the reply's own order.
                createTableParamRows(paramResponse.getItems());
                if (mSampleParameters == null) {
                    mSampleParameters = new ArrayList<>();
                }
                mSampleParameters.addAll(paramResponse.getItems());

                // Runs after the list is filled so the ratio counts only the new items.
                checkForParamsPercentageAnalyzed();
            } else {
                // On failure the spinner is hidden while the previous table, if any, stays in
                // place.
                if (mPb_parametersLoading.getVisibility() == View.VISIBLE) {
                    mPb_parametersLoading.setIndeterminate(false);
                    mPb_parametersLoading.setVisibility(View.GONE);
                }
                DialogUtils.showDialog(this, response.getErrorMessage());
            }
        } else {
            // Export and download replies show a message only on failure; a successful reply
            // produces no message here.
            if (!response.isSuccess()) {
                if (action.equals("EXPORT_XML_RESULTS")) {
                    DialogUtils.showDialog(this, String.format(I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_EXCEL_KO), mSample.getIdNumberFull()));
                } else if (action.equals("DOWNLOAD_PDF")) {
                    // The sample label is formatted first and then inserted into the download
                    // error text.
                    String placeholderText = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_LA_MUESTRA_PLACEHOLDER), mSample.getIdNumberFull());
                    DialogUtils.showDialog(this, String.format(I18nUtils.getTranslatedResource(R.string.TR_DESCARGA_PDF_KO), placeholderText));
                }
            }
        }
    }

    /**
     * The percentage is the share of parameters with a result. For example, 3 of 4 analyzed gives
     * 0.75, which displays as "75%". An empty list keeps the percentage seeded from the status.
     */
    private void checkForParamsPercentageAnalyzed() {
        int analyzedCount = 0;
        for (ISearchableItem item : mSampleParameters) {
            SampleParameter param = (SampleParameter) item;
            if (param.hasResult()) analyzedCount++;
        }
        if (!mSampleParameters.isEmpty()) {
            mSamplePercentage = (float) analyzedCount / mSampleParameters.size();
        }

        // The tag's presence is later passed as a boolean to the alarm list, so any value other
        // than the finished percentage marks the sample as still open for alarms.
        if (mSamplePercentage != SampleProgressBar.BarStatusValues.FINISHED.mPercentage) {
            mFab_addAlarm.setTag(true); //Drive flag for the search parameters
        }
        mPb_sampleProgress.setPercentageCompleted(mSamplePercentage);
        // The cast truncates, so 2 of 3 analyzed gives 0.666 and displays as 66.
        mTv_samplePercentageStatus.setText(String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_PORCENTAJE_PLACEHOLDER), (int) (mSamplePercentage * 100f)));
        // The progress bar becoming visible is what unlocks the add alarm button and lets
        // createTableParamRows hide the spinner on later reloads.
        if (mPb_sampleProgress.getVisibility() == View.GONE) {
            mPb_sampleProgress.setVisibility(View.VISIBLE);
        }

        if (mPb_parametersLoading.getVisibility() == View.VISIBLE) {
            mPb_parametersLoading.setIndeterminate(false);
            mPb_parametersLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while mSample is null.
     */
    private void initSampleDataValues() {
        if (mSample != null) {
            mImg_sampleStatus.setImageResource(mSample.getSampleImageResource());
            mTv_sampleStatus.setText(mSample.getStatusString());
            // Relies on toolbarElemColor set by initToolbarAndSampleColors just before.
            mTv_samplePercentageStatus.setTextColor(toolbarElemColor);
            mTv_samplePlace.setText(mSample.getCompleteDescription());

            mTv_ReceivedDate.setText(mSample.getTakenDAteString());
            mTv_AnalysisEndDate.setText(mSample.getEndDateString());

            updateAlarmsAndIncidences(mSample.getNumAlerts(), mSample.getNumIncidents());

            // The estimated date and its marker appear only when the sample is estimated and has
            // no real end date text; a real end date always takes priority.
            if (mSample.isEstimated() && StringUtils.isEmpty(mTv_AnalysisEndDate.getText().toString())) {
                mTv_AnalysisEndDate.setText(mSample.getEstimatedDateString());
                mTv_AnalysisEndDateEstimated.setVisibility(View.VISIBLE);
            }

            // The urgent label is hidden for every sample.
            mTv_appliedUrgent.setVisibility(View.GONE);
        }
    }

    /**
     * A count of zero or less hides its container, and that hidden state is what
     * getNumAlarmsFromView and getNumIncidencesFromView read back as 0.
     */
    private void updateAlarmsAndIncidences(int numAlarms, int numIncidences) {
        if (numAlarms > 0) {
            mLl_alarmsContainer.setVisibility(View.VISIBLE);
            mTv_numAlarms.setText(String.valueOf(numAlarms));
        } else {
            mLl_alarmsContainer.setVisibility(View.GONE);
        }

        if (numIncidences > 0) {
            mLl_incidencesContainer.setVisibility(View.VISIBLE);
            mTv_numIncidences.setText(String.valueOf(numIncidences));
        } else {
            mLl_incidencesContainer.setVisibility(View.GONE);
        }

        // For example, 2 alarms and 0 incidences show the alarms badge with 2, hide the incidences
        // badge and keep the separator visible; negative counts match neither branch, so the
        // separator keeps its current state.
        if (numIncidences > 0 || numAlarms > 0) {
            if (mV_AlarmsIncidenceSeparator.getVisibility() == View.GONE) {
                mV_AlarmsIncidenceSeparator.setVisibility(View.VISIBLE);
            }
        } else if (numIncidences == 0 && numAlarms == 0) {
            mV_AlarmsIncidenceSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the alarm count back from the badge; a visible container is expected to hold the
     * integer text written by updateAlarmsAndIncidences.
     */
    private int getNumAlarmsFromView() {
        int numAlarms = 0;
        if (mLl_alarmsContainer.getVisibility() == View.VISIBLE) {
            numAlarms = Integer.valueOf(mTv_numAlarms.getText().toString());
        }
        return numAlarms;
    }

    /**
     * Same as getNumAlarmsFromView, for the incidences badge.
     */
    private int getNumIncidencesFromView() {
        int numIncidences = 0;
        if (mLl_incidencesContainer.getVisibility() == View.VISIBLE) {
            numIncidences = Integer.valueOf(mTv_numIncidences.getText().toString());
        }
        return numIncidences;
    }

    private void createTableParamRows(List<? extends ISearchableItem> parameterList) {

        TableRow tableRow;
        for (int i = 0; i < parameterList.size(); i++) {

            // Inflating against the table without attaching applies the table's layout parameters,
            // and the row is added explicitly afterwards.
            tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_sample_paramater_item, mTl_parametersTable, false);
            SampleParameterHolder holder = new SampleParameterHolder(tableRow);
            // The index is passed so rows alternate their background.
            holder.bindItem((SampleParameter) parameterList.get(i), i);
            mTl_parametersTable.addView(tableRow);
        }
        // On a first load the progress bar is still hidden here and
        // checkForParamsPercentageAnalyzed hides the spinner instead; on reloads the spinner is
        // hidden here.
        if (mPb_sampleProgress.getVisibility() == View.VISIBLE) {
            mPb_parametersLoading.setIndeterminate(false);
            mPb_parametersLoading.setVisibility(View.GONE);
        }

        mTl_parametersTable.requestLayout();
    }

    private void initToolbarAndSampleColors() {
        int toolbarColor;
        SampleProgressBar.BarStatusValues status;

        // The action bar work below runs only when there is both a sample and an action bar.
        setUpButton(true);
        ActionBar actionBar = getCustomActionBar();
        if (mSample != null && actionBar != null) {
            // Each known status picks the bar status, a status bar color, the accent color and
            // what tapping the export text does.
            switch (mSample.getStatus()) {
                case Sample.STATUS_RECEIVED:
                    status = SampleProgressBar.BarStatusValues.RECEIVED;
                    toolbarColor = ContextCompat.getColor(this, R.color.window_bar_status_sample_default);
                    toolbarElemColor = ContextCompat.getColor(this, R.color.text_color_for_empty_value);
                    mTv_exportCurrentState.setOnClickListener(view -> showExportExcelDialog());
                    break;

                case Sample.STATUS_ANALYZING:
                    status = SampleProgressBar.BarStatusValues.ANALYZING;
                    toolbarColor = ContextCompat.getColor(this, R.color.window_bar_status_sample_analyzing);
                    toolbarElemColor = ContextCompat.getColor(this, R.color.blue_dark);
                    mTv_exportCurrentState.setOnClickListener(view -> showExportExcelDialog());
                    break;

                case Sample.STATUS_ALERTS:
                    status = SampleProgressBar.BarStatusValues.PARAMETER_ALARM;
                    toolbarColor = ContextCompat.getColor(this, R.color.window_bar_status_sample_analyzing_alarm);
                    toolbarElemColor = ContextCompat.getColor(this, R.color.red); //Red
                    mTv_exportCurrentState.setOnClickListener(view -> showExportExcelDialog());
                    break;

                case Sample.STATUS_FINISHED:
                    status = SampleProgressBar.BarStatusValues.FINISHED;
                    toolbarColor = ContextCompat.getColor(this, R.color.window_bar_status_sample_validated);
                    toolbarElemColor = ContextCompat.getColor(this, R.color.secondary);

                    /* Descargar documento validado a excel */
                    mImg_exportCurrentState.setImageResource(R.drawable.ic_pdf);
                    mTv_exportCurrentState.setText(I18nUtils.getTranslatedResource(R.string.TR_DOCUMENTO_VALIDADO));
                    // For a finished sample the export text downloads the validated PDF, while the
                    // separate icon keeps the Excel export.
                    mV_exportValidatedDocSeparator.setVisibility(View.VISIBLE); //Show the rights separator
                    mImg_exportValidatedDoc.setVisibility(View.VISIBLE);
                    mImg_exportValidatedDoc.setOnClickListener(view -> showExportExcelDialog());
                    mTv_exportCurrentState.setOnClickListener(view -> showDownloadReportDialog());

                    // The percentage text comes from the status here, since a finished sample is
                    // shown at the finished value.
                    mTv_samplePercentageStatus.setText(String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_PORCENTAJE_PLACEHOLDER), (int) (status.mPercentage * 100f)));

                    // Finished samples hide the add button and show the progress bar at once,
                    // which also unlocks the add alarm button.
                    mFab_add.setVisibility(View.GONE);
                    mPb_sampleProgress.setVisibility(View.VISIBLE);

                    break;
                default:
                    // An unknown status leaves the status bar color at 0 and keeps whatever accent
                    // color was set before, which is the int default 0 on a first call.
                    status = SampleProgressBar.BarStatusValues.DEFAULT;
                    toolbarColor = 0;
                    break;
            }

            //Change colors
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(toolbarColor);
                }
            }
            // The action bar uses the accent color, while the status bar above uses the darker
            // toolbar color.
            actionBar.setBackgroundDrawable(new ColorDrawable(toolbarElemColor));
            actionBar.setTitle(mSample.getIdNumber());
            mFl_exportCurrentStateContainer.setBackgroundColor(toolbarElemColor);
            // Seeds the percentage from the status; a later parameter reply replaces it with the
            // measured ratio.
            mSamplePercentage = status.mPercentage;
            mPb_sampleProgress.setBarStatusValue(status);
            // Tints the parameter spinner with the status accent.
            mPb_parametersLoading.getIndeterminateDrawable().setColorFilter(toolbarElemColor, PorterDuff.Mode.SRC_ATOP);
            mSrl_refresh.setColorSchemeColors(toolbarColor, toolbarElemColor);
        }
    }

    /**
     * Confirming the dialog starts the Excel export.
     */
    private void showExportExcelDialog() {

        String msgText = I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_EXCEL_MENSAJE_NORMAL);

        // Any sample not yet finished gets a warning that its results are not validated.
        if (mSample.getStatus() != Sample.STATUS_FINISHED) {
            msgText += "\n\n";
            msgText += I18nUtils.getTranslatedResource(R.string.TR_LOS_RESULTADOS_NO_HAN_SIDO_VALIDADOS);
        }

        DialogUtils.showDialogWithListener(this, I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_A_EXCEL)
                , msgText
                , (dialog, i) -> exportResultsToExcel());

    }

    /**
     * Confirming the dialog starts the PDF download of the validated document.
     */
    private void showDownloadReportDialog() {
        DialogUtils.showDialogWithListener(this, I18nUtils.getTranslatedResource(R.string.TR_DOCUMENTO_VALIDADO)
                , I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_RESULTADOS_EXCEL_MENSAJE_NORMAL)
                , (dialog, i) -> downloadFile());

    }

    private void exportResultsToExcel() {
        // Unlike the refresh filters, this export filters by number and year only.
        WSFilter filters = new WSFilter("and");
        filters.addFilter(new Filter("sampleNumberFull", mSample.getIdNumberFull(), "eq"));
        filters.addFilter(new Filter("year", String.valueOf(mSample.getYear()), "eq"));

        requestWebservice(new ExportXMLResultsRequest(mSample.getIdNumberFull(), filters), this);
        // The export is tracked as soon as the request is sent, not when it succeeds.
        TrackerManager.getInstance().trackEvent("MUESTRA_DETAIL", "EXPORT_EXCEL", mSample.getIdNumberFull());
    }

    private void downloadFile() {
        requestWebservice(new DownloadPdfSampleRequest(mSample), this);
        TrackerManager.getInstance().trackEvent("MUESTRA_DETAIL", "EXPORT_VALIDATED", mSample.getIdNumberFull());

    }

    /**
     * Alarm and incidence screens are opened for a result so their new counts come back through
     * onActivityResult.
     */
    private void initClickOptions() {

        mLl_incidencesContainer.setOnClickListener(view -> {
            startActivityForResult(IncidencesListActivity.getStartIntent(SampleDetailActivity.this, mSample), StaticResources.REQUEST_CODE_INCIDENCES_ADDED);
        });

        mLl_alarmsContainer.setOnClickListener(view -> {
            // The alarm list receives the current parameter filters and whether the tag was set by
            // checkForParamsPercentageAnalyzed.
            startActivityForResult(AlarmsListActivity.getStartIntent(SampleDetailActivity.this, mSample, paramFilters, mFab_addAlarm.getTag() != null), StaticResources.REQUEST_CODE_ALARMS_ADDED);
        });

        // The selected state records whether the small buttons are open; every tap rotates the
        // button by another 45 degrees and swaps its tint.
        mFab_add.setOnClickListener(view -> {
            if (view.isSelected()) {
                view.setSelected(false);
                mFab_addAlarm.setVisibility(View.GONE);
                mFab_addIncidence.setVisibility(View.GONE);
                mFab_add.animate().rotation(mFab_add.getRotation() + 45);
                mFab_add.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SampleDetailActivity.this, R.color.accent)));

            } else {
                view.setSelected(true);
                mFab_addIncidence.setVisibility(View.VISIBLE);
                mFab_addAlarm.setVisibility(View.VISIBLE);
                mFab_add.animate().rotation(mFab_add.getRotation() + 45);
                mFab_add.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SampleDetailActivity.this, R.color.text_color_for_empty_value)));
            }
        });

        mFab_addAlarm.setOnClickListener(view -> {
            // The progress bar stays hidden until parameters have loaded or the sample is
            // finished, so until then only a message is shown.
            if (mPb_sampleProgress.getVisibility() == View.GONE) {
                Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_PARAMETROS_NO_DISPONIBLES), Toast.LENGTH_SHORT).show();
                return;
            }
            TrackerManager.getInstance().trackEvent("MUESTRA_DETAIL", "ADD_ALARM", mSample.getIdNumberFull());
            // Restricts the shared filters to parameters without an entry; the filter stays on
            // paramFilters until the next retrieveSampleParams call rebuilds it.
            paramFilters.addFilter(new Filter("formattedEntry", "", "isnull"));

            // The search screen gets its own copy, set to ascending order.
            WSFilter alarmFilters = new WSFilter(paramFilters);
            alarmFilters.setSortDir("asc");
            startActivityForResult(SearchParametersActivity.getStartIntent(this, mSample, true, alarmFilters), StaticResources.REQUEST_CODE_ALARMS_ADDED);
            // The menu is open whenever this button is visible, so clicking the main button closes
            // it.
            mFab_add.performClick();
        });

        mFab_addIncidence.setOnClickListener(view -> {
            TrackerManager.getInstance().trackEvent("MUESTRA_DETAIL", "ADD_ISSUE", mSample.getIdNumberFull());
            startActivityForResult(SampleIncidenceActivity.getStartIntent(SampleDetailActivity.this, mSample), StaticResources.REQUEST_CODE_INCIDENCES_ADDED);
            // Closes the open menu after starting the incidence screen.
            mFab_add.performClick();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK change the counts.
        if (requestCode == StaticResources.REQUEST_CODE_INCIDENCES_ADDED && resultCode == Activity.RESULT_OK) {
            int previousNumIncidences, newNumIncidences;
            previousNumIncidences = getNumIncidencesFromView();
            // Without data the count is raised by one; for example, a badge showing 3 incidences
            // becomes 4, while returned data replaces the count, or sets it to 0 if the extra is
            // missing.
            if (data == null) {
                newNumIncidences = previousNumIncidences + 1;
            } else {
                newNumIncidences = data.getIntExtra("EXTRA_KEY_NEW_NUM_INCIDENCES", 0);
            }
            updateAlarmsAndIncidences(getNumAlarmsFromView(), newNumIncidences);
            updateResult(newNumIncidences, false);
        } else if (requestCode == StaticResources.REQUEST_CODE_ALARMS_ADDED && resultCode == Activity.RESULT_OK) {
            int previousNumAlarms, newNumAlarms;
            previousNumAlarms = getNumAlarmsFromView();
            if (data == null) {
                newNumAlarms = previousNumAlarms + 1;
            } else {
                newNumAlarms = data.getIntExtra("EXTRA_KEY_NEW_NUM_ALARMS", 0);
            }
            // Alarms are also stored on the sample, so screens opened later with it see the new
            // count.
            mSample.setNumAlerts(newNumAlarms); //Store new alarm num
            updateAlarmsAndIncidences(newNumAlarms, getNumIncidencesFromView());
            updateResult(newNumAlarms, true);
        }
    }

    /**
     * Packs both counts into the result for the caller; the count not being updated is read back
     * from its badge, and each call replaces the previous result.
     */
    public void updateResult(int newNum, boolean alarms) {
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_NEW_NUM_ALARMS", alarms ? newNum : getNumAlarmsFromView());
        data.putExtra("EXTRA_KEY_NEW_NUM_INCIDENCES", alarms ? getNumIncidencesFromView() : newNum);
        setResult(Activity.RESULT_OK, data);
    }

    private void initLayoutComponents() {

        // Every view used by this screen is bound here, so it must run before any other setup
        // step.
        mImg_exportCurrentState = findViewById(R.id.img_sample_detail_export_current_state);
        mV_exportValidatedDocSeparator = findViewById(R.id.view_sample_detail_export_excel_separator);
        mTv_exportCurrentState = findViewById(R.id.tv_sample_detail_export_current_state);
        mImg_exportValidatedDoc = findViewById(R.id.img_sample_detail_export_validated_doc);
        mFl_exportCurrentStateContainer = findViewById(R.id.fl_sample_detail_header);
        mSrl_refresh = findViewById(R.id.srl_sample_refresh);
        mPb_sampleProgress = findViewById(R.id.pb_sample_detail_progress);
        mTv_appliedUrgent = findViewById(R.id.tv_sample_detail_applied_urgent);
        mImg_sampleStatus = findViewById(R.id.img_sample_detail_image_status);
        mTv_sampleStatus = findViewById(R.id.tv_sample_detail_status);
        mTv_samplePercentageStatus = findViewById(R.id.tv_sample_detail_percentage_status);
        mTv_samplePlace = findViewById(R.id.tv_sample_detail_place);
        mTv_ReceivedDate = findViewById(R.id.tv_sample_detail_received_date);
        mTv_AnalysisEndDate = findViewById(R.id.tv_sample_detail_analysis_end_date);
        mTv_AnalysisEndDateEstimated = findViewById(R.id.tv_sample_detail_analysis_end_estimated);
        mLl_alarmsContainer = findViewById(R.id.ll_sample_detail_alarms);
        mTv_numAlarms = findViewById(R.id.tv_sample_detail_num_alarms);
        mTv_numIncidences = findViewById(R.id.tv_sample_detail_num_incidences);
        mLl_incidencesContainer = findViewById(R.id.ll_sample_detail_incidences);
        mV_AlarmsIncidenceSeparator = findViewById(R.id.sample_detail_second_separator);
        mPb_parametersLoading = findViewById(R.id.pb_sample_detail_parameters);
        mTl_parametersTable = findViewById(R.id.tl_sample_detail_table);
        mFab_add = findViewById(R.id.fab_sample_detail_add);
        mFab_addIncidence = findViewById(R.id.fab_sample_detail_add_alert);
        mFab_addAlarm = findViewById(R.id.fab_sample_detail_add_alarm);
    }


    /**
     * Binds one inflated table row to one parameter.
     */
    private class SampleParameterHolder {

        private TableRow mTr_itemContainer;
        private TextView mTv_parameterName;
        private TextView mTv_parameterValue;
        private TextView mTv_expectedParamValue;


        public SampleParameterHolder(View mTableRow) {
            this.mTr_itemContainer = (TableRow) mTableRow;
            mTv_parameterName = mTableRow.findViewById(R.id.tv_sample_parameter_item_name);
            mTv_parameterValue = mTableRow.findViewById(R.id.tv_sample_parameter_item_value);
            mTv_expectedParamValue = mTableRow.findViewById(R.id.tv_sample_parameter_item_expected_value);
        }

        public void bindItem(SampleParameter parameter, int position) {

            // Even positions get the shaded background and odd ones white, giving striped rows.
            if (position % 2 == 0) {
                mTr_itemContainer.setBackgroundColor(ContextCompat.getColor(mTr_itemContainer.getContext(), R.color.bg_sample_parameter_color));
            } else {
                mTr_itemContainer.setBackgroundColor(ContextCompat.getColor(mTr_itemContainer.getContext(), R.color.white));
            }

            mTv_parameterName.setText(parameter.getName());
            // A parameter without a formatted entry gets only its name; the value and expected
            // range keep the row layout's defaults.
            if (!StringUtils.isEmpty(parameter.getFormattedEntry())) {
                // The value is shown with its unit, for example 12 and mg become "12 mg".
                String measure = parameter.getFormattedEntry() + " " + parameter.getUnit();
                mTv_parameterValue.setText(measure);
                mTv_expectedParamValue.setVisibility(View.GONE);
                // Out-of-range values turn name and value red and show the range error; values in
                // range use the normal text color and hide it.
                if (!parameter.isInExpectedRange()) {
                    int elemColor = ContextCompat.getColor(mTr_itemContainer.getContext(), R.color.red);
                    mTv_parameterName.setTextColor(elemColor);
                    mTv_parameterValue.setTextColor(elemColor);
                    mTv_expectedParamValue.setText(parameter.getRangeError());
                    mTv_expectedParamValue.setVisibility(View.VISIBLE);
                } else {
                    int elemColor = ContextCompat.getColor(mTr_itemContainer.getContext(), R.color.primary_text_color);
                    mTv_parameterName.setTextColor(elemColor);
                    mTv_parameterValue.setTextColor(elemColor);
                    mTv_expectedParamValue.setVisibility(View.GONE);
                }
            }
        }
    }
}
