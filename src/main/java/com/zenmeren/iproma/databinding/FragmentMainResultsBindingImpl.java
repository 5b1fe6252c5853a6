/*
 * Maps the fragment_main_results views into the parent's fields and wires one behaviour: a click
 * on llButtonContinueDraft opens PreSampleDraftsActivity. The constructor maps the views, then
 * invalidateAll sets the only dirty bit and schedules a rebind. executeBindings then installs the
 * click consumer and a selectable background through BindingAdapters. There are no variables or
 * observed fields, so nothing else sets that bit, and the wiring repeats only if invalidateAll is
 * called again.
 */
package com.zenmeren.iproma.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity;
import com.zenmeren.iproma.utils.BindingAdapters;

import java9.util.function.Consumer;

public class FragmentMainResultsBindingImpl extends FragmentMainResultsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views located by id fill slots 2 to 15. Slot 0 is the root and slot 1 is
        // llButtonContinueDraft; mapBindings finds those two by their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_results_filter_root_container, 2);
        sViewsWithIds.put(R.id.ll_frgm_main_results_filter_container, 3);
        sViewsWithIds.put(R.id.img_frgm_results_clear_filter, 4);
        sViewsWithIds.put(R.id.tv_frgm_main_results_filter_results, 5);
        sViewsWithIds.put(R.id.img_frgm_results_change_filter, 6);
        sViewsWithIds.put(R.id.fl_frgm_main_results_export_container, 7);
        sViewsWithIds.put(R.id.tv_frgm_main_results_filter, 8);
        sViewsWithIds.put(R.id.ll_frgm_main_results_top_empty, 9);
        sViewsWithIds.put(R.id.ll_frgm_main_results_bottom_empty, 10);
        sViewsWithIds.put(R.id.srl_frgm_main_results_refresh, 11);
        sViewsWithIds.put(R.id.rv_frgm_main_results_list, 12);
        sViewsWithIds.put(R.id.tv_frgm_main_results_similar, 13);
        sViewsWithIds.put(R.id.tv_frgm_main_results_empty_list, 14);
        sViewsWithIds.put(R.id.fab_frgm_main_results_scan, 15);
    }

    public FragmentMainResultsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is one more than the highest slot, 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentMainResultsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[15]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[11]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[14]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[8]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[5]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[13]
            );
        // These two were found by tag, so their tags are cleared once mapping is done; setRootTag
        // then stores this binding on the root.
        this.llButtonContinueDraft.setTag(null);
        this.rlMainResultsParent.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 so the first executeBindings pass installs the click handler.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a bit set while the pass runs survives
        // for the next rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // After construction only invalidateAll sets bit 0x1, so this block runs on the first pass
        // and after later invalidations.
        if ((dirtyFlags & 0x1L) != 0) {
            // the click consumer is created once and reused
            if (mPreSampleDraftsActivityLaunchJava9UtilFunctionConsumer == null) {
                mPreSampleDraftsActivityLaunchJava9UtilFunctionConsumer = new ConsumerImpl();
            }
            // The handler passed here is a Consumer of Context, not a View listener;
            // BindingAdapters.setOnClickListener decides which Context it receives.
            BindingAdapters.setOnClickListener(this.llButtonContinueDraft, mPreSampleDraftsActivityLaunchJava9UtilFunctionConsumer);
            BindingAdapters.injectSelectableBackground(this.llButtonContinueDraft, true);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public static class ConsumerImpl implements Consumer<Context> {
        /**
         * Static, so it holds no reference to the binding; each call starts
         * PreSampleDraftsActivity with the Context passed in.
         */
        @Override
        public void accept(Context param0) {
            PreSampleDraftsActivity.launch(param0);
        }
    }
    /**
     * Null until the first binding pass, then kept for the binding's lifetime.
     */
    private ConsumerImpl mPreSampleDraftsActivityLaunchJava9UtilFunctionConsumer;
}
