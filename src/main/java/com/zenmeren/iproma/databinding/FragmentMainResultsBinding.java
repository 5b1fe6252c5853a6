/*
 * Declares typed view references for the fragment_main_results layout, plus static ways to get a
 * binding by inflating the layout or by attaching to a view that is already inflated. Each inflate
 * and bind overload without a component argument fills in DataBindingUtil.getDefaultComponent()
 * and delegates to its deprecated twin. That twin hands the layout id to ViewDataBinding, and the
 * subclass that comes back fills the sixteen final view fields through the protected constructor.
 */
package com.zenmeren.iproma.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.custom.I18nTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds no binding logic; the view fields are set once by the constructor and never reassigned, so
 * callers can read them any time after construction.
 */
public abstract class FragmentMainResultsBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton fabFrgmMainResultsScan;

  @NonNull
  public final FrameLayout flFrgmMainResultsExportContainer;

  @NonNull
  public final ImageView imgFrgmResultsChangeFilter;

  @NonNull
  public final ImageView imgFrgmResultsClearFilter;

  @NonNull
  public final LinearLayout llButtonContinueDraft;

  @NonNull
  public final LinearLayout llFrgmMainResultsBottomEmpty;

  @NonNull
  public final LinearLayout llFrgmMainResultsFilterContainer;

  @NonNull
  public final LinearLayout llFrgmMainResultsTopEmpty;

  @NonNull
  public final FrameLayout mainResultsFilterRootContainer;

  @NonNull
  public final RelativeLayout rlMainResultsParent;

  @NonNull
  public final RecyclerView rvFrgmMainResultsList;

  @NonNull
  public final SwipeRefreshLayout srlFrgmMainResultsRefresh;

  @NonNull
  public final I18nTextView tvFrgmMainResultsEmptyList;

  @NonNull
  public final I18nTextView tvFrgmMainResultsFilter;

  @NonNull
  public final I18nTextView tvFrgmMainResultsFilterResults;

  @NonNull
  public final I18nTextView tvFrgmMainResultsSimilar;

  protected FragmentMainResultsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fabFrgmMainResultsScan, FrameLayout flFrgmMainResultsExportContainer,
      ImageView imgFrgmResultsChangeFilter, ImageView imgFrgmResultsClearFilter,
      LinearLayout llButtonContinueDraft, LinearLayout llFrgmMainResultsBottomEmpty,
      LinearLayout llFrgmMainResultsFilterContainer, LinearLayout llFrgmMainResultsTopEmpty,
      FrameLayout mainResultsFilterRootContainer, RelativeLayout rlMainResultsParent,
      RecyclerView rvFrgmMainResultsList, SwipeRefreshLayout srlFrgmMainResultsRefresh,
      I18nTextView tvFrgmMainResultsEmptyList, I18nTextView tvFrgmMainResultsFilter,
      I18nTextView tvFrgmMainResultsFilterResults, I18nTextView tvFrgmMainResultsSimilar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabFrgmMainResultsScan = fabFrgmMainResultsScan;
    this.flFrgmMainResultsExportContainer = flFrgmMainResultsExportContainer;
    this.imgFrgmResultsChangeFilter = imgFrgmResultsChangeFilter;
    this.imgFrgmResultsClearFilter = imgFrgmResultsClearFilter;
    this.llButtonContinueDraft = llButtonContinueDraft;
    this.llFrgmMainResultsBottomEmpty = llFrgmMainResultsBottomEmpty;
    this.llFrgmMainResultsFilterContainer = llFrgmMainResultsFilterContainer;
    this.llFrgmMainResultsTopEmpty = llFrgmMainResultsTopEmpty;
    this.mainResultsFilterRootContainer = mainResultsFilterRootContainer;
    this.rlMainResultsParent = rlMainResultsParent;
    this.rvFrgmMainResultsList = rvFrgmMainResultsList;
    this.srlFrgmMainResultsRefresh = srlFrgmMainResultsRefresh;
    this.tvFrgmMainResultsEmptyList = tvFrgmMainResultsEmptyList;
    this.tvFrgmMainResultsFilter = tvFrgmMainResultsFilter;
    this.tvFrgmMainResultsFilterResults = tvFrgmMainResultsFilterResults;
    this.tvFrgmMainResultsSimilar = tvFrgmMainResultsSimilar;
  }

  @NonNull
  public static FragmentMainResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // As with LayoutInflater, a non-null root with attachToRoot false only supplies layout
    // parameters, while true also adds the inflated view to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMainResultsBinding>inflateInternal(inflater, R.layout.fragment_main_results, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMainResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root has no parent layout parameters
    // until the caller adds it somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMainResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMainResultsBinding>inflateInternal(inflater, R.layout.fragment_main_results, null, false, component);
  }

  public static FragmentMainResultsBinding bind(@NonNull View view) {
    // Attaches to an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMainResultsBinding bind(@NonNull View view, @Nullable Object component) {
    // The parent's bind resolves the binding for this layout id; the cast expects a view inflated
    // from fragment_main_results.
    return (FragmentMainResultsBinding)bind(component, view, R.layout.fragment_main_results);
  }
}
