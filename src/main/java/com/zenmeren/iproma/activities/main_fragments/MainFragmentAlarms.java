/*
 * Shows a paged list of alarms fetched from a web service, limited to one sample when the
 * arguments carry one. initGraphicalElements wires the views, reads the arguments and starts the
 * first load. retrieveFirstUserAlarms resets paging and clears the adapter before fetching page 0,
 * and the endless scroll listener fetches the later pages. Requests are made with this fragment as
 * listener, and their answers arrive in onCallObtained, which dispatches on the calling tag. The
 * adapter calls back through IAlarmsMoreInfo, and fields such as mLastSeletedItemPos,
 * mLastAlarmSelected and mTempSampleAlarmClicked carry what a request needs until its answer
 * arrives.
 */
package com.zenmeren.iproma.activities.main_fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.alarms.AlarmActivity;
import com.zenmeren.iproma.activities.alarms.AlarmsListAdapter;
import com.zenmeren.iproma.activities.bases.IpromaBaseFragment;
import com.zenmeren.iproma.activities.search.activities.SearchParametersActivity;
import com.zenmeren.iproma.custom.BottomPaddingItemDecoration;
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.alarms.list.AlarmListRequest;
import com.zenmeren.iproma.webservice.alarms.list.AlarmListResponse;
import com.zenmeren.iproma.webservice.alarms.remove.RemoveAlarm;
import com.zenmeren.iproma.webservice.alarms.update.ManageAlarmStatusRequest;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainFragmentAlarms extends IpromaBaseFragment implements AlarmsListAdapter.IAlarmsMoreInfo {
    private Handler mHandler = new Handler();

    private AlarmsListAdapter mAdapter;
    private TextView mTv_emptyList;

    /**
     * Alarm clicked while its assigned sample is being fetched; the RETRIEVE_SAMPLES answer opens
     * the editor for it.
     */
    private SampleAlarm mTempSampleAlarmClicked;
    /**
     * Sample from the arguments that restricts the list; null means all alarms. The
     * RETRIEVE_SAMPLES branch swaps it briefly and then restores it.
     */
    private Sample mSampleAssignedTo;
    private WSFilter mWsParamsFilters;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    /**
     * Built on the first request and reused for every later page and refresh, so a later change to
     * mSampleAssignedTo does not alter the list filter.
     */
    private WSFilter mFilterOrder;
    /**
     * Position whose options menu was opened last, used by the ALARM_REMOVE answer to drop that
     * row.
     */
    private int mLastSeletedItemPos;
    /**
     * Alarm count reported to the host activity: set from the response total, then lowered by one
     * per removal.
     */
    private int totalAlarms = 0;

    private SwipeRefreshLayout mSrl_alarmsRefresh;
    /**
     * Position and new status of the last toggled alarm, applied to the adapter when ALARM_UPDATE
     * succeeds.
     */
    private Pair<Integer, Boolean> mLastAlarmSelected;

    /**
     * A null bundle is replaced by an empty one, so getArguments() is non-null in
     * initGraphicalElements, and empty arguments make the add button visible there.
     */
    public static MainFragmentAlarms newInstance(Bundle args) {
        if(args == null) {
            args = new Bundle();
        }

        MainFragmentAlarms fragment = new MainFragmentAlarms();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initGraphicalElements(View layout) {
        mHandler = new Handler();
        mTv_emptyList = layout.findViewById(R.id.tv_frgm_alarms_empty_list);
        mSrl_alarmsRefresh = layout.findViewById(R.id.srl_alarms_list_refresh);
        mSrl_alarmsRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary), ContextCompat.getColor(getContext(), R.color.accent));
        // Pull-to-refresh restarts the list from page 0 rather than calling refreshData.
        mSrl_alarmsRefresh.setOnRefreshListener(this::updateAlarmList);

        RecyclerView recyclerView = layout.findViewById(R.id.rv_alarms_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BottomPaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_fab_bottom)));
        // The listener is stored in the field inside the same expression so the anonymous class
        // can refer to it. A page is fetched only while the server total exceeds the loaded count:
        // with a total of 45 and 20 loaded, the next page is requested; with 45 loaded, nothing
        // happens.
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (mAdapter.getTotalItems() > totalItemsCount) {
                    endlessRecyclerViewScrollListener.setLoading(true);
                    // Posted rather than applied directly, because RecyclerView rejects adapter
                    // changes made inside a scroll callback.
                    mHandler.post(() -> mAdapter.setLoadingItems(true));
                    retrieveUserAlarms(page);
                }
            }
        });

        mAdapter = new AlarmsListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        FloatingActionButton fab_addNewItem = layout.findViewById(R.id.fab_alarms_add);
        // The event category depends on whether a sample is set. With both a sample and a
        // parameter filter, the search screen opens prefilled; otherwise it opens for plain alarm
        // creation. Either way, onActivityResult reloads on success.
        fab_addNewItem.setOnClickListener(view -> {
            if (mSampleAssignedTo != null) {
                TrackerManager.getInstance().trackEvent("ISSUES", "ADD_NEW", "");
            } else {
                TrackerManager.getInstance().trackEvent("ALERTS", "ADD", "");
            }

            if (mWsParamsFilters != null && mSampleAssignedTo != null) {
                startActivityForResult(SearchParametersActivity.getStartIntent(getContext(), mSampleAssignedTo, true, mWsParamsFilters), StaticResources.REQUEST_CODE_UPDATE_ALARMS);
            } else {
                startActivityForResult(SearchParametersActivity.getIntentForAlarmCreation(getContext()), StaticResources.REQUEST_CODE_UPDATE_ALARMS);
            }
        });

        // Arguments are read before the first load so that the filter built in retrieveUserAlarms
        // includes the sample.
        if (getArguments().containsKey("EXTRA_KEY_SELECTED_SAMPLE")) {
            mSampleAssignedTo = getArguments().getParcelable("EXTRA_KEY_SELECTED_SAMPLE");
        }
        // Only makes the button visible; in every other case it keeps the visibility given by the
        // layout.
        if (getArguments().getBoolean("EXTRA_KEY_HIDE_ADD_NEW_FAB_BUTTON", false) || getArguments().isEmpty()) {
            fab_addNewItem.setVisibility(View.VISIBLE);
        }
        if (getArguments().containsKey("EXTRA_KEY_PARAMETER_FILTER")) {
            mWsParamsFilters = getArguments().getParcelable("EXTRA_KEY_PARAMETER_FILTER");
        }

        updateAlarmList();
    }

    private void updateAlarmList() {
        retrieveFirstUserAlarms();
    }

    /**
     * The spinner is turned off in onCallObtained for any answer. Clearing the adapter and
     * resetting the scroll state keeps page 0 from being appended after old rows.
     */
    private void retrieveFirstUserAlarms() {
        mSrl_alarmsRefresh.setRefreshing(true);
        endlessRecyclerViewScrollListener.resetState();
        mAdapter.clearData();
        retrieveUserAlarms(0);
    }

    /**
     * Every page uses the same kept filter, sorted by addedDate descending, and only the page
     * number changes.
     */
    private void retrieveUserAlarms(int pageNumber) {
        if (mFilterOrder == null) {
            mFilterOrder = new WSFilter("and", "addedDate", "desc");
            // A "contains" filter on the sample number is added once, with the kept filter, so
            // later pages and refreshes reuse that one condition.
            if (mSampleAssignedTo != null) {
                mFilterOrder.addFilter(new Filter("sampleNumberFull", mSampleAssignedTo.getIdNumberFull(), "contains"));
            }
        }
        requestWebservice(new AlarmListRequest(mFilterOrder, pageNumber), this);
    }

    /**
     * When a sample is set, the extra true argument is passed along with it.
     */
    private void startEditAlarmActivity(SampleAlarm alarmToBeAssigned) {
        if (mSampleAssignedTo != null) {
            startActivityForResult(AlarmActivity.getStartIntent(getContext(), alarmToBeAssigned, mSampleAssignedTo, true), StaticResources.REQUEST_CODE_UPDATE_ALARMS);
        } else {
            startActivityForResult(AlarmActivity.getStartIntent(getContext(), alarmToBeAssigned, mSampleAssignedTo), StaticResources.REQUEST_CODE_UPDATE_ALARMS);
        }
    }

    @Override
    public void onMoreOptionsClick(ImageView ib_clicked, SampleAlarm sampleAlarm, int selectedPosition) {
        PopupMenu alertOptions = new PopupMenu(getContext(), ib_clicked, Gravity.BOTTOM);
        alertOptions.inflate(R.menu.menu_item_options);
        alertOptions.getMenu().findItem(R.id.menu_alert_option_edit).setTitle(I18nUtils.getTranslatedResource(R.string.TR_EDITAR));
        alertOptions.getMenu().findItem(R.id.menu_alert_option_delete).setTitle(I18nUtils.getTranslatedResource(R.string.TR_ELIMINAR));
        mLastSeletedItemPos = selectedPosition;

        alertOptions.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_alert_option_edit) {
                TrackerManager.getInstance().trackEvent("ALERTS", "EDIT", String.valueOf(sampleAlarm.getAlarmId()));
                onAlarmItemClick(sampleAlarm);

                return true;
            }
            requestWebservice(new RemoveAlarm(sampleAlarm.getAlarmId()), this);
            TrackerManager.getInstance().trackEvent("ALERTS", "REMOVE", String.valueOf(sampleAlarm.getAlarmId()));
            return true;
        });
        alertOptions.show();
    }


    @Override
    public void onAlarmStatusChanged(boolean status, SampleAlarm sampleAlarm, int position) {
        // Stored before the request because the answer carries only its tag, not the item it
        // concerns.
        mLastAlarmSelected = new Pair<>(position, status);
        requestWebservice(new ManageAlarmStatusRequest(sampleAlarm.getAlarmId(), status, sampleAlarm.getParameterToCheck().getParameterId()), this);

        TrackerManager.getInstance().trackEvent("ALERTS", "DISABLE", sampleAlarm.getAlarmId() + " - " + status);
    }

    @Override
    public void onAlarmItemClick(SampleAlarm alarmClicked) {
        // Alarm types 0 and 3 are not editable from here
        if (alarmClicked.getAlarmType() != SampleAlarm.ALARM_TYPE_LEGAL && alarmClicked.getAlarmType() != SampleAlarm.ALARM_TYPE_AVISOS_DE_LLEGADA) {
            // If the alarm names a sample other than the one this list is for, or the list has
            // none, that sample is fetched first by exact sample number and the editor opens when
            // the answer arrives. For example, in a list for sample "A", clicking an alarm titled
            // "A" opens the editor directly.
            if (alarmClicked.hasSampleNumberAssigned() && (mSampleAssignedTo == null || !mSampleAssignedTo.getIdNumberFull().equals(alarmClicked.getAlarmTitle()))) {
                showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CARGANDO_DATOS_DE_LA_MUESTRA_ASIGNADA));
                mTempSampleAlarmClicked = alarmClicked;

                WSFilter filter = new WSFilter("and", "sampledDate", "desc");
                filter.addFilter(new Filter("sampleNumberFull", alarmClicked.getAlarmTitle(), "eq"));
                requestWebservice(new SamplesRequest(filter, 0), this);
            } else {
                startEditAlarmActivity(alarmClicked);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from a screen opened with the update request code reloads the
        // list from page 0.
        if (requestCode == StaticResources.REQUEST_CODE_UPDATE_ALARMS && resultCode == Activity.RESULT_OK) {
            retrieveFirstUserAlarms();
        }
    }

    @Override
    public void onCallObtained(String callingTag, BaseResponse baseResponse) {
        super.onCallObtained(callingTag, baseResponse);
        mSrl_alarmsRefresh.setRefreshing(false);
        if (baseResponse.isSuccess()) {
            switch (callingTag) {
                case "ALARMS_LIST":
                    // Clears the loading flag so that the next onLoadMore can request another
                    // page.
                    endlessRecyclerViewScrollListener.setLoading(false);

                    mAdapter.populateAdapter((AlarmListResponse) baseResponse);

                    int retrievedAlarms = ((AlarmListResponse) baseResponse).getRetrievedList().size();
                    // With a sample filter, the list's total becomes the sample's alarm count, and
                    // this is reported back to the hosting activity.
                    if (mSampleAssignedTo != null && retrievedAlarms > 0) {
                        totalAlarms = baseResponse.getTotal();
                        updateResult();
                    }

                    // A response without alarms ends the loading row, so paging shows no more
                    // progress.
                    if (!((AlarmListResponse) baseResponse).hasAlarms()) {
                        mAdapter.stopLoading();
                    }
                    break;
                case "ALARM_REMOVE":
                    Toast.makeText(getContext(), I18nUtils.getTranslatedResource(R.string.TR_ALARMA_ELIMINADA), Toast.LENGTH_SHORT).show();
                    // The count is lowered before it is reported, so the host receives the total
                    // after this removal.
                    totalAlarms--;
                    if (mSampleAssignedTo != null) {
                        updateResult();
                    }
                    if (mLastSeletedItemPos >= 0) {
                        mAdapter.removeItem(mLastSeletedItemPos);
                    }
                    break;
                case "ALARM_UPDATE":
                    Toast.makeText(getContext(), I18nUtils.getTranslatedResource(R.string.TR_ALARMA_ACTUALIZADA), Toast.LENGTH_SHORT).show();
                    if (mLastAlarmSelected != null) {
                        // Posted through the handler like the other adapter change made from a
                        // callback.
                        mHandler.post(() -> mAdapter.updateItem(mLastAlarmSelected));
                    }
                    break;
                case "RETRIEVE_SAMPLES":
                    SamplesResponse samplesResponse = (SamplesResponse) baseResponse;
                    // mSampleAssignedTo is replaced only for the startEditAlarmActivity call, so
                    // the editor gets the found sample, or null with a toast when none matched.
                    Sample listSample = mSampleAssignedTo;
                    if (samplesResponse.hasSamples()) {
                        mSampleAssignedTo = samplesResponse.getSearchedSample();
                    } else {
                        Toast.makeText(getContext(), I18nUtils.getTranslatedResource(R.string.TR_LA_MUESTRA_ASIGNADA_NO_SE_HA_ENCONTRADO), Toast.LENGTH_SHORT).show();
                        mSampleAssignedTo = null;
                    }
                    startEditAlarmActivity(mTempSampleAlarmClicked);
                    // The list keeps its own sample filter (none on the alarms tab)
                    mSampleAssignedTo = listSample;
                    break;
            }
        } else if (callingTag.equals("ALARMS_LIST")) {
            mAdapter.stopLoading();
        }

        manageEmptyList();
    }

    /**
     * Switches only between VISIBLE and GONE, following whether the adapter has any rows.
     */
    private void manageEmptyList() {
        if (mAdapter.getItemCount() > 0) {
            if (mTv_emptyList.getVisibility() == View.VISIBLE) {
                mTv_emptyList.setVisibility(View.GONE);
            }
        } else {
            if (mTv_emptyList.getVisibility() == View.GONE) {
                mTv_emptyList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the activity result to the current count and copies it onto the sample. It needs
     * mSampleAssignedTo to be non-null, which each caller checks first.
     */
    private void updateResult() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_NEW_NUM_ALARMS", totalAlarms);
        getActivity().setResult(Activity.RESULT_OK, intent);
        mSampleAssignedTo.setNumAlerts(totalAlarms);
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_main_alarms;
    }
}
