/*
 * Gives typed access to the two views of the view_parameter_in_situ_input layout, an I18nEditText
 * and an I18nTextView. The inflate overloads create the layout, and the bind overloads attach to
 * one that is already inflated. Variants without a component use
 * DataBindingUtil.getDefaultComponent(). There are no variables to set.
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
import com.zenmeren.iproma.custom.I18nEditText;
import com.zenmeren.iproma.custom.I18nTextView;

public abstract class ViewParameterInSituInputBinding extends ViewDataBinding {
  @NonNull
  public final I18nEditText etValue;

  @NonNull
  public final I18nTextView tvLabel;

  protected ViewParameterInSituInputBinding(Object _bindingComponent, View _root,
      int _localFieldCount, I18nEditText etValue, I18nTextView tvLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etValue = etValue;
    this.tvLabel = tvLabel;
  }

  @NonNull
  public static ViewParameterInSituInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewParameterInSituInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes the layout id and the caller's root and attach choice straight to ViewDataBinding.
    return ViewDataBinding.<ViewParameterInSituInputBinding>inflateInternal(inflater, R.layout.view_parameter_in_situ_input, root, attachToRoot, component);
  }

  @NonNull
  public static ViewParameterInSituInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewParameterInSituInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root has no parent layout parameters until it is added
    // somewhere.
    return ViewDataBinding.<ViewParameterInSituInputBinding>inflateInternal(inflater, R.layout.view_parameter_in_situ_input, null, false, component);
  }

  public static ViewParameterInSituInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewParameterInSituInputBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast expects a view inflated from view_parameter_in_situ_input.
    return (ViewParameterInSituInputBinding)bind(component, view, R.layout.view_parameter_in_situ_input);
  }
}
