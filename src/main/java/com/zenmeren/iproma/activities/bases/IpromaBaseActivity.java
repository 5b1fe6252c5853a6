/*
 * Base activity that handles push messages from its launch Intent and from new Intents, reports
 * each resumed screen to the tracker, and listens for local notification broadcasts only while
 * resumed. It runs GET requests through one lazily created BaseService with an optional progress
 * dialog. Its own onCallObtained hides that dialog and shows the error message of a failed
 * response. Helpers set the action bar's up button, icon, title and subtitle, and skip quietly
 * when there is no action bar. Subclasses can turn off notification handling by overriding
 * activityCanManageNotification.
 */
package com.zenmeren.iproma.activities.bases;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenmeren.commons.BaseActivity;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.notification.ActivityNotificationReceiver;
import com.zenmeren.iproma.notification.PushNotificationIntentManager;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.base.IServiceResponse;

public class IpromaBaseActivity extends BaseActivity implements IServiceResponse {

    //region Global Properties

    private BaseService baseService;
    /**
     * Created once in onCreate. It is registered in onResume and unregistered in onPause, so it
     * gets broadcasts only while the activity is in the foreground.
     */
    private ActivityNotificationReceiver notificationMessageReceiver;


    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handles a push message carried by the launching Intent. Intents delivered later are
        // handled in onNewIntent.
        if (activityCanManageNotification()){
            PushNotificationIntentManager pushNotificationIntentManager = new PushNotificationIntentManager(this);
            pushNotificationIntentManager.managePushMessage(getIntent());
        }

        notificationMessageReceiver = new ActivityNotificationReceiver(this);


    }

    //endregion

    //region ActionBar

    public void setUpButton(boolean action){
        // Does nothing when no action bar is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(action);
            actionBar.setDisplayShowHomeEnabled(action);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home/up button acts as back, finishing or popping like the system back key.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Override

    @Override
    public void onResume() {
        super.onResume();

        TrackerManager.getInstance().trackScreenWithActivity(this);
        // Listens only for local broadcasts with this action; it is removed again in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationMessageReceiver, new IntentFilter("com.zenmeren.iproma.NOTIFY"));

    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationMessageReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null Intent is skipped, as is any Intent when notification handling is turned off.
        if (activityCanManageNotification() && intent != null) {
            PushNotificationIntentManager pushNotificationIntentManager = new PushNotificationIntentManager(this);
            pushNotificationIntentManager.managePushMessage(intent);
        }
    }

    //endregion

    //region IServices

    /**
     * Realiza llamadas mediante métodos GET de manera ASYNC
     *
     * @param paramRequest Parámetros para la consulta
     */
    protected void requestWebservice(final BaseRequest paramRequest, final IServiceResponse paramResponse, final String paramShowProgress) {
        // A null text runs the request without a progress dialog; any other text is shown in the
        // dialog.
        if(paramShowProgress != null) {
            showProgressDialog(paramShowProgress, false);
        }

        // One BaseService is created on first use and reused for every later request from this
        // activity.
        if (baseService == null) {
            baseService = new BaseService();
        }

        baseService.getGetAsync(paramRequest, paramResponse);
    }

    /**
     * Same as the overload above but never shows a progress dialog.
     */
    protected void requestWebservice(final BaseRequest paramRequest, final IServiceResponse paramResponse) {
        if (baseService == null) {
            baseService = new BaseService();
        }

        baseService.getGetAsync(paramRequest, paramResponse);
    }

    @Override
    public void onCallObtained(final String call, final BaseResponse response) {
        // Hides the dialog even when none was shown. A successful response shows nothing here, and
        // subclasses override this to use the data.
        hideProgressDialog();

        if (!response.isSuccess()) {
            DialogUtils.showDialog(this, response.getErrorMessage());
        }
    }

    //endregion

    //region Bases Methods

    public void setActionBarBackButton(final int drawableResource) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawableResource);
        }
    }

    public void setActionBarBackButton(final Drawable drawableResource) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawableResource);
        }
    }

    public void setActionBarIcon(final int drawableResource) {
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setIcon(getResources().getDrawable(drawableResource));
    }

    public void setActionBarTitle(final String argMessage) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // An empty title clears the title with null.
        if (StringUtils.isEmpty(argMessage)) {
            actionBar.setTitle(null);
        } else {
            actionBar.setTitle(argMessage);
        }
    }

    public void setActionBarSubTitle(final String argMessage) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // An empty subtitle becomes a single space rather than null, unlike the title.
        if (StringUtils.isEmpty(argMessage)) {
            actionBar.setSubtitle(" ");
        } else {
            actionBar.setSubtitle(argMessage);
        }
    }

    //endregion

    //region Custom methods

    public ActionBar getCustomActionBar() {
        // Returns null when the activity has no action bar.
        return getSupportActionBar();
    }

    public void hideCustomActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public boolean activityCanManageCrashes() {
        return true;
    }

    /**
     * Read in onCreate and onNewIntent. Returning false in a subclass skips push-message handling.
     */
    public boolean activityCanManageNotification() {
        return true;
    }

    //endregion
}
