/*
 * Drives a form screen that creates or edits one SampleAlarm for a single sample parameter.
 * onCreate binds the views, then initArgs copies the alarm and optional sample from the intent
 * into the form, then initViewsListeners wires the controls. That order matters because the
 * listeners read mHasAssignedSample, which initArgs sets. While the user edits, the manage*
 * helpers switch rows and labels, and updateSubToolbarStatusText rebuilds a summary sentence from
 * the current widget state. Several decisions read on-screen text, mainly whether
 * mTv_uniqueSampleId or mTv_uniqueOriginId is empty, instead of separate flags. Saving validates
 * the form, writes it into mAlarm and sends a create or update request; onCallObtained handles the
 * reply, and onActivityResult applies the picks made in the search screens.
 */
package com.zenmeren.iproma.activities.alarms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.activities.search.activities.SearchCustomerActivity;
import com.zenmeren.iproma.activities.search.activities.SearchOriginActivity;
import com.zenmeren.iproma.activities.search.activities.SearchParameterUnits;
import com.zenmeren.iproma.activities.search.activities.SearchSamplesActivity;
import com.zenmeren.iproma.custom.I18nEditText;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.ParameterUnit;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.alarms.AlarmResponse;
import com.zenmeren.iproma.webservice.alarms.create.CreateAlarmRequest;
import com.zenmeren.iproma.webservice.alarms.remove.RemoveAlarmEndDate;
import com.zenmeren.iproma.webservice.alarms.update.UpdateAlarmRequest;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.Calendar;

/**
 * Create and edit alarm activity
 */
public class AlarmActivity extends IpromaBaseActivity {

    /**
     * Extra key for the SampleAlarm parcelable. initArgs reads it into mAlarm, and the save path
     * later writes the form values into that same object and sends it.
     */
    public static final String EXTRA_KEY_CONFIGURED_ALARM = "EXTRA_KEY_CONFIGURED_ALARM";

    /**
     * Only the presence of this extra is tested, never its value. getStartIntent adds it only when
     * hideOrigin is true, and initArgs then calls hasSampleAssigned.
     */
    public static final String EXTRA_KEY_HIDE_ORIGIN = "EXTRA_KEY_HIDE_ORIGIN";

    /**
     * Sample the alarm is bound to. It comes from the start intent or the sample search, the
     * sample clear button sets it to null, and both the create and update requests receive it.
     */
    private Sample mAssignedSample;

    /**
     * Alarm edited in place. addOrUpdateAlarm overwrites its type, range, description, customer,
     * origin and end date just before sending.
     */
    private SampleAlarm mAlarm;

    /**
     * The subtitle shows the parameter's unit name, not a range. initArgs sets it and
     * updateUnitValue replaces it when a unit is picked.
     */
    private TextView mTv_titleParamName, mTv_subtitleParamRange;

    private TextView mTv_save; // On toolbar

    private ImageView mImg_close;

    /**
     * Alarm types
     */
    private FrameLayout mFl_alarmTypeNotice, mFl_alarmTypeError; // Selector containers

    /**
     * The checked state of these radio buttons is the alarm type that the summary and the save
     * path read. The frame click listeners set both buttons explicitly so that exactly one stays
     * checked.
     */
    private AppCompatRadioButton mRb_alarmTypeNotice, mRb_alarmTypeError; // Radio buttons

    /**
     * Summary sentence rebuilt by updateSubToolbarStatusText; its background colour follows the
     * alarm type.
     */
    private TextView mTv_alarmDynamicDescription; // Desc

    /**
     * Alarm parameter units control
     */
    private RelativeLayout mRl_allUnits; // Default

    /**
     * Label and chosen name of the unit row. After a unit search the name shows the picked unit,
     * or "---" when none was returned.
     */
    private TextView mTv_allUnitsText, mTv_uniqueUnitName; // TextViews

    /**
     * Taken from the unit search result and true by default. While it is true, saving an error
     * alarm whose parameter has an empty unit is refused.
     */
    private boolean mParameterUnitHasUnit = true;

    /**
     * Min and max parameter control
     */
    private LinearLayout mLl_biggerThan, mLl_lowerThan;

    /**
     * The min controls sit in the lower-than row and the max controls in the bigger-than row, as
     * initComponents binds them.
     */
    private TextView mTv_paramMinRangeText, mTv_paramMinRangeValueUnit, mTv_paramMaxRangeText, mTv_paramMaxRangeValueUnit;

    /**
     * Free-text values. They are parsed with Float.valueOf in checkMinAndMaxRange and with
     * Double.valueOf on save.
     */
    private I18nEditText mEt_paramMinRangeValue, mEt_paramMaxRangeValue;

    /**
     * Params range graphic
     */
    private View mV_graphicRangeContainer;

    /**
     * Range graphic labels: the inner label shows the bare value, and the wrong-range label adds a
     * "<" before the min or a ">" after the max.
     */
    private TextView mTv_graphicMinRangeValue, mTv_graphicMinWrongRangeValue;

    private TextView mTv_graphicMaxRangeValue, mTv_graphicMaxWrongRangeValue;

    /**
     * Alarm origin, sample and customer
     */
    private RelativeLayout mRl_allSamples; // Default by sample

    /**
     * Each arrow doubles as a clear button. manageClearSelectedOption stores a Boolean tag on it:
     * true means it shows the clear icon and resets its row when tapped.
     */
    private ImageView mImg_originNavigateRight, // Reset origin
            mImg_sampleNavigateRight, // Reset sample
            mImg_customerNavigateRight; // Reset customer

    /**
     * Whether mTv_uniqueSampleId is empty is the test used throughout for whether a single sample
     * is assigned.
     */
    private TextView mTv_allSamplesText, mTv_uniqueSampleId, mTv_allCustomerText, mTv_uniqueCustomerName;

    private RelativeLayout mRl_allCustomer;

    private RelativeLayout mRl_allOrigins; // Default origin alarm

    /**
     * An empty mTv_uniqueOriginId means no specific origin is set; the switch logic and the clear
     * buttons both test this.
     */
    private TextView mTv_allOriginsText, mTv_uniqueOriginId; // Origin names

    /**
     * Row holding the until-analysis switch and the date field. It is hidden while a specific
     * origin is selected, and the save check for a date runs only while it is visible.
     */
    private LinearLayout mLl_untilAnalysisEnds;

    /**
     * Checked means the alarm lasts until the analysis ends. Unchecked means mUntilDate is used as
     * the end date.
     */
    private SwitchCompat mSc_untilAnalysisEnd;

    private EditText mEt_untilAnalysisDate;

    private RelativeLayout mRl_descriptionContainer; // Desc text

    private EditText mEt_description;

    /**
     * Chosen end date, null until one is loaded from the alarm or picked. It is sent as the end
     * date only while the switch is off.
     */
    private Calendar mUntilDate;

    /**
     * Selected customer and origins
     */
    private Customer mSelectedCustomer;

    /**
     * Origin returned by the origin search. Its sampling point code becomes the alarm's origin id
     * on save.
     */
    private SampleOrigin mSelectedOrigin; // Selected origin from search

    /**
     * mHasAssignedSample stops the sample search click from being attached, mAlarmHasUnit keeps
     * the unit row hidden, and mAlarmHadEndDate triggers RemoveAlarmEndDate after a successful
     * update that cleared the date.
     */
    private boolean mHasAssignedSample, mAlarmHasUnit = false, mAlarmHadEndDate = false;


    /**
     * Starter activity
     *
     * @param packageContext Show parent package context
     * @param alarm          Already configured alarm
     * @param sample         Sample for the alarm. If is null the alarm will be available for all samples
     * @param hideOrigin     On true will not show origin, customer and description fields
     * @return Activity intent
     */
    public static Intent getStartIntent(Context packageContext, SampleAlarm alarm, Sample sample, boolean hideOrigin) {
        // With hideOrigin true, the sample, origin, customer and description rows are hidden at
        // start-up by hasSampleAssigned.
        Intent i = new Intent(packageContext, AlarmActivity.class);
        i.putExtra(EXTRA_KEY_CONFIGURED_ALARM, alarm);
        // The literal key must match the one read in initArgs and in the sample search result.
        if (sample != null) i.putExtra("EXTRA_KEY_SELECTED_SAMPLE", sample);
        if (hideOrigin) i.putExtra(EXTRA_KEY_HIDE_ORIGIN, true);
        return i;
    }

    /**
     * Starter
     *
     * @param packageContext Show parent package context
     * @param alarm          Already configured alarm
     * @param sample         Sample for the alarm. If is null the alarm will be available for all samples
     * @param hideOrigin     On true will not show origin, customer and description fields
     */
    public static void start(Context packageContext, SampleAlarm alarm, Sample sample, boolean hideOrigin) {
        // Launches without a result code, so the caller never receives the RESULT_OK set by
        // finishWithResultOk.
        Intent starter = getStartIntent(packageContext, alarm, sample, hideOrigin);
        packageContext.startActivity(starter);
    }

    /**
     * Start activity for create or edit an alarm
     *
     * @param packageContext Show parent package context
     * @param alarm          Alarm to create or edit
     * @param sample         Pre-assigned sample. Receive null for no sample assign to alarm
     * @return Activity intent
     */
    public static Intent getStartIntent(Context packageContext, SampleAlarm alarm, Sample sample) {
        // Same as the four-argument overload with hideOrigin false: the hide-origin extra is never
        // added.
        Intent i = new Intent(packageContext, AlarmActivity.class);
        i.putExtra(EXTRA_KEY_CONFIGURED_ALARM, alarm);
        if (sample != null) i.putExtra("EXTRA_KEY_SELECTED_SAMPLE", sample);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Views must be bound before initArgs writes into them, and initArgs must run before
        // initViewsListeners, which reads mHasAssignedSample. Because of this order, the
        // setChecked calls made while loading do not reach the switch listener.
        initComponents();
        initArgs();
        initViewsListeners();
    }

    private void initArgs() {
        // Without this extra mAlarm stays null and the whole loading block below is skipped.
        if (getIntent().hasExtra(EXTRA_KEY_CONFIGURED_ALARM))
            mAlarm = getIntent().getParcelableExtra(EXTRA_KEY_CONFIGURED_ALARM);
        if (getIntent().hasExtra("EXTRA_KEY_SELECTED_SAMPLE")) {
            mAssignedSample = getIntent().getParcelableExtra("EXTRA_KEY_SELECTED_SAMPLE");
            if (mAssignedSample != null) {
                // Passing false marks a single sample. That also resets the origin, hides the
                // origin, customer and description rows and sets mHasAssignedSample, so the sample
                // row never becomes clickable.
                manageAlarmSample(mAssignedSample.getIdNumber(), false);
                mAlarm.setAlarmTitle(mAssignedSample.getIdNumberFull());
            }
        }

        if (mAlarm != null && mAlarm.getParameterToCheck() != null) {
            mTv_titleParamName.setText(mAlarm.getParameterToCheck().getName());
            // An empty unit leaves the unit row visible so a unit can be picked; a non-empty unit
            // hides it.
            String unitName = mAlarm.getParameterToCheck().getUnit();
            mTv_subtitleParamRange.setText(unitName);

            if (!StringUtils.isEmpty(mAlarm.getParameterToCheck().getUnit())) {
                mRl_allUnits.setVisibility(View.GONE);
                mAlarmHasUnit = true;
            }

            // Any type other than ALARM_TYPE_NOTICE is loaded as an error alarm.
            if (mAlarm.getAlarmType() == SampleAlarm.ALARM_TYPE_NOTICE) {
                mRb_alarmTypeNotice.setChecked(true);
                // manageAlarmType changes rows only when the lower-than row is not already in the
                // target state, so the layout's initial visibility decides whether anything
                // changes here.
                manageAlarmType(true);
            } else {
                mRb_alarmTypeError.setChecked(true);
                manageAlarmType(false);
            }

            // Fills the empty min and max fields from the parameter's stored range. A stored
            // DEFAULT_VALUE leaves the field empty.
            manageParamValues(mAlarm.getParameterToCheck(), mAlarm.getParameterToCheck().isForAnyValue());
            manageParamValuesGraphic(mAlarm.getParameterToCheck());
            // With no assigned sample, an alarm opened for editing keeps its sample scope: the
            // sample arrow is hidden and mHasAssignedSample is set, so initViewsListeners never
            // attaches the sample search click. A new alarm can still be bound to a sample.
            if (mAssignedSample == null) {
                if (mAlarm.hasId()) {
                    mImg_sampleNavigateRight.setVisibility(View.GONE);
                    mHasAssignedSample = true;
                }
                if (!StringUtils.isEmpty(mAlarm.getDescription()))
                    mEt_description.setText(mAlarm.getDescription());
            }

            // Prefers the sampling point name, then the origin id as text, then an empty string.
            // Example: no name and origin id 42 gives "42"; no name and id 0 gives "".
            String mSampligPointS = StringUtils.isEmpty(mAlarm.getSamplingPointName()) ? mAlarm.getOriginId() > 0 ? String.valueOf(mAlarm.getOriginId()) : "" : mAlarm.getSamplingPointName();
            String mCustomerName = !StringUtils.isEmpty(mAlarm.getCustomerName()) ? mAlarm.getCustomerName() : mAlarm.getCustomerId() > 0 ? String.valueOf(mAlarm.getCustomerId()) : "";
            // Rebuilding the customer lets the origin search skip the customer step and keeps this
            // customer id when saving.
            if (mAlarm.getCustomerId() > 0)
                mSelectedCustomer = new Customer(mAlarm.getCustomerId(), mAlarm.getCustomerName());
            // A specific origin also hides the until-analysis row inside manageAlarmOrigin.
            manageAlarmOrigin(mSampligPointS, mAlarm.isForAllOrigins());
            manageAlarmCustomer(mCustomerName, mCustomerName.length() == 0);
            // Must follow manageAlarmSample, because it reads mTv_uniqueSampleId to choose the
            // switch state.
            manageAlarmUntilDate(mAlarm);
            updateSubToolbarStatusText();
        }

        // Check hidden option
        if (getIntent().hasExtra(EXTRA_KEY_HIDE_ORIGIN)) hasSampleAssigned();

    }

    /**
     * Sets the flag and hides the sample arrow plus the origin, description and customer rows.
     * When this runs from initArgs, initViewsListeners later skips the sample search listener.
     */
    private void hasSampleAssigned() {
        mHasAssignedSample = true;
        mImg_sampleNavigateRight.setVisibility(View.GONE);
        mRl_allOrigins.setVisibility(View.GONE);
        mRl_descriptionContainer.setVisibility(View.GONE);
        mRl_allCustomer.setVisibility(View.GONE);
    }

    /**
     * The switch is turned on here when the alarm has no end date but a sample id is shown; every
     * other case goes to the end date branch with the switch off.
     */
    private void manageAlarmUntilDate(SampleAlarm alarm) {
        // Reads the sample id TextView, so a sample assigned earlier in initArgs decides the
        // branch taken here.
        if (!alarm.hasEndDate() && !StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString())) {
            // Sample assigned: until analysis ends
            mSc_untilAnalysisEnd.setChecked(true);
            // The dimmed colour matches the state in which the date field ignores taps, because
            // its click listener returns while the switch is checked.
            mEt_untilAnalysisDate.setTextColor(ContextCompat.getColor(this, R.color.primary_black_text_color_alpha_70));
            mEt_untilAnalysisDate.setText(I18nUtils.getTranslatedResource(R.string.TR_ESTABLECE_LA_FECHA));
        } else {
            // Is 'until other date'
            if (alarm.getEndDate() != null) {
                // A new Calendar holds the stored end date; the date picker then opens on it and
                // edits this same instance.
                mUntilDate = Calendar.getInstance();
                mUntilDate.setTime(alarm.getEndDate());
                mEt_untilAnalysisDate.setText(alarm.getEndDateString());
                // Remembers that the loaded alarm had an end date, so clearing it on save sends a
                // separate removal request.
                mAlarmHadEndDate = true;
            } else {
                mEt_untilAnalysisDate.setText(I18nUtils.getTranslatedResource(R.string.TR_ESTABLECE_LA_FECHA));
            }
            mSc_untilAnalysisEnd.setChecked(false);
        }
    }

    private void manageAlarmOrigin(String originName, boolean isAlarmForAllOrigins) {
        if (isAlarmForAllOrigins) {
            mTv_allOriginsText.setText(I18nUtils.getTranslatedResource(R.string.TR_CUALQUIER_ORIGEN));
            mTv_uniqueOriginId.setText("");
            // The text is cleared as well as hidden, because other code tests whether this text is
            // empty to decide that no origin is set.
            mTv_uniqueOriginId.setVisibility(View.GONE);
        } else {
            mTv_allOriginsText.setText(I18nUtils.getTranslatedResource(R.string.TR_ORIGEN));
            mTv_uniqueOriginId.setText(originName);
            mTv_uniqueOriginId.setVisibility(View.VISIBLE);
            // Picking a specific origin hides the until-analysis row. The all-origins branch does
            // not show it again; the origin clear button and the sample paths do that themselves.
            mLl_untilAnalysisEnds.setVisibility(View.GONE);
        }
        manageClearSelectedOption(mImg_originNavigateRight, isAlarmForAllOrigins);
    }

    private void manageAlarmSample(String sampleId, boolean isAlarmForAllSamples) {
        if (isAlarmForAllSamples) {
            mTv_allSamplesText.setText(I18nUtils.getTranslatedResource(R.string.TR_TODAS_LAS_MUESTRAS));
            // An empty sample id text is how every other method recognises that no sample is
            // selected.
            mTv_uniqueSampleId.setText("");
            mTv_uniqueSampleId.setVisibility(View.GONE);
        } else {
            mTv_allSamplesText.setText(I18nUtils.getTranslatedResource(R.string.TR_MUESTRA));
            mTv_uniqueSampleId.setText(sampleId);
            mTv_uniqueSampleId.setVisibility(View.VISIBLE);
            // Choosing a sample resets the origin to all origins and, through hasSampleAssigned,
            // hides the origin, customer and description rows.
            manageAlarmOrigin("", true);
            if (mLl_untilAnalysisEnds.getVisibility() == View.GONE)
                mLl_untilAnalysisEnds.setVisibility(View.VISIBLE);
            hasSampleAssigned();
        }
        manageClearSelectedOption(mImg_sampleNavigateRight, isAlarmForAllSamples);
        // The switch is checked in both branches. Once listeners are attached, its listener forces
        // it back off when neither a sample nor an origin is shown, for example after the sample
        // is cleared with no origin set.
        mSc_untilAnalysisEnd.setChecked(true);
    }

    private void manageAlarmCustomer(String customerName, boolean isAlarmForAllCustomers) {
        if (isAlarmForAllCustomers) {
            mTv_allCustomerText.setText(I18nUtils.getTranslatedResource(R.string.TR_CUALQUIER_CLIENTE));
            mTv_uniqueCustomerName.setText("");
            mTv_uniqueCustomerName.setVisibility(View.GONE);
        } else {
            mTv_allCustomerText.setText(I18nUtils.getTranslatedResource(R.string.TR_CLIENTE));
            mTv_uniqueCustomerName.setText(customerName);
            mTv_uniqueCustomerName.setVisibility(View.VISIBLE);
        }
        manageClearSelectedOption(mImg_customerNavigateRight, isAlarmForAllCustomers);
    }

    /**
     * Shows the navigation arrow when the default option applies, or a clear button that
     * resets the selected sample, origin or customer
     *
     * @param imgViewNavigateRight ImageView field
     * @param isSelectedByDefault  Is selected by default
     */
    private void manageClearSelectedOption(ImageView imgViewNavigateRight, boolean isSelectedByDefault) {
        // A null tag, as on the first call, counts as clear mode, so the arrow icon is set. A
        // false tag skips the redraw, but the summary below still refreshes.
        if (isSelectedByDefault) {
            if (imgViewNavigateRight.getTag() == null || ((Boolean) imgViewNavigateRight.getTag())) {
                imgViewNavigateRight.setTag(false);
                imgViewNavigateRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_navigate_right));
                imgViewNavigateRight.setColorFilter(ContextCompat.getColor(this, R.color.black_00000));
                imgViewNavigateRight.setOnClickListener(null);
            }
        } else {

            imgViewNavigateRight.setTag(true);
            imgViewNavigateRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_clear));
            imgViewNavigateRight.setColorFilter(ContextCompat.getColor(this, R.color.black_00000));
            // One listener serves three arrows, so it branches on the view id to decide which
            // selection to reset.
            imgViewNavigateRight.setOnClickListener(view -> {

                if (imgViewNavigateRight.getId() == R.id.img_alarm_sample_navigate_right) {
                    mAssignedSample = null;
                    manageAlarmSample("", true);
                    // Shows again the rows that hasSampleAssigned hid when the sample was set.
                    if (mRl_allOrigins.getVisibility() == View.GONE)
                        mRl_allOrigins.setVisibility(View.VISIBLE);
                    if (mRl_allCustomer.getVisibility() == View.GONE)
                        mRl_allCustomer.setVisibility(View.VISIBLE);
                    if (mRl_descriptionContainer.getVisibility() == View.GONE)
                        mRl_descriptionContainer.setVisibility(View.VISIBLE);
                } else if (imgViewNavigateRight.getId() == R.id.img_alarm_origin_navigate_right) {
                    mSelectedOrigin = null;
                    manageAlarmOrigin("", true);
                    // Shows again the until-analysis row that a specific origin had hidden.
                    mLl_untilAnalysisEnds.setVisibility(View.VISIBLE);
                } else if (imgViewNavigateRight.getId() == R.id.img_alarm_customer_navigate_right) {
                    mSelectedCustomer = null;
                    manageAlarmCustomer("", true);
                }

                // Mirrors the switch listener: with neither a sample nor an origin shown, "until
                // analysis ends" cannot stay on.
                if (StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString()) &&
                        StringUtils.isEmpty(mTv_uniqueOriginId.getText().toString()))
                    mSc_untilAnalysisEnd.setChecked(false);

            });
        }
        // Runs on every call, including those that change nothing, so the summary always reflects
        // the newest selection.
        updateSubToolbarStatusText();
    }

    private void manageParamValuesGraphic(SampleParameter parameterToCheck) {
        if (!parameterToCheck.hasRangeValuesSet() || parameterToCheck.isForAnyValue()) {
            mV_graphicRangeContainer.setVisibility(View.GONE);
        } else {
            // The outer labels use the parameter's string getters, while the inner labels use
            // String.valueOf of the double, so a min of 5 shows as "5.0".
            mTv_graphicMinWrongRangeValue.setText(parameterToCheck.getMinExpectedRangeValueString());
            mTv_graphicMinRangeValue.setText(String.valueOf(parameterToCheck.getMinExpectedRangeValue()));

            mTv_graphicMaxWrongRangeValue.setText(parameterToCheck.getMaxExpectedRangeValueString());
            mTv_graphicMaxRangeValue.setText(String.valueOf(parameterToCheck.getMaxExpectedRangeValue()));

            if (mAlarm.getAlarmType() == SampleAlarm.ALARM_TYPE_ERROR)
                mV_graphicRangeContainer.setVisibility(View.VISIBLE);

        }
    }

    private void manageAlarmType(boolean isForNoticeType) {
        if (isForNoticeType) {
            // Uses the lower-than row's visibility as the current mode. Selecting notice twice
            // does nothing the second time, and the same holds for error.
            if (mLl_lowerThan.getVisibility() == View.VISIBLE) {
                mLl_lowerThan.setVisibility(View.GONE);
                mLl_biggerThan.setVisibility(View.GONE);
                mV_graphicRangeContainer.setVisibility(View.GONE);
                if (mRl_allUnits.getVisibility() == View.VISIBLE) mRl_allUnits.setVisibility(View.GONE);
            }
        } else {
            if (mLl_lowerThan.getVisibility() == View.GONE) {
                mLl_lowerThan.setVisibility(View.VISIBLE);
                mLl_biggerThan.setVisibility(View.VISIBLE);
                // A parameter that already had a unit keeps the unit row hidden in error mode.
                if (!mAlarmHasUnit)
                    mRl_allUnits.setVisibility(View.VISIBLE);
                // Redraws the graphic from the typed values rather than from the parameter's
                // stored range.
                checkParamValuesGraphic();
            }
        }
    }

    /**
     * Uses the typed text, not the parameter. Example: min "2" and max "8" give labels "<2", "2",
     * "8" and "8>"; if either field is empty the graphic is hidden.
     */
    private void checkParamValuesGraphic() {
        String minParamValue = mEt_paramMinRangeValue.getText().toString();
        String maxParamValue = mEt_paramMaxRangeValue.getText().toString();
        if (!StringUtils.isEmpty(minParamValue) && !StringUtils.isEmpty(maxParamValue)) {
            mTv_graphicMinWrongRangeValue.setText("<" + minParamValue);
            mTv_graphicMinRangeValue.setText(minParamValue);

            mTv_graphicMaxWrongRangeValue.setText(maxParamValue + ">");
            mTv_graphicMaxRangeValue.setText(maxParamValue);

            mV_graphicRangeContainer.setVisibility(View.VISIBLE);
        } else {
            if (mV_graphicRangeContainer.getVisibility() == View.VISIBLE)
                mV_graphicRangeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both rows to enabled and the default colour, then fills only the empty fields. Text
     * the user already typed is never overwritten.
     */
    private void manageParamValues(SampleParameter parameter, boolean isForAnyValue) {
        int defaultColor = ContextCompat.getColor(this, R.color.primary_black_text_color);
        mTv_paramMinRangeText.setTextColor(defaultColor);
        mEt_paramMinRangeValue.setEnabled(true);
        mEt_paramMinRangeValue.setTextColor(defaultColor);
        mTv_paramMinRangeValueUnit.setTextColor(defaultColor);

        mTv_paramMaxRangeText.setTextColor(defaultColor);
        mEt_paramMaxRangeValue.setEnabled(true);
        mEt_paramMaxRangeValue.setTextColor(defaultColor);
        mTv_paramMaxRangeValueUnit.setTextColor(defaultColor);

        String minValue = mEt_paramMinRangeValue.getText().toString();
        // Example: an empty field with a stored min of 3.5 becomes "3.5". A stored DEFAULT_VALUE
        // keeps the field empty, meaning no bound.
        minValue = StringUtils.isEmpty(minValue) ? (parameter.getMinExpectedRangeValue() != SampleParameter.DEFAULT_VALUE) ? String.valueOf(parameter.getMinExpectedRangeValue()) : minValue : minValue;

        String maxValue = mEt_paramMaxRangeValue.getText().toString();
        maxValue = StringUtils.isEmpty(maxValue) ? (parameter.getMaxExpectedRangeValue() != SampleParameter.DEFAULT_VALUE) ? String.valueOf(parameter.getMaxExpectedRangeValue()) : maxValue : maxValue;

        mEt_paramMaxRangeValue.setText(maxValue);
        mEt_paramMinRangeValue.setText(minValue);

        // Without a parameter unit, the unit labels keep whatever text they had until a unit is
        // picked.
        if (!StringUtils.isEmpty(parameter.getUnit())) {
            mTv_paramMinRangeValueUnit.setText(parameter.getUnit());
            mTv_paramMaxRangeValueUnit.setText(parameter.getUnit());
        }
    }

    /**
     * Writes the picked unit name into the unit row, the subtitle and both range rows, so the
     * summary built from the max unit label uses it.
     */
    private void updateUnitValue(final ParameterUnit selectedUnit) {
        mTv_uniqueUnitName.setText(selectedUnit.getUnitName());
        mTv_uniqueUnitName.setVisibility(View.VISIBLE);
        mTv_subtitleParamRange.setText(selectedUnit.getUnitName());
        mTv_paramMinRangeValueUnit.setText(selectedUnit.getUnitName());
        mTv_paramMaxRangeValueUnit.setText(selectedUnit.getUnitName());
        mTv_allUnitsText.setText(I18nUtils.getTranslatedResource(R.string.TR_UNIDAD));
    }

    /**
     * Builds one sentence from four parts: the verb chosen by the alarm type, the sample part, the
     * trigger condition and the validity. It reads only widget state and mUntilDate.
     */
    private void updateSubToolbarStatusText() {
        String validityDatesText;
        // Validity has three cases: switch off with a date shows the formatted date; switch off
        // without a date shows the TR_ESTABLECE_LA_FECHA text; switch on shows the
        // TR_FINALIZAR_ANALISIS text.
        if (mUntilDate != null && !mSc_untilAnalysisEnd.isChecked())
            validityDatesText = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_ALERTA_VIGENTE_HASTA_PLACEHOLDER), SampleAlarm.mDateFormat.format(mUntilDate.getTime()));
        else {
            if (!mSc_untilAnalysisEnd.isChecked())
                validityDatesText = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_ALERTA_VIGENTE_HASTA_PLACEHOLDER), I18nUtils.getTranslatedResource(R.string.TR_ESTABLECE_LA_FECHA));
            else
                validityDatesText = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_ALERTA_VIGENTE_HASTA_PLACEHOLDER), I18nUtils.getTranslatedResource(R.string.TR_FINALIZAR_ANALISIS));
        }

        // Defaults to the TR_CADA_MUESTRA text; when a sample id is shown, that id fills
        // TR_LA_MUESTRA_PLACEHOLDER instead.
        String sampleAssigned = I18nUtils.getTranslatedResource(R.string.TR_CADA_MUESTRA);
        if (!StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString())) {
            sampleAssigned = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResource(R.string.TR_LA_MUESTRA_PLACEHOLDER), mTv_uniqueSampleId.getText().toString());
        }

        String alarmCondition;
        // Notice alarms, and error alarms with both fields empty, use the
        // TR_DISPONGAMOS_DEL_RESULTADO condition.
        if (mRb_alarmTypeNotice.isChecked() || (StringUtils.isEmpty(mEt_paramMinRangeValue.getText().toString()) && StringUtils.isEmpty(mEt_paramMaxRangeValue.getText().toString()))) {
            alarmCondition = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_CUANDO_PLACEHOLDER), I18nUtils.getTranslatedResource(R.string.TR_DISPONGAMOS_DEL_RESULTADO));
        } else {
            String minMaxValue;
            // Both bounds use the interval text with the max unit label. A single bound has its
            // unit glued on with no space, so "5" and "mg" give "5mg".
            if (!StringUtils.isEmpty(mEt_paramMinRangeValue.getText().toString()) && !StringUtils.isEmpty(mEt_paramMaxRangeValue.getText().toString())) {
                minMaxValue = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_EL_RESULTADO_ESTE_FUERA_DEL_INTERVALO_PLACEHOLDER),
                        mEt_paramMinRangeValue.getText().toString(),
                        mEt_paramMaxRangeValue.getText().toString(),
                        mTv_paramMaxRangeValueUnit.getText().toString());
            } else if (!StringUtils.isEmpty(mEt_paramMinRangeValue.getText().toString())) {
                minMaxValue = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_EL_RESULTADO_SEA_MENOR_A_PLACEHOLDER),
                        mEt_paramMinRangeValue.getText().toString() + mTv_paramMinRangeValueUnit.getText().toString());
            } else {
                minMaxValue = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_EL_RESULTADO_SEA_MAYOR_A_PLACEHOLDER),
                        mEt_paramMaxRangeValue.getText().toString() + mTv_paramMaxRangeValueUnit.getText().toString());
            }
            alarmCondition = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_CUANDO_PLACEHOLDER), minMaxValue);
        }

        // The format string takes four arguments in this order: verb, sample, condition, validity.
        String completeDescription = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_LE_PLACEHOLDER_PARA_PLACEHOLDER),
                I18nUtils.getTranslatedResource(mRb_alarmTypeNotice.isChecked() ? R.string.TR_AVISAMOS : R.string.TR_NOTIFICAREMOS),
                sampleAssigned,
                alarmCondition,
                validityDatesText);
        mTv_alarmDynamicDescription.setText(completeDescription);

        // The background colour signals the type: the validated colour for notice, the alarm
        // colour for error.
        if (mRb_alarmTypeNotice.isChecked()) {
            mTv_alarmDynamicDescription.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_sample_status_validated));
        } else {
            mTv_alarmDynamicDescription.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_sample_status_alarm));
        }
    }

    private void initViewsListeners() {

        // Checks run in order and the first failure stops the save: missing end date, then missing
        // bounds, then missing unit.
        mTv_save.setOnClickListener(view -> {
            // Check until date picker
            if (mLl_untilAnalysisEnds.getVisibility() == View.VISIBLE && !mSc_untilAnalysisEnd.isChecked() && mUntilDate == null) {
                Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_ESPECIFICA_LA_FICHA_FIN), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mRb_alarmTypeError.isChecked() && StringUtils.isEmpty(mEt_paramMinRangeValue.getText().toString()) &&
                    StringUtils.isEmpty(mEt_paramMaxRangeValue.getText().toString())) {
                Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_INDICA_AL_MENOS_UN_MAX_O_MIN), Toast.LENGTH_SHORT).show();
                mEt_paramMaxRangeValue.requestFocus();
                return;
            }
            // With the default true flag, an error alarm on a parameter without a unit needs a
            // unit picked, unless the unit search reported that the parameter has no unit.
            if (mRb_alarmTypeError.isChecked() && mParameterUnitHasUnit && StringUtils.isEmpty(mAlarm.getParameterToCheck().getUnit())) {
                Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_UNIDAD_OBLIGATORIA), Toast.LENGTH_SHORT).show();
                return;
            }
            // Send create alarm request after fill all alarm data
            addOrUpdateAlarm();
        });

        // Closes without setting a result.
        mImg_close.setOnClickListener(view -> finish());

        // Rules: with no sample and no origin the switch is forced off; with a sample it cannot be
        // turned off; with only an origin the user's choice stands. The switch is disabled while
        // these corrections run.
        mSc_untilAnalysisEnd.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            mSc_untilAnalysisEnd.setEnabled(false);
            if (StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString()) && StringUtils.isEmpty(mTv_uniqueOriginId.getText().toString())) {
                mSc_untilAnalysisEnd.setChecked(false);
                isCheck = false;
            } else {
                if (!StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString()) && !isCheck) {
                    mSc_untilAnalysisEnd.setChecked(true);
                    isCheck = true;
                } else {
                    mSc_untilAnalysisEnd.setChecked(isCheck);
                    // Turning the switch on replaces the date text with the TR_SELECCIONAR_FECHA
                    // text.
                    if (isCheck) mEt_untilAnalysisDate.setText(I18nUtils.getTranslatedResource(R.string.TR_SELECCIONAR_FECHA));
                }
            }
            mSc_untilAnalysisEnd.setEnabled(true);
            // The date field gets the normal colour only when the switch is off and no sample is
            // set; otherwise it is dimmed.
            if (!isCheck && (StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString()))) {
                mEt_untilAnalysisDate.setTextColor(ContextCompat.getColor(AlarmActivity.this, R.color.primary_text_color));
            } else {
                mEt_untilAnalysisDate.setTextColor(ContextCompat.getColor(AlarmActivity.this, R.color.primary_black_text_color_alpha_70));
            }
            updateSubToolbarStatusText();

        });

        // Both the radio state and the summary are set here, because the type is changed by
        // tapping the frame, not only the radio button.
        mFl_alarmTypeNotice.setOnClickListener(view -> {
            manageAlarmType(true);
            mRb_alarmTypeNotice.setChecked(true);
            mRb_alarmTypeError.setChecked(false);
            updateSubToolbarStatusText();
        });

        mFl_alarmTypeError.setOnClickListener(view -> {
            manageAlarmType(false);
            mRb_alarmTypeError.setChecked(true);
            mRb_alarmTypeNotice.setChecked(false);
            updateSubToolbarStatusText();
        });

        // Opens the unit search for the current parameter; the result returns under
        // REQUEST_CODE_FIND_PARAMETER_UNIT.
        mRl_allUnits.setOnClickListener(view -> startActivityForResult(SearchParameterUnits.getStarterIntent(this, mAlarm.getParameterToCheck()), StaticResources.REQUEST_CODE_FIND_PARAMETER_UNIT));

        // Attached only once, at start-up. When initArgs marked a sample as assigned, the sample
        // row stays without a click action for the life of the screen.
        if (!mHasAssignedSample)
            mRl_allSamples.setOnClickListener(view -> startActivityForResult(SearchSamplesActivity.getStarterIntent(this), StaticResources.REQUEST_CODE_FIND_SAMPLE));

        // The picked customer returns under REQUEST_CODE_FIND_CUSTOMER.
        mRl_allCustomer.setOnClickListener(view -> startActivityForResult(SearchCustomerActivity.getStartIntent(this), StaticResources.REQUEST_CODE_FIND_CUSTOMER));

        mRl_allOrigins.setOnClickListener(view -> {
            // Origins are searched by customer, so ask for one first if none is selected
            if (mSelectedCustomer == null)
                startActivityForResult(SearchCustomerActivity.getStartIntent(this), StaticResources.REQUEST_CODE_FIND_CUSTOMER_BEFORE_ORIGIN);
            else
                startActivityForResult(SearchOriginActivity.getStartIntent(this, mSelectedCustomer), StaticResources.REQUEST_CODE_FIND_ORIGIN);
        });

        // Opens a date picker unless the row is visible and "until analysis ends" is on.
        mEt_untilAnalysisDate.setOnClickListener(view -> {

            if (mLl_untilAnalysisEnds.getVisibility() == View.VISIBLE && mSc_untilAnalysisEnd.isChecked()) return;

            // Reuses mUntilDate so the picker opens on the previous choice. Calendar.MONTH and the
            // picker month are both zero-based, so no offset is needed.
            final Calendar mDateCalendar = mUntilDate != null ? mUntilDate : Calendar.getInstance();
            int year = mDateCalendar.get(Calendar.YEAR);
            int month = mDateCalendar.get(Calendar.MONTH);
            int day = mDateCalendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePicker = new DatePickerDialog(AlarmActivity.this, R.style.DialogTheme, (view1, year1, monthOfYear, dayOfMonth) -> {
                // A new Calendar is stored only when a date is confirmed; cancelling the first
                // pick leaves mUntilDate null.
                mUntilDate = mDateCalendar;
                mUntilDate.set(Calendar.YEAR, year1);
                mUntilDate.set(Calendar.MONTH, monthOfYear);
                mUntilDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Shows the date formatted with SampleAlarm.mDateFormat and capitalised, the same
                // format the summary uses.
                mEt_untilAnalysisDate.setText(StringUtils.capitalize(SampleAlarm.mDateFormat.format(mUntilDate.getTime())));
                updateSubToolbarStatusText();
            }, year, month, day);
            datePicker.show();
        });

        // Validates when focus leaves the field. On failure the graphic and summary are not
        // refreshed; the error dialog clears this field instead.
        mEt_paramMinRangeValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                boolean isMinValueOk = checkMinAndMaxRange((EditText) v);
                if (isMinValueOk) {
                    checkParamValuesGraphic();
                    updateSubToolbarStatusText();
                }
            }
        });

        // Back clears focus, which fires the focus listener above and so runs the same validation.
        mEt_paramMinRangeValue.setOnBackPressedListener(() -> {
            if (mEt_paramMinRangeValue.hasFocus()) {
                mEt_paramMinRangeValue.clearFocus();
            }

        });

        // Same validation as for the min field, run when the max field loses focus.
        mEt_paramMaxRangeValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                boolean isMaxValueOk = checkMinAndMaxRange((EditText) v);
                if (isMaxValueOk) {
                    checkParamValuesGraphic();
                    updateSubToolbarStatusText();
                }
            }
        });

        mEt_paramMaxRangeValue.setOnBackPressedListener(() -> {
            if (mEt_paramMaxRangeValue.hasFocus()) {
                mEt_paramMaxRangeValue.clearFocus();
            }
        });

    }

    /**
     * Add or update the alarm
     */
    private void addOrUpdateAlarm() {

        // Set alarm type
        mAlarm.setAlarmType(mRb_alarmTypeError.isChecked() ? SampleAlarm.ALARM_TYPE_ERROR : SampleAlarm.ALARM_TYPE_NOTICE);

        // Check expected ranges. Only for error
        if (!mRb_alarmTypeNotice.isChecked()) {
            // Values are parsed with Double.valueOf, which throws NumberFormatException for text
            // that is not a number.
            String minimumValue = mEt_paramMinRangeValue.getText().toString();
            String maximumValue = mEt_paramMaxRangeValue.getText().toString();

            if (!StringUtils.isEmpty(minimumValue)) {
                mAlarm.getParameterToCheck().setMinExpectedRangeValue(Double.valueOf(minimumValue));
            } else {
                // Clearing a field that held a stored value resets it to DEFAULT_VALUE and flags
                // the deletion. Example: a min of 2.0 cleared gives DEFAULT_VALUE with
                // minValueDeleted true; a field that was already default is left untouched.
                if (mAlarm.getParameterToCheck().getMinExpectedRangeValue() != SampleParameter.DEFAULT_VALUE) {
                    mAlarm.getParameterToCheck().setMinExpectedRangeValue(SampleParameter.DEFAULT_VALUE);
                    mAlarm.getParameterToCheck().setMinValueDeleted(true);
                }
            }

            if (!StringUtils.isEmpty(maximumValue)) {
                mAlarm.getParameterToCheck().setMaxExpectedRangeValue(Double.valueOf(maximumValue));
            } else {
                // Same rule for the max bound, flagged with setMaxValueDeleted.
                if (mAlarm.getParameterToCheck().getMaxExpectedRangeValue() != SampleParameter.DEFAULT_VALUE) {
                    mAlarm.getParameterToCheck().setMaxExpectedRangeValue(SampleParameter.DEFAULT_VALUE);
                    mAlarm.getParameterToCheck().setMaxValueDeleted(true);
                }
            }
        }

        // Set optional sample description
        if (StringUtils.isEmpty(mTv_uniqueSampleId.getText().toString())) mAlarm.setDescription(mEt_description.getText().toString());
        else mAlarm.setDescription("");

        // Default all customer or set current customer
        if (mSelectedCustomer != null) mAlarm.setCustomerId(mSelectedCustomer.getCustomerId());

        // Default all origin or changed by user
        if (mSelectedOrigin != null) mAlarm.setOriginId(mSelectedOrigin.getSamplingPointCode());

        // If no is checked and some end date is set
        if (!mSc_untilAnalysisEnd.isChecked() && mUntilDate != null)
            mAlarm.setEndDate(mUntilDate.getTime());
        else mAlarm.setEndDate(null);

        // Check if alarm already has identifier for create or update it
        if (!mAlarm.hasId()) createNewAlarm();
        else
            requestWebservice(new UpdateAlarmRequest(mAlarm, mAssignedSample), this, I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_ALARMA));
    }

    /**
     * Create new alarm
     */
    private void createNewAlarm() {
        // New alarms are always sent as active.
        mAlarm.setActive(true);
        requestWebservice(new CreateAlarmRequest(mAlarm, mAssignedSample), this, I18nUtils.getTranslatedResource(R.string.TR_CREANDO_NUEVA_ALARMA));
    }

    @Override
    public void onCallObtained(String requestTag, BaseResponse response) {
        // The progress dialog is hidden first, whatever the outcome.
        hideProgressDialog();
        if (response.isSuccess()) {
            // Only the ALARM_CREATE and ALARM_UPDATE tags are handled. A successful response with
            // any other tag, such as the end date removal, does nothing.
            if (requestTag.equals("ALARM_CREATE")) {
                // Alarm successfully created
                TrackerManager.getInstance().trackEvent("CREATE_EDIT_ALERT", "CREATE_ALARM", String.valueOf(((AlarmResponse) response).getNotificationId()));
                // Inform user that alarm is created
                DialogUtils.showDialogWithOneButton(this,
                        I18nUtils.getTranslatedResource(R.string.TR_ALARMA_CREADA_CORRECTAMENTE),
                        (di, i) -> finishWithResultOk());
            } else if (requestTag.equals("ALARM_UPDATE")) {
                // Alarm successfully updated
                // Remove end date on edit
                if (mAlarmHadEndDate && !mAlarm.hasEndDate()) requestWebservice(new RemoveAlarmEndDate(mAlarm.getAlarmId()), this);
                // The end date removal above is sent only if the alarm was loaded with a date that
                // this save cleared. The success dialog does not wait for its reply.
                TrackerManager.getInstance().trackEvent("CREATE_EDIT_ALERT", "EDIT_ALARM", String.valueOf(mAlarm.getAlarmId()));
                // Inform user that alarm is updated
                DialogUtils.showDialogWithOneButton(this,
                        I18nUtils.getTranslatedResource(R.string.TR_ALARMA_ACTUALIZADA_CORRECTAMENTE),
                        (di, i) -> finishWithResultOk());
            }
        } else {
            // On server error, show webservice error
            DialogUtils.showDialog(this, response.getErrorMessage());
        }
    }

    /**
     * RESULT_OK reaches only callers that launched with getStartIntent and startActivityForResult.
     */
    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Check that the min value is lower than the max value. On failure shows an error dialog
     * that clears the given edit text
     */
    private boolean checkMinAndMaxRange(final EditText editText) {

        // Checks only when both fields hold text. Equal values also fail: min 5 and max 5 show the
        // error, and the field that lost focus is cleared and focused again.
        if (!StringUtils.isEmpty(mEt_paramMinRangeValue.getText().toString()) && !StringUtils.isEmpty(mEt_paramMaxRangeValue.getText().toString())) {
            if (Float.valueOf(mEt_paramMinRangeValue.getText().toString()) >= Float.valueOf(mEt_paramMaxRangeValue.getText().toString())) {
                // Min value is not lower than max, show error dialog and clear the edited value
                DialogUtils.showDialogWithOneButton(this,
                        I18nUtils.getTranslatedResource(R.string.TR_EL_MENOR_VALOR_NO_PUEDE_SER_MAYOR_QUE_EL_MAYOR), (dialog, which) -> {
                    editText.setText("");
                    editText.requestFocus();
                    dialog.dismiss();
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Every branch requires RESULT_OK; cancelled searches leave the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticResources.REQUEST_CODE_FIND_SAMPLE && resultCode == RESULT_OK) {
            // A picked sample resets the origin and customer to "any", hides their rows, and shows
            // the sample arrow again as a clear button.
            mAssignedSample = data.getParcelableExtra("EXTRA_KEY_SELECTED_SAMPLE");
            if (mAssignedSample != null) {
                runOnUiThread(() -> {
                    manageAlarmSample(mAssignedSample.getIdNumber(), false);
                    if (mImg_sampleNavigateRight.getVisibility() == View.GONE)
                        mImg_sampleNavigateRight.setVisibility(View.VISIBLE);
                    manageAlarmOrigin("", true);
                    if (mLl_untilAnalysisEnds.getVisibility() == View.GONE)
                        mLl_untilAnalysisEnds.setVisibility(View.VISIBLE);
                    mRl_allOrigins.setVisibility(View.GONE);
                    manageAlarmCustomer("", true);
                    mRl_allCustomer.setVisibility(View.GONE);
                    updateSubToolbarStatusText();
                });
            }
        }

        if (requestCode == StaticResources.REQUEST_CODE_FIND_ORIGIN && resultCode == RESULT_OK) {
            // The origin is stored even when its name is empty, but the form is updated only when
            // the name is non-empty.
            mSelectedOrigin = data.getParcelableExtra("EXTRA_KEY_SELECTED_ORIGIN");
            String selectedOriginName = mSelectedOrigin.getSamplePointName();
            if (!StringUtils.isEmpty(selectedOriginName)) {
                runOnUiThread(() -> {
                    manageAlarmOrigin(mSelectedOrigin.getSamplePointName(), false);
                    // Hiding the until-analysis row also removes the date requirement on save.
                    mLl_untilAnalysisEnds.setVisibility(View.GONE);
                    updateSubToolbarStatusText();
                });
            }

        }

        if (requestCode == StaticResources.REQUEST_CODE_FIND_PARAMETER_UNIT && resultCode == RESULT_OK) {
            // The has-unit flag feeds the unit check in the save listener. A picked unit is also
            // stored on the parameter, so that check then passes.
            mParameterUnitHasUnit = data.getBooleanExtra("EXTRA_KEY_PARAMETER_HAS_UNIT", true);
            ParameterUnit selectedUnit = data.getParcelableExtra("EXTRA_KEY_SELECTED_PARAMETER_UNIT");
            if (selectedUnit != null) {
                mAlarm.getParameterToCheck().setUnit(selectedUnit);
                runOnUiThread(() -> updateUnitValue(selectedUnit));
            } else {
                runOnUiThread(() -> {
                    // A search with no unit shows "---" and leaves the parameter unit unchanged.
                    mTv_uniqueUnitName.setText("---");
                    mTv_uniqueUnitName.setVisibility(View.VISIBLE);
                    mTv_allUnitsText.setText(I18nUtils.getTranslatedResource(R.string.TR_UNIDAD));
                });
            }
        }

        if (requestCode == StaticResources.REQUEST_CODE_FIND_CUSTOMER && resultCode == RESULT_OK) {
            mSelectedCustomer = data.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
            // Only the customer row is updated; a previously chosen origin is kept.
            if (mSelectedCustomer != null) runOnUiThread(() -> manageAlarmCustomer(mSelectedCustomer.getCustomerName(), false));
        }

        // Second step of the origin flow: the customer picked here immediately opens the origin
        // search for it, and that result returns under REQUEST_CODE_FIND_ORIGIN.
        if (requestCode == StaticResources.REQUEST_CODE_FIND_CUSTOMER_BEFORE_ORIGIN && resultCode == RESULT_OK) {
             mSelectedCustomer = data.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
             if (mSelectedCustomer != null) {
                 manageAlarmCustomer(mSelectedCustomer.getCustomerName(), false);
                 startActivityForResult(SearchOriginActivity.getStartIntent(this, mSelectedCustomer), StaticResources.REQUEST_CODE_FIND_ORIGIN);
             }
        }
    }

    /**
     * Must run before anything else touches the fields. Min fields bind to the lower-than ids and
     * max fields to the bigger-than ids.
     */
    private void initComponents() {
        mImg_close = findViewById(R.id.img_no_toolbar_close);
        mTv_save = findViewById(R.id.tv_no_toolbar_save);
        mTv_titleParamName = findViewById(R.id.tv_no_toolbar_title);
        mTv_subtitleParamRange = findViewById(R.id.tv_no_toolbar_subTitle);

        mTv_alarmDynamicDescription = findViewById(R.id.tv_alarm_sub_toolbar_text);
        mFl_alarmTypeNotice = findViewById(R.id.fl_alarm_type_notice);
        mRb_alarmTypeNotice = findViewById(R.id.rb_alarm_type_notice);
        mFl_alarmTypeError = findViewById(R.id.fl_alarm_type_error);
        mRb_alarmTypeError = findViewById(R.id.rb_alarm_type_error);

        mRl_allUnits = findViewById(R.id.rl_alarm_select_unit);
        mTv_allUnitsText = findViewById(R.id.tv_alarm_select_unit_text);
        mTv_uniqueUnitName = findViewById(R.id.tv_alarm_select_unit_selected);
        mLl_biggerThan = findViewById(R.id.ll_alarm_bigger_than);
        mLl_lowerThan = findViewById(R.id.ll_alarm_lower_than);
        mTv_paramMinRangeText = findViewById(R.id.tv_alarm_lower_than);
        mEt_paramMinRangeValue = findViewById(R.id.et_alarm_lower_than_value);
        mTv_paramMinRangeValueUnit = findViewById(R.id.tv_alarm_lower_than_unit);
        mTv_paramMaxRangeText = findViewById(R.id.tv_alarm_bigger_than);
        mEt_paramMaxRangeValue = findViewById(R.id.et_alarm_bigger_than_value);
        mTv_paramMaxRangeValueUnit = findViewById(R.id.tv_alarm_bigger_than_unit);

        mV_graphicRangeContainer = findViewById(R.id.view_alarm_parameter_range);
        // The range labels are looked up inside the graphic container view, not the whole layout.
        mTv_graphicMinWrongRangeValue = mV_graphicRangeContainer.findViewById(R.id.tv_wrong_min_alarm_parameter);
        mTv_graphicMinRangeValue = mV_graphicRangeContainer.findViewById(R.id.tv_min_alarm_parameter);
        mTv_graphicMaxWrongRangeValue = mV_graphicRangeContainer.findViewById(R.id.tv_wrong_max_alarm_parameter);
        mTv_graphicMaxRangeValue = mV_graphicRangeContainer.findViewById(R.id.tv_max_alarm_parameter);

        mRl_allSamples = findViewById(R.id.rl_alarm_all_samples);
        mImg_sampleNavigateRight = findViewById(R.id.img_alarm_sample_navigate_right);
        mTv_allSamplesText = findViewById(R.id.tv_alarm_sample_text);
        mTv_uniqueSampleId = findViewById(R.id.tv_alarm_selected_sample_id);

        mRl_allCustomer = findViewById(R.id.rl_alarm_all_customers);
        mImg_customerNavigateRight = findViewById(R.id.img_alarm_customer_navigate_right);
        mTv_allCustomerText = findViewById(R.id.tv_alarm_customer_text);
        mTv_uniqueCustomerName = findViewById(R.id.tv_alarm_selected_customer_id);

        mRl_allOrigins = findViewById(R.id.rl_alarm_all_origins);
        mTv_allOriginsText = findViewById(R.id.tv_alarm_origin_text);
        mTv_uniqueOriginId = findViewById(R.id.tv_alarm_selected_origin_id);
        mImg_originNavigateRight = findViewById(R.id.img_alarm_origin_navigate_right);

        mLl_untilAnalysisEnds = findViewById(R.id.ll_alarm_until_analysis_ends);
        mSc_untilAnalysisEnd = findViewById(R.id.sc_alarm_until_analysis_ends);
        mEt_untilAnalysisDate = findViewById(R.id.et_alarm_until_date);

        mRl_descriptionContainer = findViewById(R.id.rl_alarm_description_container);
        // The description field binds to et_alarm_denominacion; its text is sent only when no
        // sample is shown.
        mEt_description = findViewById(R.id.et_alarm_denominacion);
    }

}
