/*
 * Base for the app's activities. It ties each activity to the shared BaseApplication for
 * translated text, tracks whether the activity is between onResume and onPause, and manages one
 * progress dialog at a time. onCreate gets the application and passes any saved Bundle to the
 * restore hook, and onSaveInstanceState passes the outgoing Bundle to saveState. Activities that
 * also implement ILocaleUpdatable get their title translated on creation and refreshLanguage
 * called on every resume. Alerts appear only while the activity is visible, and each
 * showProgressDialog variant first dismisses the dialog already held.
 */
package com.zenmeren.commons;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmeren.commons.i18n.ILocaleUpdatable;

public abstract class BaseActivity extends AppCompatActivity implements ITranslatable {

    protected BaseApplication baseApplication;
    /**
     * Set true in onResume and false in onPause. It starts false, so alerts requested before the
     * first onResume are dropped.
     */
    protected boolean activityVisible;

    /**
     * When set, onDestroy kills the whole process after normal teardown instead of only finishing
     * this activity.
     */
    private boolean closeEntireApp = false;
    
    //@ 1 - crea una sola barra horizontal
    //@ 0 - spinner indeterminado
    private int currentProgressStyle;
    private ProgressDialog currentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the manifest's application class extends BaseApplication, and every
        // translation call here reads through this field.
        baseApplication = (BaseApplication) getApplication();
        if (savedInstanceState != null)
            setRestoredValuesFromBundle(savedInstanceState);

        if (this instanceof ILocaleUpdatable) {
            // The title from the manifest label is used as the lookup key; if no translation is
            // found, the text itself is kept.
            setTitle(baseApplication.getTranslatedResource(this.getTitle().toString()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Hook for subclasses to add their state to the Bundle; it runs after the framework has
     * written its own state.
     */
    protected void saveState(Bundle outState) {
        // para sobrecargar en las clases hijas
    }

    /**
     * Hook called from onCreate only when there is saved state, before the title is translated.
     */
    protected void setRestoredValuesFromBundle(Bundle savedInstanceState) {
        // para sobrecargar en las clases hijas
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;

        // Runs on every resume, so a language changed while this activity was in the background is
        // applied when it returns.
        if (this instanceof ILocaleUpdatable) {
            ((ILocaleUpdatable) this).refreshLanguage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isCloseEntireApp()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void setCloseEntireApp(boolean closeEntireApp) {
        this.closeEntireApp = closeEntireApp;
    }

    public boolean isCloseEntireApp() {
        return closeEntireApp;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public String getTranslatedResource(String resource) {
        return baseApplication.getTranslatedResource(resource);
    }

    @Override
    public String getTranslatedResource(int resourceId) {
        // The resource id is first resolved to its string, and that string is the translation key.
        return baseApplication.getTranslatedResource(getString(resourceId));
    }

    protected void showErrorMessage(String message) {
        // Skipped while paused, so no dialog is raised for an activity that is not in front.
        if (!this.isActivityVisible())
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getTranslatedResource(R.string.error));
        alert.setMessage(message);
        alert.setPositiveButton(getTranslatedResource(R.string.ok), null);
        alert.show();
    }

    protected void showInfoMessage(String message) {
        if (!this.isActivityVisible())
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getTranslatedResource(R.string.info));
        alert.setMessage(message);
        alert.setPositiveButton(getTranslatedResource(R.string.ok), null);
        alert.show();
    }

    public ProgressDialog getCurrentDialog() {
        return currentDialog;
    }

    protected void showProgressDialog(String message) {
        // Only one dialog reference is kept, so an existing one is dismissed before it would be
        // overwritten.
        if (currentDialog != null)
            hideProgressDialog();

        currentProgressStyle = ProgressDialog.STYLE_SPINNER;
        currentDialog = ProgressDialog.show(this, "", message, true);
        // This variant always allows cancelling; use the two-argument form to choose.
        currentDialog.setCancelable(true);
    }

    protected void showProgressDialog(String message, boolean cancellable) {
        if (currentDialog != null)
            hideProgressDialog();
        currentProgressStyle = ProgressDialog.STYLE_SPINNER;
        currentDialog = ProgressDialog.show(this, "", message, true);
        currentDialog.setCancelable(cancellable);
    }

    protected void showProgressDialog(String title, String msg, float progress) {
        if (currentDialog != null)
            hideProgressDialog();

        // Recorded so changeProgressDialogProgress knows whether the held dialog can take a
        // progress update.
        currentProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
        currentDialog = new ProgressDialog(this);
        currentDialog.setTitle(title);
        currentDialog.setMessage(msg);

        currentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        currentDialog.setCancelable(true);
        currentDialog.setMax(100);
        // progress is a fraction scaled to a max of 100: 0.456 becomes Math.round(45.6) = 46.
        currentDialog.setProgress(Math.round(progress * 100));
        currentDialog.show();
    }

    protected void changeProgressDialogProgress(String title, String msg, float progress) {
        // An existing horizontal dialog is updated in place and title is ignored. A missing or
        // spinner dialog is replaced by a new horizontal one that uses title.
        if (currentDialog != null && currentProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
            currentDialog.setMessage(msg);
            currentDialog.setProgress(Math.round(progress * 100));
        } else {
            showProgressDialog(title, msg, progress);
        }
    }

    protected void hideProgressDialog() {
        if (currentDialog == null)
            return;
        try {
            currentDialog.dismiss();
        } catch (Exception e) {
            // Exception. el try/catch se pone por si acaso
        }
        // Cleared even if dismiss threw, so the next show call does not act on a stale reference.
        currentDialog = null;
    }
}
