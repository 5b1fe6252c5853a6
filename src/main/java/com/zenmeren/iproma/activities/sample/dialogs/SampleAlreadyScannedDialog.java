/*
 * Dialog that asks what to do with a code that already has a saved draft. Each button runs its
 * optional action and then dismisses the dialog. The show override widens the window to the full
 * screen width.
 */
package com.zenmeren.iproma.activities.sample.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;

import java.util.Optional;

public class SampleAlreadyScannedDialog extends IpromaBaseDialog {

    private final Runnable mOnAcceptPressed;
    private final Runnable mOnCancelPressed;

    /**
     * The cancel action comes before the accept action in the parameter order.
     */
    public SampleAlreadyScannedDialog(Context context, Runnable onCancelPressed, Runnable onAcceptPressed) {
        super(context);
        mOnAcceptPressed = onAcceptPressed;
        mOnCancelPressed = onCancelPressed;
    }

    @Override
    protected void initComponents() {
        // The views are wired in initComponents, so the button actions are read when a button is
        // clicked, after the constructor has stored them.
        findViewById(R.id.button_accept).setOnClickListener(dismissClickListener(this::onButtonAcceptedClicked));
        findViewById(R.id.button_cancel).setOnClickListener(dismissClickListener(this::onButtonCancelClicked));
    }

    private void onButtonAcceptedClicked()
    {
        // A null action is skipped, and the dialog still closes.
        Optional.ofNullable(mOnAcceptPressed).ifPresent(Runnable::run);
    }

    private void onButtonCancelClicked()
    {
        Optional.ofNullable(mOnCancelPressed).ifPresent(Runnable::run);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_sample_already_sacnned;
    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private View.OnClickListener dismissClickListener(Runnable action)
    {
        return view -> {
            // The action runs before dismiss, so it runs while the dialog is still showing.
            action.run();
            dismiss();
        };
    }


}
