package com.zenmeren.iproma.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;

/**
 * Standard alert dialogs of the app, all with AlertDialogTheme and translated button texts.
 */
public class DialogUtils {

    /**
     * Message with a single Accept button that only closes the dialog.
     */
    public static void showDialog(Context context, String message) {
        showDialogWithOneButton(context, message, null);
    }

    /**
     * Message with a single Accept button that runs the given listener.
     */
    public static void showDialogWithOneButton(Context context, String message, DialogInterface.OnClickListener onAccept) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), onAccept)
                .show();
    }

    /**
     * Confirmation: Accept runs the listener, Cancel only closes the dialog.
     */
    public static void showDialogWithListener(Context context, String title, String message, DialogInterface.OnClickListener onAccept) {
        showDialogWithListener(context, title, message, I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), onAccept);
    }

    /**
     * Confirmation whose positive button shows acceptText; Cancel only closes the dialog.
     */
    public static void showDialogWithListener(Context context, String title, String message, String acceptText, DialogInterface.OnClickListener onAccept) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(acceptText, onAccept)
                .setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null)
                .show();
    }

    /**
     * Message whose Accept button finishes the given activity.
     */
    public static void showDialogWithActivityToFinish(Activity activity, String message) {
        showDialogWithOneButton(activity, message, (dialog, which) -> activity.finish());
    }
}
