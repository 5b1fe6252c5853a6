package com.zenmeren.commons.utils;

import android.content.Context;

/**
 * Conversions between density-independent pixels and screen pixels.
 */
public class DimensionUtils {

    public static int getPixelsFromDPI(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
