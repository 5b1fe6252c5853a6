/*
 * Shows the incidences recorded for one sample and reports back how many there are. While the
 * screen is built, it reads the sample from the start intent, narrows a web-service filter to that
 * sample's full number and year, attaches an adapter and asks for the list. The answer comes back
 * through onCallObtained, which fills the adapter. The add button opens SampleIncidenceActivity
 * for a result, and a successful creation triggers a fresh list request. Each time the count
 * changes, the activity stores it as its own RESULT_OK data, so the screen that opened it receives
 * the latest number when it closes.
 */
package com.zenmeren.iproma.activities.sample.incidences;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleIncidence;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.incidences.list.IncidencesListRequest;
import com.zenmeren.iproma.webservice.incidences.list.IncidencesListResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class IncidencesListActivity extends ToolbarBaseActivity implements IncidencesListAdapter.IIncidenceMoreOptions {

    private static final String EXTRA_KEY_SELECTED_SAMPLE = "EXTRA_KEY_SELECTED_SAMPLE";

    private RecyclerView mRv_incidencesList;
    private FloatingActionButton mFab_addNewIncidence;
	private IncidencesListAdapter mAdapter;

	private Sample mSample;
	private WSFilter mWSFilter;

	//Variable para mostrar en sample details a su vuelta el número de incidencias correcto
	private int mTotalIncidences = 0;

    public static void start(Context context, Sample sample) {
		Intent starter = getStartIntent(context, sample);
		context.startActivity(starter);
	}
    /**
     * Callers that need the incidence count back must launch this intent with
     * startActivityForResult; start() uses startActivity, so any result set here is discarded.
     */
    public static Intent getStartIntent(Context context, Sample sample) {
		Intent starter = new Intent(context, IncidencesListActivity.class);
		starter.putExtra(EXTRA_KEY_SELECTED_SAMPLE, sample);
		return starter;
	}

    @Override
	protected void initGraphicalElements() {
        setUpButton(true);
		setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_INCIDENCIAS));
		getCustomActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));

		// Vector compatibility has to be switched on before the arrow drawable below is loaded
		// from resources on API 21 and older.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		}

		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
		drawable.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);

		getCustomActionBar().setHomeAsUpIndicator(drawable);


        mRv_incidencesList = findViewById(R.id.rv_incidence_list);
        mRv_incidencesList.setLayoutManager(new LinearLayoutManager(this));

        mFab_addNewIncidence = findViewById(R.id.fab_incidence_list_add);
        // Opens the creation form for the current sample; its outcome returns in onActivityResult
        // under this same request code.
        mFab_addNewIncidence.setOnClickListener(view -> startActivityForResult(SampleIncidenceActivity.getStartIntent(IncidencesListActivity.this, mSample), StaticResources.REQUEST_CODE_INCIDENCES_ADDED));

        mWSFilter = new WSFilter("and", "date", "desc");

        // Without the extra, mSample stays null and neither the sample filter nor the year filter
        // is added.
        if (getIntent().hasExtra(EXTRA_KEY_SELECTED_SAMPLE)){
        	mSample = getIntent().getParcelableExtra(EXTRA_KEY_SELECTED_SAMPLE);
        	//Filtros de muestra y anualidad
			mWSFilter.addFilter(new Filter("sampleNumberFull", mSample.getIdNumberFull(), "contains"));
			mWSFilter.addFilter(new Filter("year", String.valueOf(mSample.getYear()), "eq"));
		}

		mAdapter = new IncidencesListAdapter(this);
        mRv_incidencesList.setAdapter(mAdapter);

        retrieveIncidencesList();
    }

    private void retrieveIncidencesList() {
        IncidencesListRequest request = new IncidencesListRequest(mWSFilter, 0);
        requestWebservice(request, this);
    }

	@Override
	public void onCallObtained(String callName, final BaseResponse response) {
		super.onCallObtained(callName, response);
		// Only successful responses to the list call are used here; other call names still go
		// through the base class handling above.
		if(callName.equals("INCIDENCES_LIST") && response.isSuccess()){
			mAdapter.populateAdapter(((IncidencesListResponse) response).getIncidencesList());
			//Si hubiera algun error, no actualizamos el contador
			final int size = ((IncidencesListResponse) response).getIncidencesList().size();
			// An empty list leaves both the counter and the pending activity result unchanged, so
			// a count set earlier, for example by onActivityResult, is what the caller receives.
			if (size > 0){
				mTotalIncidences = size;
				updateResult();
			}
		}
	}


	/**
	 * Each call replaces the pending result, so only the last value stored before the activity
	 * finishes reaches the caller.
	 */
	private void updateResult() {
		final Intent intent = new Intent();
		intent.putExtra("EXTRA_KEY_NEW_NUM_INCIDENCES", mTotalIncidences);
		setResult(RESULT_OK, intent);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

        // The counter is bumped and published as the result here, for example from 3 to 4.
        // Separately, any non-empty list response sets the counter to that list's size.
        if (requestCode == StaticResources.REQUEST_CODE_INCIDENCES_ADDED && resultCode == RESULT_OK){
            retrieveIncidencesList();
			mTotalIncidences++;
			updateResult();
        }
    }

	@Override
	public void onMoreOptionsClick(SampleIncidence sampleIncidence) {

	}

    @Override
	protected int getLayoutResource(){
		return R.layout.activity_incidence_list;
	}
}
