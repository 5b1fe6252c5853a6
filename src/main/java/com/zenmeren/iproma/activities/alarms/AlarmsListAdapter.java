/*
 * Shows a list of SampleAlarm rows in a RecyclerView, with one extra progress row after the last
 * alarm while loadingItems is true. Pages from an AlarmListResponse are appended with fine-grained
 * change notices, and totalItems records the total reported by the response. Each bind rewires the
 * row's click, more-options and switch listeners to the IAlarmsMoreInfo listener, passing the
 * alarm and its bind-time position. Helpers for the first row handle a legal alarm and its id, and
 * updateItem applies an active flag to one row.
 */
package com.zenmeren.iproma.activities.alarms;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.webservice.alarms.list.AlarmListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase encargada de contemplar la inflación de un CardView asociado a una alarma configurada en el listado
 *
 */
public class AlarmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Global Properties

    private static final int PROGRESS_TYPE = 1;
    /**
     * Every position except the trailing progress row uses this type.
     */
    private static final int ITEM_TYPE = 2;
    /**
     * With the first constructor, this is the caller's own list object, so changes made through
     * either side are seen by both.
     */
    private final List<SampleAlarm> mSampleAlarms;
    private final IAlarmsMoreInfo mListener;
    /**
     * Set from the response total on each page and reset to the current row count by stopLoading.
     * It is never derived from the list size while pages arrive.
     */
    private int totalItems;
    /**
     * When true, getItemCount adds one row at index mSampleAlarms.size() for the spinner.
     */
    private boolean loadingItems;


    public AlarmsListAdapter(List<SampleAlarm> samplesAlarms, IAlarmsMoreInfo listener) {
        mSampleAlarms = samplesAlarms;
        mListener = listener;
    }

    public AlarmsListAdapter(IAlarmsMoreInfo listener) {
        mSampleAlarms = new ArrayList<>();
        mListener = listener;
    }

    //endregion

    //region Adapter Methods

    public void populateAdapter(List<SampleAlarm> pList) {
        // Replaces the contents in place and redraws everything. The loading flag and totalItems
        // are left unchanged.
        mSampleAlarms.clear();
        mSampleAlarms.addAll(pList);

        notifyDataSetChanged();
    }

    /**
     * Appends one page of results; the alarm count is read before the add, so it is the progress
     * row's index if one is showing, and the index of the first new row.
     */
    public void populateAdapter(AlarmListResponse alarmsResponse) {
        // The total is taken even when the page is empty.
        totalItems = alarmsResponse.getTotal();
        int previousItemCount = mSampleAlarms.size();
        // An empty page sends no notices and leaves the loading flag and progress row as they
        // were; stopLoading or setLoadingItems clears them.
        if (alarmsResponse.hasAlarms()) {
            mSampleAlarms.addAll(alarmsResponse.getRetrievedList());

            // The progress row sat at previousItemCount; it is removed and the last real row is
            // refreshed. The flag is cleared directly, as its removal is already reported.
            if (isLoadingItems()) {
                notifyItemRemoved(previousItemCount);
                notifyItemChanged(previousItemCount - 1);
                loadingItems = false;
            } else {
                notifyItemChanged(previousItemCount);
            }
            // For example, 10 items plus a spinner and a page of 5 gives remove at 10, change at
            // 9, and insert of 5 at 10.
            notifyItemRangeInserted(previousItemCount, alarmsResponse.getRetrievedList().size());
        }
    }

    /**
     * The flag is cleared first, so getItemCount no longer counts the progress row and totalItems
     * becomes the alarm count.
     */
    public void stopLoading() {
        if (isLoadingItems()) setLoadingItems(false);
        totalItems = getItemCount();
    }

    public void removeItem(int position) {
        mSampleAlarms.remove(position);
        notifyItemRemoved(position);
        // Rows below the removed one are rebound so their listeners capture the new, shifted
        // positions instead of the old ones.
        notifyItemRangeChanged(position, mSampleAlarms.size());
    }

    public int getTotalItems() {
        return totalItems;
    }

    public boolean isLoadingItems() {
        return loadingItems;
    }

    public void setLoadingItems(boolean loadingItems) {
        this.loadingItems = loadingItems;
        // The progress row's index is the alarm count: the last alarm is refreshed and the
        // progress row after it is inserted or removed.
        notifyItemChanged(mSampleAlarms.size() - 1);
        if (loadingItems) notifyItemInserted(mSampleAlarms.size());
        else notifyItemRemoved(mSampleAlarms.size());
    }

    /**
     * Resets the total, empties the list, drops the progress row and then redraws every row.
     */
    public void clearData() {
        totalItems = 0;
        mSampleAlarms.clear();
        setLoadingItems(false);
        notifyDataSetChanged();
    }

    //endregion

    //region Life cycle

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView;
        // Any type other than ITEM_TYPE gets the progress layout. It is inflated without a parent,
        // so ProgressBarHolder supplies its layout params.
        if (viewType != ITEM_TYPE) {
            return new ProgressBarHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progress_recyclerview, null));
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_alarms_list_item, viewGroup, false);
            return new ItemHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Progress rows need no binding. For item rows the position is also the list index, since
        // the progress row can only sit after the last alarm.
        if (viewHolder.getItemViewType() == ITEM_TYPE) {
            final SampleAlarm mSampleAlarm = mSampleAlarms.get(position);
            final ItemHolder mItemViewHolder = (ItemHolder) viewHolder;

            //Inicializamos los datos que necesitamos en la vista
            mItemViewHolder.bindItem(mSampleAlarm);

            // Listeners are set again on each bind, so a recycled holder always reports the alarm
            // it currently shows.
            mItemViewHolder.mRl_parent.setOnClickListener(view -> {
                if (mListener != null)
                    mListener.onAlarmItemClick(mSampleAlarm);
            });

            mItemViewHolder.mImg_moreOptions.setOnClickListener(view -> {
                if (mListener != null)
                    mListener.onMoreOptionsClick(mItemViewHolder.mImg_moreOptions, mSampleAlarm, position);
            });

            // bindItem runs before this listener is replaced and sets the switch while it is
            // disabled. The isEnabled check stops that programmatic change from reaching the
            // listener, so only user toggles are reported.
            mItemViewHolder.mSc_status.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (mListener != null && compoundButton.isEnabled())
                    mListener.onAlarmStatusChanged(isChecked, mSampleAlarm, position);
            });

        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 alarms while loading gives 11 rows; without loading it gives 10.
        return mSampleAlarms.size() + ((isLoadingItems()) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last alarm can be the progress row, and only while loading.
        // With 10 alarms, position 10 is PROGRESS_TYPE when loading.
        if (position == mSampleAlarms.size()) {
            if (isLoadingItems()) {
                return PROGRESS_TYPE;
            }
        }
        return ITEM_TYPE;
    }
    //endregion

    //region ViewHolder

    public interface IAlarmsMoreInfo {
        /**
         * Fired by a tap on the row's root view; nothing happens when the adapter has no listener.
         */
        void onAlarmItemClick(SampleAlarm paramSampleAlarm);

        /**
         * Receives the position captured at bind time, which removeItem refreshes by rebinding the
         * rows below.
         */
        void onAlarmStatusChanged(boolean paramIsChecked, SampleAlarm paramSampleAlarm, int paramPosition);

        /**
         * The options icon is hidden for legal and arrival-notice alarms, so this fires only for
         * other types.
         */
        void onMoreOptionsClick(ImageView paramMoreOptions, SampleAlarm paramSampleAlarm, int paramPosition);
    }

    //endregion

    //region Alarms methods

    static class ProgressBarHolder extends RecyclerView.ViewHolder {
        public ProgressBarHolder(View view) {
            super(view);

            // Full width and content height, replacing the params the view lacks because it was
            // inflated with no parent.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);


        }
    }

    /**
     * first is the row index and second the new active state; the rebind updates the switch and
     * the dimming.
     */
    public void updateItem(Pair<Integer, Boolean> editedAlarm) {
        mSampleAlarms.get(editedAlarm.first).setActive(editedAlarm.second);
        notifyItemChanged(editedAlarm.first);
    }

    /**
     * Checks the first row only: true when it is a legal alarm that already has an id.
     */
    public boolean legalAlarmIsAvailable() {

        return !mSampleAlarms.isEmpty()
                && mSampleAlarms.get(0).getAlarmType() == SampleAlarm.ALARM_TYPE_LEGAL
                && mSampleAlarms.get(0).hasId();

    }

    /**
     * Ids of zero or less change nothing. Otherwise the id is stored only when the first row is a
     * legal alarm, and row 0 is redrawn.
     */
    public void updateLegalAlarm(long newId) {
        if (newId > 0L) {
            if (!mSampleAlarms.isEmpty() && mSampleAlarms.get(0).getAlarmType() == SampleAlarm.ALARM_TYPE_LEGAL)
                mSampleAlarms.get(0).setAlarmId(newId);
            notifyItemChanged(0);
        }

    }
    //endregion


    static class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRl_parent;
        ImageView mImg_image,
                mImg_moreOptions;
        TextView mTv_title,
                mTv_date,
                mTv_description;
        SwitchCompat mSc_status;

        public ItemHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be a RelativeLayout, or this cast fails.
            mRl_parent = (RelativeLayout) itemView;
            mImg_image = itemView.findViewById(R.id.img_alarm_list_item_image);
            mImg_moreOptions = itemView.findViewById(R.id.img_alarm_list_item_more_option);
            mTv_title = itemView.findViewById(R.id.tv_alarm_list_item_title);
            mTv_date = itemView.findViewById(R.id.tv_alarm_list_item_date);
            mTv_description = itemView.findViewById(R.id.tv_alarm_list_item_description);
            mSc_status = itemView.findViewById(R.id.sc_alarm_list_item_status);
        }

        public void bindItem(SampleAlarm sampleAlarm) {
            mTv_title.setText(sampleAlarm.getAlarmTitle());
            mTv_date.setText(sampleAlarm.getUntilDateString());
            mTv_description.setText(sampleAlarm.getAlarmDescription());
            mSc_status.setEnabled(false);
            mSc_status.setChecked(sampleAlarm.isActive());
            mSc_status.setEnabled(true);

            // The image background comes from the drawable id the alarm supplies.
            mImg_image.setBackground(ContextCompat.getDrawable(mImg_image.getContext(), sampleAlarm.getAlarmBackgroundDrawableId()));

            // Los tipos 0 y 3 no tienen menú de opciones
            if(sampleAlarm.getAlarmType() == SampleAlarm.ALARM_TYPE_LEGAL
                    || sampleAlarm.getAlarmType() == SampleAlarm.ALARM_TYPE_AVISOS_DE_LLEGADA) {
                mImg_moreOptions.setVisibility(View.GONE);
            } else {
                mImg_moreOptions.setVisibility(View.VISIBLE);
            }


            // Inactive alarms show their texts at 60% opacity. Both branches set alpha, because a
            // recycled holder may still carry the other state.
            if (!sampleAlarm.isActive()){
                mTv_title.setAlpha(0.6f);
                mTv_date.setAlpha(0.6f);
                mTv_description.setAlpha(0.6f);
            }else{
                mTv_title.setAlpha(1f);
                mTv_date.setAlpha(1f);
                mTv_description.setAlpha(1f);
            }

        }
    }


}
