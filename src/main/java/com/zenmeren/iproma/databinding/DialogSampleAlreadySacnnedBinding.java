/*
 * Wraps the dialog_sample_already_sacnned layout in a typed handle that exposes four text views:
 * the title, a selected-responsible text, and the accept and cancel buttons. Callers get an
 * instance either by inflating the layout or by attaching to a view already inflated from it. Each
 * short overload passes DataBindingUtil.getDefaultComponent() to the matching overload that takes
 * a component, and that overload hands the layout id to ViewDataBinding.
 */
package com.zenmeren.iproma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.custom.I18nTextView;

public abstract class DialogSampleAlreadySacnnedBinding extends ViewDataBinding {
    @NonNull
    public final I18nTextView buttonAccept;

    @NonNull
    public final I18nTextView buttonCancel;

    @NonNull
    public final I18nTextView labelTitle;

    @NonNull
    public final I18nTextView textSelectedResponsible;

    /**
     * The four views arrive already located by a subclass and are stored as final fields, fixed
     * for the life of the binding.
     */
    protected DialogSampleAlreadySacnnedBinding(Object _bindingComponent, View _root,
            int _localFieldCount, I18nTextView buttonAccept, I18nTextView buttonCancel, I18nTextView labelTitle,
            I18nTextView textSelectedResponsible) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonAccept = buttonAccept;
        this.buttonCancel = buttonCancel;
        this.labelTitle = labelTitle;
        this.textSelectedResponsible = textSelectedResponsible;
    }

    @NonNull
    public static DialogSampleAlreadySacnnedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogSampleAlreadySacnnedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot go through to layout inflation, so root can supply layout
        // parameters with or without attaching the view.
        return ViewDataBinding.<DialogSampleAlreadySacnnedBinding>inflateInternal(inflater, R.layout.dialog_sample_already_sacnned, root, attachToRoot, component);
    }

    @NonNull
    public static DialogSampleAlreadySacnnedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogSampleAlreadySacnnedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent, leaving the root view detached until the caller places it, for
        // example as a dialog's content.
        return ViewDataBinding.<DialogSampleAlreadySacnnedBinding>inflateInternal(inflater, R.layout.dialog_sample_already_sacnned, null, false, component);
    }

    @NonNull
    public static DialogSampleAlreadySacnnedBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogSampleAlreadySacnnedBinding bind(@NonNull View view, @Nullable Object component) {
        // Attaches to an existing hierarchy from this layout rather than inflating a new one, then
        // casts the result to this binding type.
        return (DialogSampleAlreadySacnnedBinding)bind(component, view, R.layout.dialog_sample_already_sacnned);
    }
}
