/*
 * Keeps the pre-sample drafts screen in step with its view model by using dirty bits to decide
 * which parts of the views to refresh. Several kinds of event each set one bit in mDirtyFlags and
 * request a rebind: setViewModel, invalidateAll, and changes to the two observed LiveData values,
 * which arrive through onFieldChange. executeBindings later takes a snapshot of the bits and
 * refreshes only the views that depend on them. The three nested listener classes let the toolbar,
 * the refresh gesture and the sample list call into the current view model, and one instance of
 * each is reused across rebinds.
 */
package com.zenmeren.iproma.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.pre_sample_drafts.ListSamplesRecyclerView;
import com.zenmeren.iproma.custom.I18nTextView;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.utils.BindingAdapters;

import java.util.List;

public class ActivityPreSampleDraftsBindingImpl extends ActivityPreSampleDraftsBinding {

    /**
     * Both tables are null, so every view this binding keeps is located by its binding tag rather
     * than by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ListSamplesRecyclerView samplesRecyclerView;
    @NonNull
    private final I18nTextView emptyText;
    /**
     * Listener objects are created on first use and then kept, so rebinding with a new view model
     * only swaps their target.
     */
    @Nullable
    private OnRefreshListenerImpl mOnRefreshListener;
    @Nullable
    private RunnableImpl mOnBackPressedRunnable;
    @Nullable
    private ItemClickListenerImpl mOnItemClickListener;
    // pending dirty flags
    private long mDirtyFlags = -1L;

    public ActivityPreSampleDraftsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the number of tracked views: the root at index 0, toolbar at 1, swipe-refresh
        // at 2, list at 3 and empty text at 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityPreSampleDraftsBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 2 declares two observed fields: isLoadingDrafts as local field 0 and drafts as local
        // field 1, matching onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Each located view's tag is cleared after mapping so the binding marker does not linger
        // on it.
        this.rootLayout.setTag(null);
        this.samplesRecyclerView = (ListSamplesRecyclerView) bindings[3];
        this.samplesRecyclerView.setTag(null);
        this.emptyText = (I18nTextView) bindings[4];
        this.emptyText.setTag(null);
        this.srl.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit: every mask tested in executeBindings (0xd, 0xe,
                // 0xc, 0x8) contains it, so all views are rewritten, including the static toolbar
                // title and tint.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including those from LiveData changes, means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is recognised; any other id returns false so the caller
        // knows it was not applied.
        if (com.zenmeren.iproma.BR.viewModel == variableId) {
            setViewModel((com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 falls within the masks 0xd, 0xe and 0xc, so a new view model refreshes loading
            // state, the list and all listeners, but not the static toolbar setup.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.zenmeren.iproma.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoadingDrafts((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelDrafts((androidx.lifecycle.LiveData<java.util.List<com.zenmeren.iproma.model.Sample>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoadingDrafts(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsLoadingDrafts, int fieldId) {
        // Only a whole-value change (BR._all) marks the loading bit 0x1; other field ids are
        // ignored and return false.
        if (fieldId == com.zenmeren.iproma.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDrafts(androidx.lifecycle.LiveData<java.util.List<com.zenmeren.iproma.model.Sample>> ViewModelDrafts, int fieldId) {
        // Marks 0x2, which only the 0xe mask contains, so a new drafts list refreshes the list and
        // empty text without rebinding listeners.
        if (fieldId == com.zenmeren.iproma.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change arriving during binding
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsLoadingDraftsSafeUnbox = false;
        ListSamplesRecyclerView.ItemClickListener viewModelOnItemClicked = null;
        List<Sample> viewModelDraftsGetValue = null;
        Runnable viewModelOnToolbarButtonBackPressed = null;
        Boolean viewModelIsLoadingDraftsGetValue = null;
        LiveData<Boolean> viewModelIsLoadingDrafts = null;
        LiveData<List<Sample>> viewModelDrafts = null;
        SwipeRefreshLayout.OnRefreshListener viewModelOnRefreshControlTriggeredAndroidxSwipeRefreshLayoutOnRefreshListener = null;
        boolean viewModelDraftsIsEmpty = false;
        int viewModelDraftsIsEmptyViewEmptyTextVISIBLEGONE = 0;

        com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel viewModel = mViewModel;

        // Mask 0xd is the loading bit 0x1 plus 0x4 and 0x8, so this block runs for loading-state
        // changes, a new view model or a full refresh.
        if ((dirtyFlags & 0xdL) != 0) {


                if (viewModel != null) {
                    // read viewModel.isLoadingDrafts()
                    viewModelIsLoadingDrafts = viewModel.isLoadingDrafts();
                }
                // Re-registering on every pass keeps local field 0 pointing at whichever LiveData
                // the current view model returns, or at null when there is none.
                updateLiveDataRegistration(0, viewModelIsLoadingDrafts);


                if (viewModelIsLoadingDrafts != null) {
                    // read viewModel.isLoadingDrafts().getValue()
                    viewModelIsLoadingDraftsGetValue = viewModelIsLoadingDrafts.getValue();
                }
            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoadingDrafts().getValue())
            viewModelIsLoadingDraftsSafeUnbox = ViewDataBinding.safeUnbox(viewModelIsLoadingDraftsGetValue);
        }
        // Example: drafts emits, so only 0x2 is set; 0x2 & 0xd is 0 and 0x2 & 0xc is 0, so only
        // this drafts block and its view updates run.
        if ((dirtyFlags & 0xeL) != 0) {


                if (viewModel != null) {
                    // read viewModel.getDrafts()
                    viewModelDrafts = viewModel.getDrafts();
                }
                updateLiveDataRegistration(1, viewModelDrafts);


                if (viewModelDrafts != null) {
                    // read viewModel.getDrafts().getValue()
                    viewModelDraftsGetValue = viewModelDrafts.getValue();
                }


                // read viewModel.getDrafts().getValue().isEmpty()
                viewModelDraftsIsEmpty = viewModelDraftsGetValue != null ? viewModelDraftsGetValue.isEmpty() : false;
            // The extra 0x10 or 0x20 bit is only recorded in the local copy of the flags for this
            // pass.
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelDraftsIsEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read viewModel.getDrafts().getValue().isEmpty() ? View.VISIBLE : View.GONE
                viewModelDraftsIsEmptyViewEmptyTextVISIBLEGONE = ((viewModelDraftsIsEmpty) ? (View.VISIBLE) : (View.GONE));
        }
        // Mask 0xc covers only a new view model or a full refresh, because the callbacks depend on
        // the view model object itself and not on its LiveData values.
        if ((dirtyFlags & 0xcL) != 0) {


                if (viewModel != null) {
                    // read viewModel::onItemClicked
                    viewModelOnItemClicked = (((mOnItemClickListener == null) ? (mOnItemClickListener = new ItemClickListenerImpl()) : mOnItemClickListener).setValue(viewModel));
                }


                if (viewModel != null) {
                    // read viewModel::onToolbarButtonBackPressed
                    viewModelOnToolbarButtonBackPressed = (((mOnBackPressedRunnable == null) ? (mOnBackPressedRunnable = new RunnableImpl()) : mOnBackPressedRunnable).setValue(viewModel));
                }


                if (viewModel != null) {
                    // read viewModel::onRefreshControlTriggered
                    viewModelOnRefreshControlTriggeredAndroidxSwipeRefreshLayoutOnRefreshListener = (((mOnRefreshListener == null) ? (mOnRefreshListener = new OnRefreshListenerImpl()) : mOnRefreshListener).setValue(viewModel));
                }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {

            // The list receives the raw value, which may be null when there is no view model or no
            // value yet.
            this.samplesRecyclerView.setData(viewModelDraftsGetValue);
            this.emptyText.setVisibility(viewModelDraftsIsEmptyViewEmptyTextVISIBLEGONE);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.samplesRecyclerView.setOnItemClickListener(viewModelOnItemClicked);
            com.zenmeren.iproma.utils.BindingAdapters.setOnRefresh(this.srl, viewModelOnRefreshControlTriggeredAndroidxSwipeRefreshLayoutOnRefreshListener);
            com.zenmeren.iproma.utils.BindingAdapters.setNavigationOnClickListener(this.toolbar, viewModelOnToolbarButtonBackPressed);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            BindingAdapters.setRefreshing(this.srl, viewModelIsLoadingDraftsSafeUnbox);
        }
        // Only a full refresh applies the title string and tinted navigation icon, since they come
        // from resources and never change with the view model.
        if ((dirtyFlags & 0x8L) != 0) {

            com.zenmeren.iproma.utils.BindingAdapters.setTitleTranslation(this.toolbar, this.toolbar.getResources().getString(R.string.TR_WAITING_PRESAMPLES));
            com.zenmeren.iproma.utils.BindingAdapters.setNavigationIconTint(this.toolbar, getColorFromResource(toolbar, R.color.white_alpha_50), androidx.appcompat.content.res.AppCompatResources.getDrawable(toolbar.getContext(), R.drawable.abc_vector_test));
        }
    }
    // Listener Stub Implementations
    public static class OnRefreshListenerImpl implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener{
        /**
         * Holds the view model that onRefresh forwards to; it is replaced on each rebind.
         */
        private com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel value;
        public OnRefreshListenerImpl setValue(com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel value) {
            this.value = value;
            // Returning null for a null value lets the caller hand the view no listener at all.
            return value == null ? null : this;
        }
        @Override
        public void onRefresh() {
            // Relies on setValue having stored a non-null view model, which holds whenever this
            // instance was actually given to the view.
            this.value.onRefreshControlTriggered();
        }
    }
    public static class RunnableImpl implements java.lang.Runnable{
        private com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel value;
        public RunnableImpl setValue(com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void run() {
            // Forwards the toolbar navigation click to the current view model's back handler.
            this.value.onToolbarButtonBackPressed();
        }
    }
    public static class ItemClickListenerImpl implements com.zenmeren.iproma.activities.pre_sample_drafts.ListSamplesRecyclerView.ItemClickListener{
        private com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel value;
        public ItemClickListenerImpl setValue(com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onItemClicked(com.zenmeren.iproma.model.Sample sample) {
            // Passes the clicked sample straight through to the view model.
            this.value.onItemClicked(sample);
        }
    }
}
