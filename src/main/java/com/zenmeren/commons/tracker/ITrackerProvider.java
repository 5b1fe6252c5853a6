package com.zenmeren.commons.tracker;

/**
 * One analytics back-end that TrackerManager forwards screens and events to.
 */
public interface ITrackerProvider {

    void setTrackerName(String trackingClass);

    void trackEvent(String category, String action, String label, Long timeInMillis);

    void trackScreen(String label, String packageName);

    void setDimension(Integer index, String value);

    void setMetric(Integer index, String value);

    void setUserId(String userId);

    String getTrackerName();
}
