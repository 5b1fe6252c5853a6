/*
 * Static switch and tag for Android logging; every method checks LOG_ENABLED before writing.
 */
package com.zenmeren.commons.utils;

import android.util.Log;

/**
 * Writes to the Android log under LOG_TAG, and only while LOG_ENABLED is true.
 */
public class LogUtils {

    /**
     * Off until the application sets it, so by default nothing is logged.
     */
    public static boolean LOG_ENABLED = false;
    public static String LOG_TAG;

    public static void d(String message) {
        if (LOG_ENABLED) {
            Log.d(LOG_TAG, message);
        }
    }

    public static void v(String message) {
        if (LOG_ENABLED) {
            Log.v(LOG_TAG, message);
        }
    }

    public static void e(String message) {
        if (LOG_ENABLED) {
            Log.e(LOG_TAG, message);
        }
    }

    public static void e(Exception e) {
        if (LOG_ENABLED) {
            // Passing the exception makes the log entry include its stack trace.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }
}
