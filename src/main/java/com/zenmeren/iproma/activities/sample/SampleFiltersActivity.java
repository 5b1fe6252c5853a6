package com.zenmeren.iproma.activities.sample;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.search.activities.SearchCustomerActivity;
import com.zenmeren.iproma.activities.search.activities.SearchOriginActivity;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.JsonResources;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Edits the filter of the sample results: customer, origin, description text and sampled-date
 * range. Accept answers RESULT_OK with the filter and the picked customer and origin; back leaves
 * the caller's filter as it was.
 */
public class SampleFiltersActivity extends ToolbarBaseActivity {

    //region Global Properties

    private static final String EXTRA_KEY_FILTER_SAMPLES_OPTIONS = "EXTRA_KEY_FILTER_SAMPLES_OPTIONS";

    private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy", StaticResources.APP_LOCALE);

    private WSFilter mFilter;
    private Customer mSelectedCustomer;
    private SampleOrigin mSelectedOrigin;
    private Calendar mStartDate;
    private Calendar mEndDate;

    private TextView mTv_customer;
    private TextView mTv_origin;
    private EditText mEt_description;
    private TextView mTv_startDate;
    private TextView mTv_endDate;

    //endregion

    /**
     * The answer comes back to the fragment's onActivityResult with request code 100. A null
     * filter, as before the first search, is replaced by a new one sorted like the default list.
     */
    public static void start(Fragment caller, WSFilter currentFilter, Customer lastCustomer, SampleOrigin lastOrigin) {
        Intent intent = new Intent(caller.getContext(), SampleFiltersActivity.class);
        intent.putExtra(EXTRA_KEY_FILTER_SAMPLES_OPTIONS, currentFilter);
        intent.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", lastCustomer);
        intent.putExtra("EXTRA_KEY_SELECTED_ORIGIN", lastOrigin);
        caller.startActivityForResult(intent, StaticResources.REQUEST_CODE_FILTER_SAMPLES);
    }

    //region Lifecycle

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sample_filters;
    }

    @Override
    protected void initGraphicalElements() {
        setUpButton(true);
        setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_FILTRAR_RESULTADOS));

        mTv_customer = findViewById(R.id.tv_sample_filters_customer);
        mTv_origin = findViewById(R.id.tv_sample_filters_origin);
        mEt_description = findViewById(R.id.et_sample_filters_description);
        mTv_startDate = findViewById(R.id.tv_sample_filters_start_date);
        mTv_endDate = findViewById(R.id.tv_sample_filters_end_date);

        initArgs();

        // Request codes: 102 origin, 103 customer, 115 customer before origin.
        mTv_customer.setOnClickListener(v -> startActivityForResult(SearchCustomerActivity.getStartIntent(this), StaticResources.REQUEST_CODE_FIND_CUSTOMER));
        mTv_origin.setOnClickListener(v -> {
            // Origins are searched by customer, so ask for one first if none is selected
            if (mSelectedCustomer == null)
                startActivityForResult(SearchCustomerActivity.getStartForSearchOrigin(this), StaticResources.REQUEST_CODE_FIND_CUSTOMER_BEFORE_ORIGIN);
            else
                startActivityForResult(SearchOriginActivity.getStartIntent(this, mSelectedCustomer), StaticResources.REQUEST_CODE_FIND_ORIGIN);
        });
        mTv_startDate.setOnClickListener(v -> showDatePicker(true));
        mTv_endDate.setOnClickListener(v -> showDatePicker(false));
        findViewById(R.id.tv_sample_filters_accept).setOnClickListener(v -> acceptFilter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == StaticResources.REQUEST_CODE_FIND_CUSTOMER || requestCode == StaticResources.REQUEST_CODE_FIND_CUSTOMER_BEFORE_ORIGIN) {
            mSelectedCustomer = data.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
            // An origin belongs to one customer, so a new customer drops the picked origin.
            mSelectedOrigin = null;
            updateCustomerAndOrigin();
            if (requestCode == StaticResources.REQUEST_CODE_FIND_CUSTOMER_BEFORE_ORIGIN && mSelectedCustomer != null) {
                startActivityForResult(SearchOriginActivity.getStartIntent(this, mSelectedCustomer), StaticResources.REQUEST_CODE_FIND_ORIGIN);
            }
        } else if (requestCode == StaticResources.REQUEST_CODE_FIND_ORIGIN) {
            mSelectedOrigin = data.getParcelableExtra("EXTRA_KEY_SELECTED_ORIGIN");
            updateCustomerAndOrigin();
        }
    }

    //endregion

    //region Methods

    /**
     * Shows the incoming choice: customer and origin from their extras, description and dates
     * read back from the filter's own conditions.
     */
    private void initArgs() {
        Intent args = getIntent();
        mFilter = args.getParcelableExtra(EXTRA_KEY_FILTER_SAMPLES_OPTIONS);
        if (mFilter == null) {
            mFilter = new WSFilter("and", "sampledDate", "desc");
            mFilter.addSecondSortOrder("desc", "sampleNumberFull");
        }
        mSelectedCustomer = args.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
        mSelectedOrigin = args.getParcelableExtra("EXTRA_KEY_SELECTED_ORIGIN");

        for (Filter filter : mFilter.getFilters()) {
            if ("description".equals(filter.getFieldName())) {
                mEt_description.setText(filter.getValue());
            } else if ("sampledDate".equals(filter.getFieldName())) {
                Calendar date = Calendar.getInstance();
                try {
                    date.setTime(JsonResources.getWSDateFormat().parse(filter.getValue()));
                } catch (ParseException e) {
                    continue;
                }
                if ("gt".equals(filter.getOperatorType())) mStartDate = date;
                else {
                    // The end bound is the midnight after the picked end day.
                    date.add(Calendar.DAY_OF_MONTH, -1);
                    mEndDate = date;
                }
            }
        }
        updateCustomerAndOrigin();
        updateDates();
    }

    private void updateCustomerAndOrigin() {
        mTv_customer.setText(mSelectedCustomer != null ? mSelectedCustomer.getCustomerName() : I18nUtils.getTranslatedResource(R.string.TR_CUALQUIER_CLIENTE));
        mTv_origin.setText(mSelectedOrigin != null ? mSelectedOrigin.getSamplePointName() : I18nUtils.getTranslatedResource(R.string.TR_CUALQUIER_ORIGEN));
    }

    private void updateDates() {
        mTv_startDate.setText(mStartDate != null ? mDateFormatter.format(mStartDate.getTime()) : I18nUtils.getTranslatedResource(R.string.TR_SELECCIONAR_FECHA));
        mTv_endDate.setText(mEndDate != null ? mDateFormatter.format(mEndDate.getTime()) : I18nUtils.getTranslatedResource(R.string.TR_SELECCIONAR_FECHA));
    }

    /**
     * The picker opens on the current bound, or on today when it is not set.
     */
    private void showDatePicker(boolean isStartDate) {
        final Calendar calendarSelected = Calendar.getInstance();
        Calendar current = isStartDate ? mStartDate : mEndDate;
        if (current != null) calendarSelected.setTime(current.getTime());
        DatePickerDialog datePicker = new DatePickerDialog(this, R.style.DialogTheme, (view, year, monthOfYear, dayOfMonth) -> {
            calendarSelected.set(year, monthOfYear, dayOfMonth);
            if (isStartDate) mStartDate = calendarSelected;
            else mEndDate = calendarSelected;
            updateDates();
        }, calendarSelected.get(Calendar.YEAR), calendarSelected.get(Calendar.MONTH), calendarSelected.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * Rebuilds the conditions of the filter, keeping its logic and sort order. The dates are sent
     * as midnight with gt and lt, like the default list filter: gt the start day's midnight and lt
     * the midnight after the end day, so both picked days are included.
     */
    private void acceptFilter() {
        mFilter.clearFilters();
        if (mSelectedCustomer != null) {
            mFilter.addFilter(new EqualsFilter("customerId", mSelectedCustomer.getCustomerId()));
        }
        if (mSelectedOrigin != null) {
            mFilter.addFilter(new EqualsFilter("samplingPointCode", mSelectedOrigin.getSamplingPointCode()));
        }
        String description = mEt_description.getText().toString().trim();
        if (!StringUtils.isEmpty(description)) {
            mFilter.addFilter(new Filter("description", description, "contains"));
        }
        if (mStartDate != null) {
            mFilter.addFilter(new Filter("sampledDate", JsonResources.getWSDateFormat().format(mStartDate.getTime()), "gt"));
        }
        if (mEndDate != null) {
            mEndDate.add(Calendar.DAY_OF_MONTH, 1);
            mFilter.addFilter(new Filter("sampledDate", JsonResources.getWSDateFormat().format(mEndDate.getTime()), "lt"));
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_FILTER_SAMPLES_OPTIONS, mFilter);
        data.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", mSelectedCustomer);
        data.putExtra("EXTRA_KEY_SELECTED_ORIGIN", mSelectedOrigin);
        setResult(RESULT_OK, data);
        finish();
    }

    //endregion
}
