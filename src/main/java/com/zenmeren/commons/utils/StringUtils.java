package com.zenmeren.commons.utils;

import android.util.Patterns;

/**
 * Null-safe string checks and helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Upper-cases the first character only: "plastic bottle" becomes "Plastic bottle".
     */
    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String getStringNullSafe(String text) {
        return text == null ? "" : text;
    }

    public static boolean isEmailValid(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * True for an empty text and for "null", which is what optString gives for a JSON null.
     */
    public static boolean isJSONEmpty(String text) {
        return isEmpty(text) || "null".equals(text);
    }

    /**
     * True only for unsigned whole numbers ("12"; not "-3" or "1.5"): callers turn a numeric text
     * into an Integer.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
