/*
 * Supplies the view lookup for the confirm-person-to-assign dialog layout; the layout binds no
 * variables, so nothing is written to the views afterwards. The constructor uses a static
 * id-to-slot table to find the nine named views plus the root and passes them to the superclass.
 * After that the binding has no data to track: setVariable stores nothing, onFieldChange never
 * reports a change, and executeBindings only clears the dirty flags.
 */
package com.zenmeren.iproma.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;

public class DialogConfirmPersonToAssignBindingImpl extends DialogConfirmPersonToAssignBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; the slots must match the indices
        // read in the private constructor, with 0 left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.label_title, 1);
        sViewsWithIds.put(R.id.button_select_responsible, 2);
        sViewsWithIds.put(R.id.button_select_responsible_space_top, 3);
        sViewsWithIds.put(R.id.label_selected_responsible, 4);
        sViewsWithIds.put(R.id.image_chevron, 5);
        sViewsWithIds.put(R.id.text_selected_responsible, 6);
        sViewsWithIds.put(R.id.button_select_responsible_space_bottom, 7);
        sViewsWithIds.put(R.id.button_cancel, 8);
        sViewsWithIds.put(R.id.button_accept, 9);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // pending dirty flags
    private long mDirtyFlags = -1L;

    public DialogConfirmPersonToAssignBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The 10 is the array size: the root plus the nine views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private DialogConfirmPersonToAssignBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // A local field count of 0 means the base class registers no observers for this binding.
        super(bindingComponent, root, 0
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[9]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[8]
            , (android.view.View) bindings[2]
            , (android.widget.Space) bindings[7]
            , (android.widget.Space) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[4]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[1]
            , (com.zenmeren.iproma.custom.I18nTextView) bindings[6]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's binding tag is cleared once it has been located.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting a bit makes hasPendingBindings true until the next executeBindings
                // clears it.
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
        // The layout declares no variables, so nothing is stored and the method reports true for
        // any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to apply, so a rebind only resets the flags to zero.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
