/*
 * Dialog that lets the user pick Spanish or English. Tapping either row stores that language as
 * the application's current one, ticks its check box, clears the other box and closes the dialog.
 * On opening, it ticks the box for the language already set. Callers chain
 * setOnDismissListenerBuilder to react once the dialog closes.
 */
package com.zenmeren.iproma.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;

import java.util.Locale;

public class ChangeLanguageDialog extends IpromaBaseDialog
{

    private LinearLayout mLL_languageEs;
    private LinearLayout mLL_languageEn;
    private AppCompatCheckBox mCbox_languageEs;
    private AppCompatCheckBox mCbox_languageEn;

    public ChangeLanguageDialog(Context context)
    {
        super(context);

        // These listeners need the row and check box fields to be set already. initComponents is
        // the only place that assigns them, so it must have run inside super(context) before this
        // point; otherwise these calls would hit null fields.
        mLL_languageEs.setOnClickListener(view -> {
            IpromaApplication.getCurrent().setCurrentLanguage(IpromaApplication.LANG_ES.getLanguage());
            mCbox_languageEs.setChecked(true);
            mCbox_languageEn.setChecked(false);
            dismiss();
        });

        mLL_languageEn.setOnClickListener(v -> {
            IpromaApplication.getCurrent().setCurrentLanguage(IpromaApplication.LANG_EN.getLanguage());
            mCbox_languageEn.setChecked(true);
            mCbox_languageEs.setChecked(false);
            dismiss();
        });
        String currentLang = IpromaApplication.getCurrent().getLanguage();
        Locale currentLocale = new Locale(currentLang);
        // Any stored language other than Spanish ticks the English box, so a stored "fr" opens
        // with English checked.
        if(currentLocale.getLanguage().equals(IpromaApplication.LANG_ES.getLanguage()))
        {
            mCbox_languageEs.setChecked(true);
        } else
        {
            mCbox_languageEn.setChecked(true);
        }
        setCancelable(true);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.dialog_change_language;
    }

    @Override
    protected void initComponents()
    {
        mLL_languageEs = findViewById(R.id.ll_change_language_es);
        mCbox_languageEs = findViewById(R.id.cbox_change_language_es);
        mLL_languageEn = findViewById(R.id.ll_change_language_en);
        mCbox_languageEn = findViewById(R.id.cbox_change_language_en);
    }

    /**
     * Returns this so the listener can be chained between the constructor and show().
     */
    public ChangeLanguageDialog setOnDismissListenerBuilder(DialogInterface.OnDismissListener onDismissListener)
    {
        super.setOnDismissListener(onDismissListener);
        return this;
    }
}
