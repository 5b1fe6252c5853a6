/*
 * Parameter picker with several entry modes. The starter intents can carry a sample, a hide-origin
 * flag, a prebuilt filter, a multiple-selection preset or an alarm-creation flag. manageArguments
 * turns these into fields and may switch the adapter to multiple selection. Multiple selection
 * returns the chosen array through a bottom button. In sample or alarm mode, a single tap opens
 * AlarmActivity for a new SampleAlarm. When AlarmActivity returns, onActivityResult closes this
 * screen. retrieveItems picks a paginated or full parameter request depending on the hide-origin
 * flag.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.alarms.AlarmActivity;
import com.zenmeren.iproma.activities.search.bases.SearchBaseActivity;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.parameters.AllParametersRequest;
import com.zenmeren.iproma.webservice.parameters.PaginatedParameterRequest;

/**
 * DESCRIPTION: Activity to search a parameter
 */

public class SearchParametersActivity extends SearchBaseActivity {

    /*
      CONSTANTS
     */
    private final static String EXTRA_KEY_PARAMETERS = "EXTRA_KEY_PARAMETERS";
    private final static String EXTRA_KEY_PARAMS_FILTER = "EXTRA_KEY_PARAMS_FILTER";
    private final static String EXTRA_KEY_FOR_ALARM_CREATION = "EXTRA_KEY_FOR_ALARM_CREATION";
    private final static String EXTRA_KEY_WAITING_FOR_RESULT = "EXTRA_KEY_WAITING_FOR_RESULT";

    /*
      INSTANCE VARIABLES
     */
    private WSFilter mWSFilter;
    /**
     * True when the hide-origin extra is present. It selects PaginatedParameterRequest and is
     * forwarded to AlarmActivity.
     */
    private boolean mStartedFromSampleDetail = false;
    private Sample mAssignedSample;
    /**
     * Boxed and only assigned in manageArguments; onItemSelected unboxes it, so a tap before
     * manageArguments would throw.
     */
    private Boolean mForAlarmCreation;


    public static Intent getStartIntent(Context context, Sample sample, boolean hideOrigin, WSFilter wsFilter) {
        Intent toReturn = new Intent(context, SearchParametersActivity.class);
        if (sample != null)
            toReturn.putExtra("EXTRA_KEY_SELECTED_SAMPLE", sample);
        if (hideOrigin)
            toReturn.putExtra("EXTRA_KEY_HIDE_ORIGIN", true);
        // The filter extra is always written, even when null, so manageArguments then finds the
        // key and reads a null filter.
        toReturn.putExtra(EXTRA_KEY_PARAMS_FILTER, wsFilter);
        return toReturn;
    }

    public static void start(Context context, Sample sample, boolean hideOrigin, WSFilter wsFilter) {
        context.startActivity(getStartIntent(context, sample, hideOrigin, wsFilter));
    }

    public static Intent getIntentForAlarmCreation(Context context) {
        Intent toReturn = new Intent(context, SearchParametersActivity.class);
        toReturn.putExtra(EXTRA_KEY_FOR_ALARM_CREATION, true);
        return toReturn;
    }

    /**
     * With no extras, sample and alarm mode are both off, so onItemSelected ignores taps.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchParametersActivity.class));
    }

    /**
     * Creates an initial state for a multiple selection.
     * It expects that the Activity will return results.
     */
    public static Intent getStartIntent(Context context, SampleParameter[] parameters, boolean waitingForResult) {
        Intent toReturn = new Intent(context, SearchParametersActivity.class);
        if (parameters != null) {
            toReturn.putExtra(EXTRA_KEY_PARAMETERS, parameters);
        }
        if (waitingForResult) {
            toReturn.putExtra(EXTRA_KEY_WAITING_FOR_RESULT, true);
        }
        return toReturn;
    }

    @Override
    protected void manageArguments(Intent startIntent) {
        //check for sample
        if (startIntent.hasExtra("EXTRA_KEY_SELECTED_SAMPLE"))
            mAssignedSample = getIntent().getParcelableExtra("EXTRA_KEY_SELECTED_SAMPLE");
        //check if the activity was started from SampleDetail
        if (startIntent.hasExtra("EXTRA_KEY_HIDE_ORIGIN"))
            mStartedFromSampleDetail = true;
        //check for filter
        if (startIntent.hasExtra(EXTRA_KEY_PARAMS_FILTER))
            mWSFilter = getIntent().getParcelableExtra(EXTRA_KEY_PARAMS_FILTER);

        //check if the activity is waiting to return the selected items
        if (startIntent.hasExtra(EXTRA_KEY_WAITING_FOR_RESULT)) {
            // The preset array itself is applied to the adapter later, after each response, in
            // updateSelectedItemsDelayed.
            enableMultipleSelection();
        }

        //for alarm creation check
        mForAlarmCreation = getIntent().getBooleanExtra(EXTRA_KEY_FOR_ALARM_CREATION, false);
    }


    /**
     * Enables multiple selection. Now a bottom button will be visible to finish the selection
     * process and return the results.
     */
    private void enableMultipleSelection() {
        getAdapter().setMultipleSelectionMode(true);
        // The button returns the adapter's current selection and closes the screen; single taps do
        // not return anything in this mode.
        getBottomTextOption().setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY", mAdapter.getSelectedItems());
            setResult(RESULT_OK, data);
            finish();
        });
        getBottomTextOption().setVisibility(View.VISIBLE);
    }


    @Override
    public void onCallObtained(String tag, BaseResponse response) {
        super.onCallObtained(tag, response);
        // Reapplied after every response so that items arriving on later pages are also marked as
        // preselected.
        updateSelectedItemsDelayed();
    }

    /**
     * Marks as selected in the adapter the parameters passed in the start intent.
     */
    private void updateSelectedItemsDelayed() {
        if (getIntent().hasExtra(EXTRA_KEY_PARAMETERS)) {

            Parcelable[] parcelables = getIntent().getParcelableArrayExtra(EXTRA_KEY_PARAMETERS);
            // The parcelable array is copied element by element with a cast, so every element must
            // be a SampleParameter.
            SampleParameter[] selectedParameters = new SampleParameter[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                selectedParameters[i] = (SampleParameter) parcelables[i];
            }
            getAdapter().setSelectedItemsById(selectedParameters);
        }

    }

    @Override
    public void onItemSelected(ISearchableItem item) {
        // Example: opened from sample detail with a sample, the tap opens AlarmActivity with that
        // sample and the hide-origin flag. In alarm-creation mode without a sample, the sample
        // passed is null.
        if (null != mAssignedSample || mForAlarmCreation) {
            //The next step is creating a new alarm, so we pass it an instance of the selected SampleParameter
            SampleAlarm alarm = new SampleAlarm();
            alarm.setParameterToCheck((SampleParameter) item);
            startActivityForResult(AlarmActivity.getStartIntent(this, alarm, mAssignedSample, mStartedFromSampleDetail), StaticResources.REQUEST_CODE_UPDATE_ALARMS);
        }
    }

    @Override
    protected void retrieveItems(int page) {
        //Initialize if needed
        if (mWSFilter == null)
            mWSFilter = new WSFilter("component", "asc");
        if(mStartedFromSampleDetail) {
            requestWebservice(new PaginatedParameterRequest(mWSFilter, page), this);
        } else {
            requestWebservice(new AllParametersRequest(mWSFilter, page), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the alarm screen is passed back as RESULT_OK. Any returning child,
        // whatever its request or result code, still closes this screen.
        if (requestCode == StaticResources.REQUEST_CODE_UPDATE_ALARMS && resultCode == RESULT_OK) {
            setResult(RESULT_OK); // propagate the result to the calling Activity
        }
        finish();
    }

    @Override
    protected void onSearchSubmit(String query) {
        // A filter passed in the intent is cleared here, so a search drops its original
        // constraints and keeps only the component match.
        if (null != mWSFilter)
            mWSFilter.clearFilters();
        else
            mWSFilter = new WSFilter("and");
        mWSFilter.addFilter(new Filter("component", query, "contains"));
    }

    /*------------------------------------------ ABSTRACT METHODS -------------------------------------------*/
    @Override
    protected String getToolbarHintText() {
        return I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_PARAMETRO);
    }

    @Override
    protected void manageSubToolbarText(FrameLayout frameLayout, TextView textView) {
        // The prompt bar is shown in every mode.
        textView.setText(I18nUtils.getTranslatedResource(R.string.TR_SELECCIONE_EL_PARAMETRO));
        frameLayout.setVisibility(View.VISIBLE);
    }
}
