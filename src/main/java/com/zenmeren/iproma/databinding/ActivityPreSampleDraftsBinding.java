/*
 * Wraps the pre-sample drafts screen layout in a typed handle that exposes its swipe-refresh
 * container and toolbar as fields and holds a slot for the screen's view model. Callers get an
 * instance in one of two ways: by inflating R.layout.activity_pre_sample_drafts, or by attaching
 * to a view already inflated from it. Each short inflate or bind overload passes
 * DataBindingUtil.getDefaultComponent() to the overload that takes a component, and that overload
 * hands the layout id to ViewDataBinding. A concrete subclass supplies setViewModel and writes the
 * view model's values into the views.
 */
package com.zenmeren.iproma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity;

public abstract class ActivityPreSampleDraftsBinding extends ViewDataBinding {
    /**
     * Found in the layout during construction and fixed for the life of the binding, like toolbar
     * below; the subclass wires refresh and loading state onto it.
     */
    @NonNull
    public final SwipeRefreshLayout srl;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Set only through setViewModel; getViewModel returns whatever was last stored, which is null
     * until a view model is assigned.
     */
    @Bindable
    protected PreSampleDraftsActivity.PreSampleDraftsActivityViewModel mViewModel;

    /**
     * _localFieldCount tells the base class how many observable values the subclass tracks, and
     * the subclass locates the two views before passing them in.
     */
    protected ActivityPreSampleDraftsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SwipeRefreshLayout srl, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.srl = srl;
        this.toolbar = toolbar;
    }

    /**
     * Implementations must store the view model and schedule a rebind so the views pick up its
     * data and callbacks.
     */
    public abstract void setViewModel(@Nullable PreSampleDraftsActivity.PreSampleDraftsActivityViewModel viewModel);

    @Nullable
    public PreSampleDraftsActivity.PreSampleDraftsActivityViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityPreSampleDraftsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPreSampleDraftsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot go through to layout inflation, so root can supply layout
        // parameters without the view being added to it.
        return ViewDataBinding.<ActivityPreSampleDraftsBinding>inflateInternal(inflater, R.layout.activity_pre_sample_drafts, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityPreSampleDraftsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPreSampleDraftsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so the returned root view stands alone
        // until the caller adds it somewhere.
        return ViewDataBinding.<ActivityPreSampleDraftsBinding>inflateInternal(inflater, R.layout.activity_pre_sample_drafts, null, false, component);
    }

    @NonNull
    public static ActivityPreSampleDraftsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPreSampleDraftsBinding bind(@NonNull View view, @Nullable Object component) {
        // Attaches to a view hierarchy that was already inflated instead of creating a new one;
        // the result is cast to this binding type.
        return (ActivityPreSampleDraftsBinding)bind(component, view, R.layout.activity_pre_sample_drafts);
    }
}
