/*
 * Wraps the confirm-person-to-assign dialog layout in a typed handle that exposes nine of its
 * views as public final fields: the title, the accept and cancel buttons, and the row used to pick
 * a responsible person. The fields are filled once in the constructor by a concrete subclass and
 * stay fixed for the life of the binding. The static factories either inflate
 * R.layout.dialog_confirm_person_to_assign or attach to a view already inflated from it. Each
 * short overload passes DataBindingUtil.getDefaultComponent() to the matching overload that takes
 * a component.
 */
package com.zenmeren.iproma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.custom.I18nTextView;

public abstract class DialogConfirmPersonToAssignBinding extends ViewDataBinding {
    @NonNull
    public final I18nTextView buttonAccept;

    @NonNull
    public final I18nTextView buttonCancel;

    /**
     * Typed as a plain View, so callers can attach click handling but have no text or image
     * methods through this field.
     */
    @NonNull
    public final View buttonSelectResponsible;

    /**
     * The two Space fields bracket the responsible-person row and are exposed so callers can
     * adjust its spacing.
     */
    @NonNull
    public final Space buttonSelectResponsibleSpaceBottom;

    @NonNull
    public final Space buttonSelectResponsibleSpaceTop;

    @NonNull
    public final ImageView imageChevron;

    @NonNull
    public final I18nTextView labelSelectedResponsible;

    @NonNull
    public final I18nTextView labelTitle;

    @NonNull
    public final I18nTextView textSelectedResponsible;

    /**
     * _localFieldCount is how many observable values the subclass tracks; all nine views arrive
     * already located, in the order of the fields above.
     */
    protected DialogConfirmPersonToAssignBinding(Object _bindingComponent, View _root,
            int _localFieldCount, I18nTextView buttonAccept, I18nTextView buttonCancel, View buttonSelectResponsible,
            Space buttonSelectResponsibleSpaceBottom, Space buttonSelectResponsibleSpaceTop, ImageView imageChevron,
            I18nTextView labelSelectedResponsible, I18nTextView labelTitle, I18nTextView textSelectedResponsible) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonAccept = buttonAccept;
        this.buttonCancel = buttonCancel;
        this.buttonSelectResponsible = buttonSelectResponsible;
        this.buttonSelectResponsibleSpaceBottom = buttonSelectResponsibleSpaceBottom;
        this.buttonSelectResponsibleSpaceTop = buttonSelectResponsibleSpaceTop;
        this.imageChevron = imageChevron;
        this.labelSelectedResponsible = labelSelectedResponsible;
        this.labelTitle = labelTitle;
        this.textSelectedResponsible = textSelectedResponsible;
    }

    @NonNull
    public static DialogConfirmPersonToAssignBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogConfirmPersonToAssignBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot go through to layout inflation, so root can supply layout
        // parameters with or without the view being added to it.
        return ViewDataBinding.<DialogConfirmPersonToAssignBinding>inflateInternal(inflater, R.layout.dialog_confirm_person_to_assign, root, attachToRoot, component);
    }

    @NonNull
    public static DialogConfirmPersonToAssignBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogConfirmPersonToAssignBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, which suits a dialog whose content view
        // is set separately.
        return ViewDataBinding.<DialogConfirmPersonToAssignBinding>inflateInternal(inflater, R.layout.dialog_confirm_person_to_assign, null, false, component);
    }

    @NonNull
    public static DialogConfirmPersonToAssignBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogConfirmPersonToAssignBinding bind(@NonNull View view, @Nullable Object component) {
        // Attaches to an existing hierarchy from this layout instead of inflating; the result is
        // cast to this binding type.
        return (DialogConfirmPersonToAssignBinding)bind(component, view, R.layout.dialog_confirm_person_to_assign);
    }
}
