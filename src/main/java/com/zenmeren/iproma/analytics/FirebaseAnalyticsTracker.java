/*
 * Sends tracking calls to Firebase Analytics, looking up the FirebaseAnalytics instance from
 * IpromaApplication.getCurrent() in each method that logs. An event is logged under its action
 * name, with the label and category passed as parameters. Every screen is logged as one fixed
 * event carrying the label. The constructor switches collection on, and the dimension, metric and
 * tracker-name setters do nothing.
 */
package com.zenmeren.iproma.analytics;

import android.os.Bundle;

import com.zenmeren.commons.tracker.ITrackerProvider;
import com.zenmeren.iproma.IpromaApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsTracker implements ITrackerProvider {

    public FirebaseAnalyticsTracker() {
        FirebaseAnalytics.getInstance(IpromaApplication.getCurrent()).setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void setTrackerName(String trackingClass) {

    }


    @Override
    public void trackEvent(String category, String action, String label, Long timeInMillis) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.VALUE, label);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        // Event names are limited to 40 characters
        if (action.length() > 40) action = action.substring(0, 40);
        // The action is cut before this put, so a 45-character action is stored as its first 40
        // characters, both here and as the logged event name.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        FirebaseAnalytics.getInstance(IpromaApplication.getCurrent()).logEvent(action, params);
    }


    @Override
    public void trackScreen(String label, String packageName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.VALUE, label);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "screen_name");
        // Every screen uses the same event name, so screens differ only by the VALUE parameter;
        // packageName is not sent.
        FirebaseAnalytics.getInstance(IpromaApplication.getCurrent()).logEvent("screen_name", params);
    }


    @Override
    public void setDimension(Integer index, String value) {
        //NOP
    }

    @Override
    public void setMetric(Integer index, String value) {
        //NOP
    }

    @Override
    public void setUserId(String userId) {
        // This sets the user id on the shared Firebase instance, so it applies to later events
        // from any method here.
        FirebaseAnalytics.getInstance(IpromaApplication.getCurrent()).setUserId(userId);
    }

    @Override
    public String getTrackerName() {
        return "FirebaseAnalytics";
    }
}
