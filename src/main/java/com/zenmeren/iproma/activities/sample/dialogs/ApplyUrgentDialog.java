/*
 * Dialog that collects a deadline date and a reason for marking something urgent, then passes both
 * to an IApplyUrgent listener. Clicking the date field opens a date picker seeded from the last
 * choice or today. Apply checks the date first and the reason second, shows only the first missing
 * field's error, and leaves dismissing to the listener.
 */
package com.zenmeren.iproma.activities.sample.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;
import com.zenmeren.iproma.utils.StaticResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialogo para aplicar el urgente
 */

public class ApplyUrgentDialog extends IpromaBaseDialog
{
    private EditText mEt_limitDate;
    private TextView mTv_dateEmpty;
    private EditText mEt_reasonWhy;
    private TextView mTv_reasonEmpty;
    private TextView mTv_apply;
    private TextView mTv_cancel;

    /**
     * Formats the chosen date as day/month/year with zero padding, using the app locale.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy", StaticResources.APP_LOCALE);

    private Calendar mSelectedDate;

    private IApplyUrgent mListener;

    public ApplyUrgentDialog(Context context, IApplyUrgent callback)
    {
        super(context);
        mListener = callback;
        // The fields are used right after super(context), so the base constructor must already
        // have run initComponents.
        mEt_limitDate.setOnClickListener((view) ->
        {
            mTv_dateEmpty.setVisibility(View.GONE);

            final Calendar date = mSelectedDate != null ? mSelectedDate : Calendar.getInstance();
            int year = date.get(Calendar.YEAR);
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.DialogTheme,
                    (datePicker, chosenYear, chosenMonth, chosenDay) -> {
                        // Keeps the same Calendar instance. Calendar months count from 0, so a
                        // chosenMonth of 2 is stored as March and shows as "03".
                        mSelectedDate = date;
                        mSelectedDate.set(Calendar.YEAR, chosenYear);
                        mSelectedDate.set(Calendar.MONTH, chosenMonth);
                        mSelectedDate.set(Calendar.DAY_OF_MONTH, chosenDay);
                        mEt_limitDate.setText(dateFormatter.format(mSelectedDate.getTime()));
                    }, year, month, day);
            dialog.show();
        });

        // The reason error hides when the field is tapped, not while typing.
        mEt_reasonWhy.setOnClickListener((view) -> mTv_reasonEmpty.setVisibility(View.GONE));
        mTv_cancel.setOnClickListener((view) -> dismiss());
        mTv_apply.setOnClickListener((view) ->
        {
            if (mSelectedDate == null)
            {
                mTv_dateEmpty.setVisibility(View.VISIBLE);
                return;
            }
            if (StringUtils.isEmpty(mEt_reasonWhy.getText().toString()))
            {
                mTv_reasonEmpty.setVisibility(View.VISIBLE);
                return;
            }
            if (mListener != null)
            {
                // The dialog is passed so the listener can dismiss it; the dialog does not dismiss
                // itself on apply.
                mListener.onApplyClicked(mSelectedDate.getTime(), mEt_reasonWhy.getText().toString(), ApplyUrgentDialog.this);
            }
        });
    }

    @Override
    protected void initComponents()
    {
        mEt_limitDate = findViewById(R.id.et_dialog_apply_urgent_date);
        mTv_dateEmpty = findViewById(R.id.tv_dialog_apply_urgent_date_empty);

        mEt_reasonWhy = findViewById(R.id.et_dialog_apply_urgent_reason);
        mTv_reasonEmpty = findViewById(R.id.tv_dialog_apply_urgent_reason_empty);

        mTv_apply = findViewById(R.id.tv_dialog_apply_urgent_apply);
        mTv_cancel = findViewById(R.id.tv_dialog_apply_urgent_cancel);
    }

    @Override
    protected int getLayoutResource()
    {
        return(R.layout.dialog_apply_urgent);
    }

    public interface IApplyUrgent
    {
        void onApplyClicked(Date selectedDate, String reasonWhy, Dialog dialog);
    }
}
