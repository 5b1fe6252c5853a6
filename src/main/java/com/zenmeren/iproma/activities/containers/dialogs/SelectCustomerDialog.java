/*
 * Dialog for choosing a customer and entering a note. Tapping the customer field starts the
 * customer search activity for a result from the host activity, and the host then passes the
 * chosen name back through updateCustomerName. Accept hides the keyboard and hands only the note
 * text to the listener without closing the dialog, while Cancel just dismisses it.
 */
package com.zenmeren.iproma.activities.containers.dialogs;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;
import com.zenmeren.iproma.activities.search.activities.SearchCustomerActivity;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.utils.StaticResources;

public class SelectCustomerDialog extends IpromaBaseDialog {

    private EditText mEt_customer;
    private EditText mEt_note;
    private TextView mTv_cancel;
    private TextView mTv_accept;

    /**
     * The search is started from this activity, so its result, tagged with
     * REQUEST_CODE_FIND_CUSTOMER, is delivered to this activity and not to the dialog.
     */
    private Activity mActivityFrom;
    private ISelectCustomerDialog mListener;

    public SelectCustomerDialog(Activity activityFrom, ISelectCustomerDialog listener) {
        super(activityFrom);
        mActivityFrom = activityFrom;
        mListener = listener;
    }

    @Override protected void initComponents() {
        mEt_customer = findViewById(R.id.et_dialog_select_customer_customer);
        mEt_customer.setOnClickListener(view -> mActivityFrom.startActivityForResult(
            SearchCustomerActivity.getStartIntent(mActivityFrom), StaticResources.REQUEST_CODE_FIND_CUSTOMER));

        mEt_note = findViewById(R.id.et_dialog_select_customer_note);
        mTv_cancel = findViewById(R.id.tv_dialog_select_customer_cancel);
        mTv_cancel.setOnClickListener(view -> dismiss());

        mTv_accept = findViewById(R.id.tv_dialog_select_customer_accept);
        // With no listener, Accept does nothing at all: the keyboard stays open and the dialog
        // stays visible.
        mTv_accept.setOnClickListener(view -> {
            if (mListener != null) {
                KeyboardUtils.hideKeyboard(mEt_note);
                mListener.onDialogAcceptPress(mEt_note.getText().toString());
            }
        });
    }

    /**
     * Needs initComponents to have run first, because mEt_customer is set there.
     */
    public void updateCustomerName(String customerName) {
        mEt_customer.setText(customerName);
    }

    @Override protected int getLayoutResource() {
        return R.layout.dialog_select_customer;
    }

    public interface ISelectCustomerDialog {

        void onDialogAcceptPress(String note);
    }
}
