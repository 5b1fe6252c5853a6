/*
 * Shows the pre-registered samples held in the application cache for the QR code that was scanned,
 * as a list with a header row. The code arrives as an intent extra set by start() and is kept in
 * mQrCode. It is passed to the adapter, and back to ConfigureNewSampleDataActivity when the user
 * leaves this screen. Editing an entry closes this screen through the adapter's edit callback.
 */
package com.zenmeren.iproma.activities.sample.pre_registered;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.activities.sample.addNew.ConfigureNewSampleDataActivity;

public class PreRegisteredSamplesActivity extends IpromaBaseActivity {

    /**
     * Intent extra key that carries the scanned QR code from start() to onCreate().
     */
    private static final String EXTRA_KEY_SCANNED_QR_CODE = "EXTRA_KEY_SCANNED_QR_CODE";

    /**
     * Only entry point that sets the QR code extra; launching the activity any other way leaves
     * mQrCode null, because getStringExtra returns null for a missing key.
     */
    public static void start(Context origin, String qrCode) {
        Intent intent = new Intent(origin, PreRegisteredSamplesActivity.class);
        intent.putExtra(EXTRA_KEY_SCANNED_QR_CODE, qrCode);
        origin.startActivity(intent);
    }

    private String mQrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_registered_samples);

        // Read before initAdapter so the adapter and both back paths get the same code.
        mQrCode = getIntent().getStringExtra(EXTRA_KEY_SCANNED_QR_CODE);

        initToolbar();
        initAdapter(mQrCode);
    }


    private void initToolbar(){

        Toolbar appToolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(appToolbar);

        Drawable backIconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);

        if (backIconDrawable != null) {
            // Alpha 180 out of 255 dims the back arrow.
            backIconDrawable.setAlpha(180);
        }

        // Without an action bar, the title and up button are left unset.
        if (getCustomActionBar() != null) {
            getCustomActionBar().setHomeAsUpIndicator(backIconDrawable);
            setUpButton(true);
            setActionBarTitle(getTranslatedResource(R.string.TR_NUEVA_MUESTRA));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation goes to ConfigureNewSampleDataActivity with the same QR code, then
            // finishes so this list does not stay on the back stack.
            ConfigureNewSampleDataActivity.start(this, mQrCode);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // super finishes this activity; the configure screen is then opened so back behaves the
        // same as the up button.
        super.onBackPressed();

        ConfigureNewSampleDataActivity.start(this, mQrCode);
    }


    private void initAdapter(String qrCode) {

        PreRegisteredSamplesAdapter adapter = new PreRegisteredSamplesAdapter(qrCode);
        // Passing finish as the edit callback closes this list whenever an entry's edit action or
        // its dialog runs the callback.
        adapter.setOnEditPress(this::finish);

        RecyclerView rlLastSamples = findViewById(R.id.rl_pre_registered_samples);
        rlLastSamples.setAdapter(adapter);

        // Fills the list from the cached registered samples; populateAdapter copies and re-sorts
        // them, so the cached list's order is left alone.
        adapter.populateAdapter(IpromaApplicationCache.getInstance().getRegisteredSamplesArray());
    }


}
