/*
 * Alert dialog that shows one pre-registered sample by reusing the list adapter's item holder on a
 * custom root view. initCustomConfig must run first because the holder is built on mRootView. The
 * add action dismisses the dialog and then runs the optional onAdded callback.
 */
package com.zenmeren.iproma.activities.sample.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.pre_registered.PreRegisteredSamplesAdapter;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

/**
 * Dialog para mostrar los datos de una muestra determinada
 */
public class PreRegisteredSampleDataDialog extends AlertDialog
{
    private RelativeLayout mRootView;

    public PreRegisteredSampleDataDialog(Context context, InsertSampleRequest request, String qr, Runnable onAdded)
    {
        super(context);
        initCustomConfig();
        // Para evitar inútiles duplicidades reutilizamos el itemHolder del PreRegisteredSamplesAdapter
        PreRegisteredSamplesAdapter.LastRegisteredSamplesItemHolder itemHolder = new PreRegisteredSamplesAdapter.LastRegisteredSamplesItemHolder(mRootView);
        // Lets text wrap across lines here, unlike in the list rows.
        itemHolder.setTextViewsMultiline();
        itemHolder.bindItem(request, qr, () -> {
            dismiss();
            if (onAdded != null) onAdded.run();
        });
    }

    private void initCustomConfig()
    {
        mRootView = new RelativeLayout(getContext());
        // The root is as tall as the whole screen and centres the inflated card. With the
        // transparent window background, only the card shows, centred vertically.
        mRootView.setMinimumHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        mRootView.addView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_pre_registered_sample_data, mRootView, false));
        mRootView.setGravity(Gravity.CENTER);
        setView(mRootView, 0, 0, 0, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
