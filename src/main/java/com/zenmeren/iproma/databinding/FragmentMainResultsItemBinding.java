/*
 * Declares the view references and the view model slot for one row of the
 * fragment_main_results_item layout. The static inflate and bind overloads create or attach a
 * binding and default the component the same way the other bindings here do. A subclass supplies
 * setViewModel, which stores the model in mViewModel and schedules the views to refresh;
 * getViewModel only reads the field back.
 */
package com.zenmeren.iproma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity;
import com.zenmeren.iproma.custom.I18nTextView;

public abstract class FragmentMainResultsItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgMainResultsItemAlarm;

  @NonNull
  public final ImageView imgMainResultsItemImage;

  @NonNull
  public final RelativeLayout rlMainResultsItemContainer;

  @NonNull
  public final I18nTextView tvMainResultsItemDate;

  @NonNull
  public final I18nTextView tvMainResultsItemDescription;

  @NonNull
  public final I18nTextView tvMainResultsItemIdAndStatus;

  @Bindable
  protected PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel mViewModel;

  /**
   * Only six views get public fields; the subclass keeps the row's subtitle text view privately.
   */
  protected FragmentMainResultsItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgMainResultsItemAlarm, ImageView imgMainResultsItemImage,
      RelativeLayout rlMainResultsItemContainer, I18nTextView tvMainResultsItemDate,
      I18nTextView tvMainResultsItemDescription, I18nTextView tvMainResultsItemIdAndStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgMainResultsItemAlarm = imgMainResultsItemAlarm;
    this.imgMainResultsItemImage = imgMainResultsItemImage;
    this.rlMainResultsItemContainer = rlMainResultsItemContainer;
    this.tvMainResultsItemDate = tvMainResultsItemDate;
    this.tvMainResultsItemDescription = tvMainResultsItemDescription;
    this.tvMainResultsItemIdAndStatus = tvMainResultsItemIdAndStatus;
  }

  /**
   * Implementations must store the model and also request a rebind; assigning mViewModel directly
   * would leave the views showing old values.
   */
  public abstract void setViewModel(
      @Nullable PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel viewModel);

  @Nullable
  public PreSampleDraftsActivity.PreSampleDraftsAdapter.PreSampleDraftsItemViewModel getViewModel(
      ) {
    // Returns the last model passed in, or null if none was set or null was passed.
    return mViewModel;
  }

  @NonNull
  public static FragmentMainResultsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainResultsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMainResultsItemBinding>inflateInternal(inflater, R.layout.fragment_main_results_item, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMainResultsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainResultsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMainResultsItemBinding>inflateInternal(inflater, R.layout.fragment_main_results_item, null, false, component);
  }

  public static FragmentMainResultsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMainResultsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects a view inflated from fragment_main_results_item.
    return (FragmentMainResultsItemBinding)bind(component, view, R.layout.fragment_main_results_item);
  }
}
