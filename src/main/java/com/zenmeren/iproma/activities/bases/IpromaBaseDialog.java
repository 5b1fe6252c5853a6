/*
 * Base for dialogs whose content is a subclass layout wrapped in a FrameLayout. Each constructor
 * inflates the layout, then configures the window with no title, a transparent background and a
 * hidden keyboard, then lets the subclass set up its components. findViewById is redirected to the
 * wrapper, so lookups search the inflated content.
 */
package com.zenmeren.iproma.activities.bases;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class IpromaBaseDialog extends Dialog {

    //region Global Properties

    private FrameLayout mParent;

    //endregion

    //region Constructors

    public IpromaBaseDialog(Context context, int themeResId) {
        // The order matters: the view must exist before initConfiguration sets it as content, and
        // initComponents needs that content. All three run inside this constructor, before
        // subclass field initializers, so overrides must not depend on subclass fields.
        super(context, themeResId);

        initView();
        initConfiguration();
        initComponents();
    }

    public IpromaBaseDialog(Context context) {
        super(context);

        initView();
        initConfiguration();
        initComponents();
    }

    //endregion

    //region Methods

    protected void initConfiguration() {
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(mParent);

        setCancelable(true);

        if (getWindow() == null)
            return;

        // The transparent window lets only the layout's own shape and background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    protected void initView() {
        mParent = new FrameLayout(getContext());
        // Inflated against mParent for its layout params, but attached explicitly with addView.
        mParent.addView(getLayoutInflater().inflate(getLayoutResource(), mParent, false));
    }

    protected abstract void initComponents();

    protected View getParent() {
        return mParent;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches only the wrapper and its inflated content.
        return mParent.findViewById(id);
    }

    protected abstract int getLayoutResource();

    //endregion
}
