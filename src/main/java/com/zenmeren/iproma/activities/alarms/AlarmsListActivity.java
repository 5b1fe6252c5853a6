/*
 * Opens the alarm list screen. start and getStartIntent pack the selected sample, a filter and a
 * flag for hiding the add button into the launching Intent. When the base class calls
 * initGraphicalElements during onCreate, the action bar gets a white background and a tinted back
 * arrow. The extras are then copied into a Bundle, and that Bundle goes to a new
 * MainFragmentAlarms placed in the layout's container. The activity keeps no state of its own
 * beyond its Intent.
 */
package com.zenmeren.iproma.activities.alarms;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.main_fragments.MainFragmentAlarms;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Pantalla que muestra el listado de alarmas dentro de un MainFragmentAlarms
 *
 */
public class AlarmsListActivity extends ToolbarBaseActivity {


    /**
     * Key shared by the Intent and the fragment arguments, so the fragment can read the flag under
     * the same name.
     */
    public static final String EXTRA_KEY_HIDE_ADD_NEW_FAB_BUTTON = "EXTRA_KEY_HIDE_ADD_NEW_FAB_BUTTON";
    public static final String EXTRA_KEY_PARAMETER_FILTER = "EXTRA_KEY_PARAMETER_FILTER";


    //region Lifecycle

    public static void start(Context context, Sample paramSelectedSample, WSFilter filter, boolean hideFabButton) {
        // Uses the same Intent that getStartIntent returns, so callers that need the Intent itself
        // get identical extras.
        Intent mIntent = getStartIntent(context, paramSelectedSample, filter, hideFabButton);
        context.startActivity(mIntent);
    }
    //endregion

    //region Iniciar MainFragment

    public static Intent getStartIntent(Context context, Sample paramSelectedSample, WSFilter paramFilter, boolean hideFabButton) {
        Intent mIntent = new Intent(context, AlarmsListActivity.class);

        // The sample key is a literal rather than a constant, and initGraphicalElements reads it
        // under the same literal. Both places must change together.
        mIntent.putExtra("EXTRA_KEY_SELECTED_SAMPLE", paramSelectedSample);
        mIntent.putExtra(EXTRA_KEY_HIDE_ADD_NEW_FAB_BUTTON, hideFabButton);
        mIntent.putExtra(EXTRA_KEY_PARAMETER_FILTER, paramFilter);

        return mIntent;

    }
    //endregion

    //region Abstracts

    @Override
    protected void initGraphicalElements() {

        // Runs after ToolbarBaseActivity has set the content view and installed app_toolbar, so
        // the action bar used below is the toolbar.
        setUpButton(true);
        setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_AVISOS));
        getCustomActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));

        // Vector support is switched on before the arrow drawable is loaded a few lines below, and
        // only on API 21 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        // SRC_ATOP paints the tint color over the arrow's visible pixels only, keeping its shape
        // and transparency.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);
        getCustomActionBar().setHomeAsUpIndicator(upArrow);

        Bundle args = new Bundle();
        // The arguments are filled only when the selected-sample key is present. A launch without
        // it hands the fragment an empty Bundle, so the hide flag and the filter are dropped too.
        if (getIntent().hasExtra("EXTRA_KEY_SELECTED_SAMPLE")) {
            args.putParcelable("EXTRA_KEY_SELECTED_SAMPLE", getIntent().getParcelableExtra("EXTRA_KEY_SELECTED_SAMPLE"));
            args.putBoolean(EXTRA_KEY_HIDE_ADD_NEW_FAB_BUTTON, getIntent().getBooleanExtra(EXTRA_KEY_HIDE_ADD_NEW_FAB_BUTTON, false));
            args.putParcelable(EXTRA_KEY_PARAMETER_FILTER, getIntent().getParcelableExtra(EXTRA_KEY_PARAMETER_FILTER));
        }

        // Runs on every onCreate, so after the activity is recreated, the restored fragment is
        // replaced by a fresh one built from the Intent.
        setAlarmsMainFragment(args);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_alarms_list;
    }

    //endregion

    //region MainFragment

    private void setAlarmsMainFragment(Bundle paramArgs) {

        MainFragmentAlarms mMainFragmentAlarms = MainFragmentAlarms.newInstance(paramArgs);

        // replace swaps out whatever fragment the container holds. commitAllowingStateLoss lets
        // the commit go through even after state was saved, at the cost that the change may be
        // lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.fl_alarms_list_container, mMainFragmentAlarms)
                .commitAllowingStateLoss();
    }
    //endregion


}
