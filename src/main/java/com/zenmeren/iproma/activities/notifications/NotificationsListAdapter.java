/*
 * Feeds a RecyclerView with notification rows that grow page by page, plus one trailing progress
 * row while the next page is loading. The owner adds pages with populateAdapter, shows or hides
 * the progress row with setLoadingItems, and resets with clearData. getItemCount, getItemViewType
 * and onBindViewHolder all read the same list and loading flag, so the index equal to the list
 * size is the progress row only while loading. Tapping a row hands the notification the context of
 * its row view.
 */
package com.zenmeren.iproma.activities.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.IPromaNotification;
import com.zenmeren.iproma.webservice.notifications.list.NotificationsListResponse;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PROGRESS_TYPE = 1;
    private static final int ITEM_TYPE = 2;

    private List<IPromaNotification> mNotificationsList;
    /**
     * Total reported by the last populate call; NotificationsListActivity compares it with the
     * loaded count to decide whether another page exists.
     */
    private int totalItems;
    /**
     * When true, one extra row past the last notification is reported for the progress indicator.
     */
    private boolean loadingItems;

    public NotificationsListAdapter() {
        mNotificationsList = new ArrayList<>();
    }

    public int getTotalItems() {
        return totalItems;
    }

    public boolean isLoadingItems() {
        return loadingItems;
    }

    public void setLoadingItems(boolean loadingItems) {
        this.loadingItems = loadingItems;
        // The progress row's index is the item count: with 10 items it refreshes row 9 and
        // inserts or removes the progress row at 10.
        notifyItemChanged(mNotificationsList.size() - 1);
        if (loadingItems) notifyItemInserted(mNotificationsList.size());
        else notifyItemRemoved(mNotificationsList.size());
    }

    /**
     * Resets the total, the list and the loading flag, then refreshes every row.
     */
    public void clearData() {
        totalItems = 0;
        mNotificationsList.clear();
        setLoadingItems(false);
        notifyDataSetChanged();
    }

    public void populateAdapter(List<IPromaNotification> notificationList) {
        // The total here is just this batch's size, whereas the response overload takes the
        // server's total.
        totalItems = notificationList.size();
        // Read before the add, so it is the insert point, which is the progress row's index while
        // loading.
        int lastIndex = mNotificationsList.size();
        if (!notificationList.isEmpty()) {
            mNotificationsList.addAll(notificationList);
            // The progress row sits at lastIndex, so it is removed first and the new rows are then
            // inserted from that index; the flag is cleared directly, as the removal is reported.
            if (isLoadingItems()) {
                notifyItemRemoved(lastIndex);
                notifyItemChanged(lastIndex - 1);
                loadingItems = false;
            } else {
                notifyItemChanged(lastIndex);
            }
            // With 20 rows and the progress row at 20, a batch of 10 removes row 20, refreshes row
            // 19, then inserts rows 20 to 29, leaving 30 rows.
            notifyItemRangeInserted(lastIndex, notificationList.size());
        }
    }

    public void populateAdapter(NotificationsListResponse notificationsListResponse) {
        // Server total, which can exceed what is loaded and drives further page requests. A
        // response with no notifications changes only the total and leaves any progress row in
        // place.
        totalItems = notificationsListResponse.getTotal();
        int lastIndex = mNotificationsList.size();
        if (notificationsListResponse.hasNotifications()) {
            mNotificationsList.addAll(notificationsListResponse.getNotificationsList());
            if (isLoadingItems()) {
                notifyItemRemoved(lastIndex);
                notifyItemChanged(lastIndex - 1);
                loadingItems = false;
            } else {
                notifyItemChanged(lastIndex);
            }
            notifyItemRangeInserted(lastIndex, notificationsListResponse.getNotificationsList().size());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Any type other than ITEM_TYPE gets the progress holder; its layout is inflated with no
        // parent, so ProgressBarHolder supplies the layout params.
        if (viewType != ITEM_TYPE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress_recyclerview, null);
            return new ProgressBarHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notifications_item, parent, false);
            return new ItemHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_TYPE) {
            // The tap is handled by the notification itself, which receives the context of the
            // tapped row's view.
            final IPromaNotification notificationItem = mNotificationsList.get(position);
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Create listener for item
            itemHolder.mRl_parent.setOnClickListener(view -> notificationItem.onNotificationClick(itemHolder.getContext()));
            itemHolder.bindItem(notificationItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last notification, and only while loading, is the progress
        // row; every other index is an item.
        if (position == mNotificationsList.size() && isLoadingItems()) {
            return PROGRESS_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot while loading is the progress row.
        return isLoadingItems() ? mNotificationsList.size() + 1 : mNotificationsList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRl_parent;

        ImageView mImg_notificationImage;
        TextView mTv_notificationTitle;
        TextView mTv_notificationDescription;
        TextView mTv_notificationDate;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root is cast to the clickable RelativeLayout; this cast fails if
            // that root is of another type.
            mRl_parent = (RelativeLayout) itemView;
            mImg_notificationImage = itemView.findViewById(R.id.img_notification_item_image);
            mTv_notificationTitle = itemView.findViewById(R.id.tv_notification_item_title);
            mTv_notificationDate = itemView.findViewById(R.id.tv_notification_item_date);
            mTv_notificationDescription = itemView.findViewById(R.id.tv_notification_item_description);
        }

        public void bindItem(@NonNull IPromaNotification notification) {
            // Load image
            mImg_notificationImage.setImageResource(notification.getNotificationImage());
            mTv_notificationTitle.setText(notification.getTitle());
            mTv_notificationDescription.setText(notification.getDescription());
            mTv_notificationDate.setText(notification.getFormattedDate());
        }

        /**
         * Context of the row view, passed to the notification when the row is tapped.
         */
        public Context getContext(){
            return mRl_parent.getContext();
        }
    }

    static class ProgressBarHolder extends RecyclerView.ViewHolder {

        public ProgressBarHolder(@NonNull View itemView) {
            super(itemView);
            // Full width and content height, replacing the layout params lost by inflating without
            // a parent.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
