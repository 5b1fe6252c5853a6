/*
 * Asks for an email to recover a password and passes a valid one to the caller's listener. The
 * listener also receives the dialog and decides when to close it.
 */
package com.zenmeren.iproma.activities.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;

public class RecoverPasswordDialog extends IpromaBaseDialog {

    /**
     * Given by the creator and called only for an email that passes isEmailValid.
     */
    private final IRecoverPassword mListener;

    private EditText mEt_email;

    private TextView mTv_recover, mTv_badEmail;

    public RecoverPasswordDialog(Context context, IRecoverPassword listener) {
        super(context);
        this.mListener = listener;
    }


    @Override
    protected void initComponents() {
        mEt_email = findViewById(R.id.et_dialog_recover_password_email);
        mTv_badEmail = findViewById(R.id.tv_dialog_recover_pass_wrong_email);

        mTv_recover = findViewById(R.id.tv_dialog_recover_password);
        mTv_recover.setOnClickListener(v -> {
            // When the email is invalid, the error label is shown; a valid email hides it again.
            if (!StringUtils.isEmailValid(mEt_email.getText().toString())) {
                //incorrect email
                mTv_badEmail.setVisibility(View.VISIBLE);
            } else {
                mTv_badEmail.setVisibility(View.GONE);
                // Passing the dialog lets the listener dismiss it; nothing in this dialog
                // dismisses it.
                mListener.onEmailSet(mEt_email.getText().toString(), RecoverPasswordDialog.this);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_recover_password;
    }

    /**
     * Called with the valid email and the dialog that the implementer should dismiss.
     */
    public interface IRecoverPassword {
        void onEmailSet(String recoverEmail, Dialog dialogToDismiss);
    }

}
