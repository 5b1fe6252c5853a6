package com.zenmeren.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of numbers and dates in web-service XML: decimals with a dot, dates as yyyy-MM-dd
 * and date-times as yyyy-MM-dd'T'HH:mm:ss.
 */
public class WebserviceUtils {

    public static String formatFloat(Float value) {
        return String.valueOf(value);
    }

    public static String formatDouble(Double value) {
        return String.valueOf(value);
    }

    public static String formatWSDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatWSDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }
}
