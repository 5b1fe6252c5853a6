package com.zenmeren.iproma.utils;

import android.widget.ImageView;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Contains Picasso calls
 */

public class PicassoUtils {

    /**
     * Uses (with Picasso) the given url and loads it in the given imageview.
     * It also fits the given image centered inside the imageview.
     *
     * @param view           imageview where generated bitmaps will be shown
     * @param url            String url to be loaded
     */
    public void loadImg(ImageView view, String url) {

        // Logs the raw url, which may be null.
        LogUtils.d("LOAD_IMAGE: " + url);

        // load image
        Picasso.with(view.getContext())
                .load(StringUtils.getStringNullSafe(url))
                .centerInside()
                .fit()
                .noFade()
                .into(view);
    }
}
