/*
 * Lists the user's notifications in pages, newest entry date first, with pull to refresh and
 * loading of further pages on scroll. A refresh resets the scroll listener's page state, clears
 * the adapter and asks for page 0. When the scroll listener reaches the end and the adapter's
 * total exceeds the loaded count, it marks itself loading, shows the adapter's progress row and
 * requests the next page. Every response stops the refresh spinner and updates the empty-list
 * message; a successful one also appends its notifications and lets the scroll listener load
 * again.
 */
package com.zenmeren.iproma.activities.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.custom.EndlessRecyclerViewScrollListener;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.notifications.list.NotificationsListRequest;
import com.zenmeren.iproma.webservice.notifications.list.NotificationsListResponse;

public class NotificationsListActivity extends ToolbarBaseActivity {

    private SwipeRefreshLayout mSrl_notUpdater;
    private TextView mTv_notificationsEmpty;

    private NotificationsListAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Bound to the looper of the thread that creates the activity; used to post adapter changes
     * out of the scroll callback.
     */
    private Handler mHandler = new Handler();
    /**
     * Sort settings shared by every page request, created on the first request.
     */
    private WSFilter mWSFilter;

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, NotificationsListActivity.class));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notifications;
    }

    @Override
    protected void initGraphicalElements() {
        configureToolbar();
        mTv_notificationsEmpty = findViewById(R.id.tv_notifications_empty_list);
        mSrl_notUpdater = findViewById(R.id.srl_notifications_list);
        mSrl_notUpdater.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.accent));
        mSrl_notUpdater.setOnRefreshListener(this::retrieveFirstNotificationsPage);

        RecyclerView notificationsRv = findViewById(R.id.rv_notifications_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Set layout manager
        notificationsRv.setLayoutManager(layoutManager);

        // Set up the scroll listener
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Check if we have more available items to get to
                if (mAdapter.getTotalItems() > totalItemsCount) {
                    // The flag keeps the listener from asking for this page again before the
                    // response arrives. The adapter change is posted because RecyclerView rejects
                    // adapter notifications made inside a scroll callback.
                    endlessRecyclerViewScrollListener.setLoading(true);
                    mHandler.post(() -> mAdapter.setLoadingItems(true));
                    // Make request to get more data
                    retrieveNotifications(page);
                }
            }
        };
        // Set the scroll listener to the recyclerview
        mAdapter = new NotificationsListAdapter();
        // The adapter must exist before retrieveFirstNotificationsPage below, which clears it.
        notificationsRv.setAdapter(mAdapter);
        notificationsRv.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Load first page
        retrieveFirstNotificationsPage();
    }

    //region Toolbar
    private void configureToolbar() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        Drawable closeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_close_clear);
        closeDrawable.setAlpha(150);
        getCustomActionBar().setHomeAsUpIndicator(closeDrawable);
        setUpButton(true);
        setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_NOTIFICACIONES));
    }
    //endregion

    //region Webservice
    private void retrieveFirstNotificationsPage() {
        mSrl_notUpdater.setRefreshing(true);
        // Resetting the scroll listener together with clearing the adapter lets its page numbering
        // restart from 0 along with the emptied list.
        endlessRecyclerViewScrollListener.resetState();
        mAdapter.clearData();
        retrieveNotifications(0);
    }

    private void retrieveNotifications(int currentPage) {
        if (mWSFilter == null) {
            // Sorted by entry date, newest first.
            mWSFilter = new WSFilter("entryDate", "desc");
        }
        requestWebservice(new NotificationsListRequest(mWSFilter, currentPage), this);
    }

    @Override
    public void onCallObtained(String logicName, BaseResponse response) {
        super.onCallObtained(logicName, response);
        // The spinner stops for any response, including failures and other logic names.
        mSrl_notUpdater.setRefreshing(false);
        if (response.isSuccess() && logicName.equals("NOTIFICATIONS_LIST")) {
            mAdapter.populateAdapter((NotificationsListResponse) response);
            // Only a successful page clears the scroll listener's loading flag.
            endlessRecyclerViewScrollListener.setLoading(false);
        }
        manageEmptyList();
    }
    //endregion

    private void manageEmptyList() {
        // getItemCount includes the progress row, so the empty message stays hidden while a page
        // is loading.
        if (mAdapter.getItemCount() > 0) {
            mTv_notificationsEmpty.setVisibility(View.GONE);
        } else {
            mTv_notificationsEmpty.setVisibility(View.VISIBLE);
        }
    }

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        menu.findItem(R.id.menu_notifications_configure).setTitle(I18nUtils.getTranslatedResource(R.string.TR_CONFIGURAR));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notifications_configure) {
            // Opens the notification settings screen on top of this list.
            ConfigureNotificationsActivity.start(NotificationsListActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion
}
