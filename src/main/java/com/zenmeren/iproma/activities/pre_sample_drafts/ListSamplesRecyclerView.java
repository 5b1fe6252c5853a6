/*
 * Shows a vertical list of samples by wrapping a RecyclerView in a FrameLayout. Every constructor
 * calls initialize, which creates the drafts adapter, keeps it in mAdapter, attaches it with a
 * LinearLayoutManager and adds the RecyclerView as this view's child. After that, setData and
 * setOnItemClickListener forward to that same adapter instance.
 */
package com.zenmeren.iproma.activities.pre_sample_drafts;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.model.Sample;

import java.util.List;

public class ListSamplesRecyclerView extends FrameLayout {

    private PreSampleDraftsActivity.PreSampleDraftsAdapter mAdapter;

    public ListSamplesRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public ListSamplesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ListSamplesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ListSamplesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        super.addView(initializeRecyclerView());
    }

    private RecyclerView initializeRecyclerView() {
        final RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(initializeAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return recyclerView;
    }

    private PreSampleDraftsActivity.PreSampleDraftsAdapter initializeAdapter() {
        mAdapter = new PreSampleDraftsActivity.PreSampleDraftsAdapter();
        return mAdapter;
    }

    /**
     * The list is handed to the adapter's submitList, which diffs it against the current list by
     * sample id instead of rebuilding every row.
     */
    public void setData(final List<Sample> data) {
        mAdapter.submitList(data);
    }

    /**
     * The method reference turns this view's listener into the Consumer the adapter expects; a
     * null listener throws NullPointerException here, because the reference's receiver is
     * evaluated immediately.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mAdapter.setOnItemClickListener(itemClickListener::onItemClicked);
    }

    public interface ItemClickListener {
        void onItemClicked(final Sample sample);
    }
}
