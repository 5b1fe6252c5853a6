package com.zenmeren.iproma.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;

/**
 * Receiver of the local "com.zenmeren.iproma.NOTIFY" broadcast while its activity is resumed. The
 * broadcast intent carries the AppNotification extras, and it is handled like a tapped
 * notification, inside the foreground activity.
 */
public class ActivityNotificationReceiver extends BroadcastReceiver {

    private final IpromaBaseActivity mActivity;

    public ActivityNotificationReceiver(IpromaBaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mActivity.activityCanManageNotification()) {
            new PushNotificationIntentManager(mActivity).managePushMessage(intent);
        }
    }
}
