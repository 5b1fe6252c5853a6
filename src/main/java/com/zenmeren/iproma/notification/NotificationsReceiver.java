/*
 * Turns Parse push broadcasts into system notifications. The JSON in the com.parse.Data extra
 * becomes an AppNotification. With the app in the foreground it goes to the resumed screen as a
 * local broadcast; otherwise it is posted under its generated ID, and the app icon badge count
 * then rises by one.
 */
package com.zenmeren.iproma.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.IpromaApplicationCache;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class NotificationsReceiver extends BroadcastReceiver {
    public static final String KEY_EXTRA_PARSE_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }


        // Only the Parse receive action is handled; any other broadcast is ignored.
        if ("com.parse.push.intent.RECEIVE".equals(intent.getAction())) {
            notificationReceived(context, intent);
        }
    }

    public void notificationReceived(Context context, Intent intent) {
        try {
            // Any failure, such as a missing or malformed data extra, is caught below and only
            // logged, so neither the notification nor the badge update happens.
            AppNotification notification = new AppNotification(new JSONObject(intent.getStringExtra(KEY_EXTRA_PARSE_DATA)));
            if (IpromaApplication.getInstance().isApplicationInForeground()) {
                // Handled by the ActivityNotificationReceiver of the resumed screen.
                LocalBroadcastManager.getInstance(context).sendBroadcast(notification.getIntentForBroadcast());
                return;
            }
            LogUtils.d("Notificación Recibida: App en segundo plano o es una notificación de chat");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notification.generateNotificationId(), notification.getNotification(context));

            addShortcutBadgeForAppIcon(context);

		} catch (Exception e) {
			LogUtils.e("Exception when manage Notification:" + e.getMessage());
		}
	}

    private void addShortcutBadgeForAppIcon(Context context) {
        // The cache counter rises by one for each posted push, and its new value becomes the badge
        // count.
        ShortcutBadger.applyCount(context, IpromaApplicationCache.getInstance().increaseAndGetNumNotificationsForAppIcon(1));
    }
}
