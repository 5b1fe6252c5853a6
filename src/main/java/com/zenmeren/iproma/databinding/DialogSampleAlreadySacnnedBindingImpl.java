/*
 * Binds a dialog layout that has a ConstraintLayout root and four I18nTextView children, with no
 * variables or expressions to evaluate. The constructor maps the views once, passes them to the
 * parent, then marks the binding dirty. The later executeBindings pass only clears that flag, so
 * hasPendingBindings turns false after the first pass and no view is ever changed here.
 */
package com.zenmeren.iproma.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;

public class DialogSampleAlreadySacnnedBindingImpl extends DialogSampleAlreadySacnnedBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the array mapBindings returns; slot 0 is the
        // root, so the highest slot, 4, gives the array size of 5 used below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.label_title, 1);
        sViewsWithIds.put(R.id.text_selected_responsible, 2);
        sViewsWithIds.put(R.id.button_cancel, 3);
        sViewsWithIds.put(R.id.button_accept, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogSampleAlreadySacnnedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogSampleAlreadySacnnedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields; the views follow the parent constructor's parameter order,
        // so bindings[4] (button_accept) goes first and bindings[1] (label_title) third.
        super(bindingComponent, root, 0
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[4]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[3]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[1]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used to find the root; setRootTag then stores this binding on
        // the root so a later bind call can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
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
        synchronized(this) {
            // There is nothing to bind, so the pass only resets the bit invalidateAll set.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
