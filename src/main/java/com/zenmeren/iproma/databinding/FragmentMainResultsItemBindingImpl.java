/*
 * Keeps one list row in step with its PreSampleDraftsItemViewModel and forwards row clicks to it.
 * setViewModel stores the model, sets dirty bit 0x1 and requests a rebind. executeBindings then
 * reads date, title, description, subtitle and icon from the model and pushes them into the views.
 * The click listener is installed only on passes that carry bit 0x2 from invalidateAll. Clicks
 * reach _internalCallbackOnClick through mCallback1.
 */
package com.zenmeren.iproma.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.generated.callback.OnClickListener;

public class FragmentMainResultsItemBindingImpl extends FragmentMainResultsItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the alarm image is located by id, in slot 6; the bound views in slots 0 to 5 are
        // found by their binding tags, giving an array of 7.
        sViewsWithIds.put(R.id.img_main_results_item_alarm, 6);
    }
    // views
    @NonNull
    private final com.zenmeren.iproma.custom.I18nTextView mboundView3;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback1;

    public FragmentMainResultsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentMainResultsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[5]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[4]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[2]
            );
        this.imgMainResultsItemImage.setTag(null);
        // Slot 3 is the subtitle view, which has no public field; it is kept because
        // executeBindings sets its text and visibility.
        this.mboundView3 = (com.zenmeren.iproma.custom.I18nTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.rlMainResultsItemContainer.setTag(null);
        this.tvMainResultsItemDate.setTag(null);
        this.tvMainResultsItemDescription.setTag(null);
        this.tvMainResultsItemIdAndStatus.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Runs after mCallback1 is created, so the first pass, which carries bit 0x2, can install
        // it on the row container.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Because 0x2 lies inside the 0x3 mask that
                // executeBindings tests, a pending 0x1 from setViewModel is still covered and
                // every view is refreshed.
                mDirtyFlags = 0x2L;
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
        // Only BR.viewModel is accepted; any other id returns false and stores nothing.
        if (com.zenmeren.iproma.BR.viewModel == variableId) {
            setViewModel((com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 on its own refreshes texts, image and visibility but not the click listener,
            // which needs 0x2.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that viewModel changed, then schedules a binding pass.
        notifyPropertyChanged(com.zenmeren.iproma.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDate = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelSubTitle = null;
        boolean viewModelSubTitleIsEmpty = false;
        java.lang.String viewModelDescription = null;
        // Read once into a local, so a setViewModel call during the pass cannot swap models
        // halfway through.
        com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel viewModel = mViewModel;
        java.lang.Integer viewModelIconDrawable = null;
        int viewModelIconDrawableSafeUnbox = 0;
        int viewModelSubTitleIsEmptyViewGoneViewVisible = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model every value stays at its default: null texts, icon 0 and a
                // visible subtitle view.
                if (viewModel != null) {
                    // read viewModel.date
                    viewModelDate = viewModel.getDate();
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                    // read viewModel.iconDrawable
                    viewModelIconDrawable = viewModel.getIconDrawable();
                    // read viewModel.subTitle
                    viewModelSubTitle = viewModel.getSubTitle();
                }


                // unbox viewModel.iconDrawable, 0 when null
                viewModelIconDrawableSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIconDrawable);
                // read ViewModel.subTitle.isEmpty()
                viewModelSubTitleIsEmpty = (viewModelSubTitle) != null ? viewModelSubTitle.isEmpty() : false;
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelSubTitleIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read ViewModel.subTitle.isEmpty() ? View.GONE : View.VISIBLE
                viewModelSubTitleIsEmptyViewGoneViewVisible = ((viewModelSubTitleIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null iconDrawable becomes 0 through safeUnbox, so setDrawableResource receives 0
            // rather than null.
            com.zenmeren.iproma.utils.BindingAdapters.setDrawableResource(this.imgMainResultsItemImage, viewModelIconDrawableSafeUnbox);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelSubTitle);
            // A subTitle of "" hides the view with GONE. A subTitle of null or "abc" keeps it
            // VISIBLE, because null counts as not empty.
            this.mboundView3.setVisibility(viewModelSubTitleIsEmptyViewGoneViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMainResultsItemDate, viewModelDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMainResultsItemDescription, viewModelDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMainResultsItemIdAndStatus, viewModelTitle);
        }
        // After construction only invalidateAll sets bit 0x2, so the listener is set on the first
        // pass and not on model changes.
        if ((dirtyFlags & 0x2L) != 0) {

            this.rlMainResultsItemContainer.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel viewModel = mViewModel;



        // The model is read when the click happens, so the row acts on its latest model, and a
        // click with no model set is ignored. sourceId is not checked because mCallback1, with id
        // 1, is the only callback.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onItemClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): viewModel.subTitle.isEmpty() ? View.GONE : View.VISIBLE
        flag 3 (0x8L): viewModel.subTitle.isEmpty() ? View.GONE : View.VISIBLE
    flag mapping end*/
}
