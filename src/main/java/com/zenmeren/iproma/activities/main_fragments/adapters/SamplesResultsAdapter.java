/*
 * Feeds a RecyclerView with sample rows that grow page by page, plus one trailing progress row
 * while the next page is loading. Callers add pages through populateAdapter, show or hide the
 * progress row with setLoadingItems or stopLoading, and reset everything with clearData.
 * getItemCount, getItemViewType and onBindViewHolder all read the same sample list and loading
 * flag, so the index equal to the sample count is the progress row only while that flag is set. A
 * second list keeps every loaded sample so filterItems can rebuild the visible list by id. Row
 * taps go to the click listener with the sample and its position.
 */
package com.zenmeren.iproma.activities.main_fragments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;

import java.util.ArrayList;
import java.util.List;

public class SamplesResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PROGRESS_TYPE = 1;
    private static final int ITEM_TYPE = 2;

    /**
     * Visible rows; after filterItems it holds only the matching subset, and positions given to
     * the listener and to updateSampleAlarmsAndIncidences index into this list.
     */
    private List<Sample> mSamples;
    /**
     * Every loaded sample in load order, holding the same Sample objects as mSamples; filterItems
     * reads from it but never changes it.
     */
    private List<Sample> mSamplesCopy;
    private ISamplesClickListener mListener;
    /**
     * Total reported by the last populate call; a caller can compare it with the loaded count to
     * decide whether another page exists.
     */
    private int totalItems;
    /**
     * When true, getItemCount reports one extra row past the last sample for the progress
     * indicator.
     */
    private boolean loadingItems;

    public SamplesResultsAdapter(ISamplesClickListener listener) {
        mListener = listener;
        mSamples = new ArrayList<>();
        mSamplesCopy = new ArrayList<>();
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public boolean isLoadingItems() {
        return loadingItems;
    }

    public void setLoadingItems(boolean loadingItems) {
        this.loadingItems = loadingItems;
        // The progress row's index is the sample count: with 10 samples it refreshes row 9 and
        // inserts or removes row 10.
        notifyItemChanged(mSamples.size() - 1);
        if (loadingItems) notifyItemInserted(mSamples.size());
        else notifyItemRemoved(mSamples.size());
    }

    public void clearData() {
        totalItems = 0;
        mSamples.clear();
        mSamplesCopy.clear();
        setLoadingItems(false);
        notifyDataSetChanged();
    }

    /**
     * Removes the progress row only if it is showing, so a repeated call sends no notifications.
     */
    public void stopLoading() {
        if (isLoadingItems()) setLoadingItems(false);
    }

    public void populateAdapter(List<Sample> samples) {
        // Here the total is just the size of this batch, unlike the response overload, which takes
        // the server's total.
        totalItems = samples.size();
        // Taken before the add, so it points at the first new row, which is the progress row's
        // index while loading.
        int lastIndex = mSamples.size();
        if (!samples.isEmpty()) {
            mSamples.addAll(samples);
            mSamplesCopy.addAll(samples);
            // The progress row sat at lastIndex, so it is removed before the new rows are inserted
            // from the same index; the flag is cleared directly, as the removal is reported here.
            if (isLoadingItems()) {
                notifyItemRemoved(lastIndex);
                notifyItemChanged(lastIndex - 1);
                loadingItems = false;
            } else {
                notifyItemChanged(lastIndex);
            }
            // With 10 samples and the progress row at 10, a batch of 5 removes row 10, refreshes
            // row 9, then inserts rows 10 to 14, leaving 15 rows.
            notifyItemRangeInserted(lastIndex, samples.size());
        }
    }

    public void populateAdapter(SamplesResponse samplesResponse) {
        // Server total, which can exceed what is loaded. When the response has no samples only the
        // total changes, and any progress row stays until stopLoading or setLoadingItems(false)
        // removes it.
        totalItems = samplesResponse.getTotal();
        int lastIndex = mSamples.size();
        if (samplesResponse.hasSamples()) {
            mSamples.addAll(samplesResponse.getRetrievedSamples());
            mSamplesCopy.addAll(samplesResponse.getRetrievedSamples());
            if (isLoadingItems()) {
                notifyItemRemoved(lastIndex);
                notifyItemChanged(lastIndex - 1);
                loadingItems = false;
            } else {
                notifyItemChanged(lastIndex);
            }
            notifyItemRangeInserted(lastIndex, samplesResponse.getRetrievedSamples().size());
        }
    }

    /**
     * The Sample object is shared with mSamplesCopy, so the new counts survive a later
     * filterItems; the redraw lets the alarm icon follow numAlarms. A position at or past the end
     * of the visible list is ignored.
     */
    public void updateSampleAlarmsAndIncidences(int position, int numAlarms, int numIncidences) {
        if (mSamples.size() > 0 && position < mSamples.size()) {
            Sample originalSample = mSamples.get(position);
            originalSample.setNumAlerts(numAlarms);
            originalSample.setNumIncidents(numIncidences);
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Any type other than ITEM_TYPE gets the progress holder; its layout is inflated without a
        // parent, so its XML root layout params are dropped and ProgressBarHolder supplies them.
        if (viewType != ITEM_TYPE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress_recyclerview, null);
            return new ProgressBarHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_results_item, parent, false);
            return new SampleItemHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_TYPE) {
            // The sample and position are captured when the row is bound and passed unchanged to
            // the listener on tap.
            final Sample sample = mSamples.get(position);
            SampleItemHolder sampleItemHolder = (SampleItemHolder) holder;
            // Add listener to relativelayout
            sampleItemHolder.mRl_itemContainer.setOnClickListener(view -> mListener.onSampleItemClick(sample, position));
            sampleItemHolder.bindItem(sample);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last sample can be the progress row, and only while loading:
        // with 10 samples loading, index 10 is PROGRESS_TYPE and 0 to 9 are ITEM_TYPE.
        if (position == mSamples.size() && isLoadingItems()) {
            return PROGRESS_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    /**
     * Case-sensitive substring match on the id number over all loaded samples; an empty filter
     * brings back every sample. The whole list is refreshed because matches can drop out at any
     * position.
     */
    public void filterItems(String filter) {
        mSamples.clear();
        for (Sample sample : mSamplesCopy) {
            if (sample.getIdNumber().contains(filter)) {
                mSamples.add(sample);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return isLoadingItems() ? mSamples.size() + 1 : mSamples.size();
    }

    public interface ISamplesClickListener {
        void onSampleItemClick(Sample sample, int position);
    }

    static class SampleItemHolder extends RecyclerView.ViewHolder {
        ImageView mImg_itemImage;
        ImageView mImg_itemAlarm;
        RelativeLayout mRl_itemContainer;
        TextView mTv_itemTitle;
        TextView mTv_itemDescription;
        TextView mTv_itemDate;

        public SampleItemHolder(@NonNull View itemView) {
            super(itemView);
            mRl_itemContainer = itemView.findViewById(R.id.rl_main_results_item_container);
            mImg_itemImage = itemView.findViewById(R.id.img_main_results_item_image);
            mImg_itemAlarm = itemView.findViewById(R.id.img_main_results_item_alarm);
            mTv_itemTitle = itemView.findViewById(R.id.tv_main_results_item_id_and_status);
            mTv_itemDescription = itemView.findViewById(R.id.tv_main_results_item_description);
            mTv_itemDate = itemView.findViewById(R.id.tv_main_results_item_date);
        }

        public void bindItem(Sample sample) {
            mTv_itemTitle.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_SAMPLE_ID_AND_STATUS_PLACEHOLDER), sample.getIdNumber(), sample.getStatusString()));
            mTv_itemDescription.setText(sample.getCompleteDescription());
            mTv_itemDate.setText(sample.getSampleDateString());
            mImg_itemImage.setImageResource(sample.getSampleImageResource());
            // With no alerts the icon is set to GONE, so it takes no space in the row rather than
            // leaving a blank gap.
            mImg_itemAlarm.setVisibility(sample.getNumAlerts() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    static class ProgressBarHolder extends RecyclerView.ViewHolder {

        public ProgressBarHolder(@NonNull View itemView) {
            super(itemView);
            // Full width and content height, since inflating without a parent left the view with
            // no layout params from its XML.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
