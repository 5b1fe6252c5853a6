/*
 * Base activity for screens whose layout may contain an app_toolbar. onCreate runs the parent's
 * setup, sets the subclass layout, installs the toolbar as the action bar when it exists, and then
 * calls initGraphicalElements. By that point the content and action bar are ready for subclasses
 * to use.
 */
package com.zenmeren.iproma.activities.bases;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.zenmeren.iproma.R;

public abstract class ToolbarBaseActivity extends IpromaBaseActivity {

    //region Global Properties

    private Toolbar mToolbar;

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the lookup below, which needs the inflated layout.
        setContentView(getLayoutResource());

        mToolbar = findViewById(R.id.app_toolbar);
        // A layout without app_toolbar leaves the action bar as the theme provides it, and
        // getCustomToolbar then returns null.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // Called last, after content and action bar exist.
        initGraphicalElements();
    }

    //endregion

    //region Methods

    protected Toolbar getCustomToolbar() {
        return mToolbar;
    }

    protected abstract int getLayoutResource();

    protected abstract void initGraphicalElements();



    //endregion
}
