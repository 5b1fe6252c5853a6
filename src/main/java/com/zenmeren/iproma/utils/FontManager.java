package com.zenmeren.iproma.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.zenmeren.iproma.IpromaApplication;

/**
 * Loads the app font from assets once and hands out its Typeface.
 */
public class FontManager {

    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";

    private static FontManager sInstance;

    private final Typeface mRobotoRegular;

    private FontManager(AssetManager assets) {
        mRobotoRegular = Typeface.createFromAsset(assets, ROBOTO_REGULAR);
    }

    /**
     * Loads the fonts from the application's assets on first use.
     */
    public static FontManager getInstance() {
        return getInstance(IpromaApplication.getInstance().getAssets());
    }

    /**
     * Loads the fonts from the given assets on first use; later calls return the same instance.
     */
    public static synchronized FontManager getInstance(AssetManager assets) {
        if (sInstance == null) {
            sInstance = new FontManager(assets);
        }
        return sInstance;
    }

    /**
     * Font for the i18nFont attribute of I18nTextView and I18nEditText. The app ships one font,
     * so every value gives Roboto Regular.
     */
    public Typeface getAppFont(int font) {
        return mRobotoRegular;
    }

    public Typeface getRobotoRegular() {
        return mRobotoRegular;
    }
}
