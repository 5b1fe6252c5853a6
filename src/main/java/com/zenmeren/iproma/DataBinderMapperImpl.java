/*
 * Maps layout resource ids to the generated binding classes for six layouts. A layout id is first
 * turned into a small internal number through INTERNAL_LAYOUT_ID_LOOKUP, then the root view's tag
 * must equal the expected "layout/<name>_0" string exactly or an exception is thrown. Reverse
 * lookups turn a tag back into a layout id and a BR number into its property name. The mapper also
 * names the androidx base adapters mapper as a dependency.
 */
package com.zenmeren.iproma;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.iproma.databinding.ActivityPreSampleDraftsBindingImpl;
import com.zenmeren.iproma.databinding.DialogConfirmPersonToAssignBindingImpl;
import com.zenmeren.iproma.databinding.DialogSampleAlreadySacnnedBindingImpl;
import com.zenmeren.iproma.databinding.FragmentMainResultsBindingImpl;
import com.zenmeren.iproma.databinding.FragmentMainResultsItemBindingImpl;
import com.zenmeren.iproma.databinding.ViewParameterInSituInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 so that 0, which SparseIntArray.get returns for a missing key,
   * means the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYPRESAMPLEDRAFTS = 1;

  private static final int LAYOUT_DIALOGCONFIRMPERSONTOASSIGN = 2;

  private static final int LAYOUT_DIALOGSAMPLEALREADYSACNNED = 3;

  private static final int LAYOUT_FRAGMENTMAINRESULTS = 4;

  private static final int LAYOUT_FRAGMENTMAINRESULTSITEM = 5;

  private static final int LAYOUT_VIEWPARAMETERINSITUINPUT = 6;

  /**
   * Keyed by R.layout resource id, valued by the LAYOUT_ constants above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.iproma.R.layout.activity_pre_sample_drafts, LAYOUT_ACTIVITYPRESAMPLEDRAFTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.iproma.R.layout.dialog_confirm_person_to_assign, LAYOUT_DIALOGCONFIRMPERSONTOASSIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.iproma.R.layout.dialog_sample_already_sacnned, LAYOUT_DIALOGSAMPLEALREADYSACNNED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.iproma.R.layout.fragment_main_results, LAYOUT_FRAGMENTMAINRESULTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.iproma.R.layout.fragment_main_results_item, LAYOUT_FRAGMENTMAINRESULTSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenmeren.iproma.R.layout.view_parameter_in_situ_input, LAYOUT_VIEWPARAMETERINSITUINPUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unlisted layout ids yield 0 and fall through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view without a tag cannot be matched to its layout, so it is rejected outright.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPRESAMPLEDRAFTS: {
          // The literal is on the left so any tag object can be compared; a different string, e.g.
          // "layout/fragment_main_results_1", leads to the IllegalArgumentException below.
          if ("layout/activity_pre_sample_drafts_0".equals(tag)) {
            return new ActivityPreSampleDraftsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pre_sample_drafts is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONFIRMPERSONTOASSIGN: {
          if ("layout/dialog_confirm_person_to_assign_0".equals(tag)) {
            return new DialogConfirmPersonToAssignBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirm_person_to_assign is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSAMPLEALREADYSACNNED: {
          if ("layout/dialog_sample_already_sacnned_0".equals(tag)) {
            return new DialogSampleAlreadySacnnedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sample_already_sacnned is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINRESULTS: {
          if ("layout/fragment_main_results_0".equals(tag)) {
            return new FragmentMainResultsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_results is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINRESULTSITEM: {
          if ("layout/fragment_main_results_item_0".equals(tag)) {
            return new FragmentMainResultsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_results_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPARAMETERINSITUINPUT: {
          if ("layout/view_parameter_in_situ_input_0".equals(tag)) {
            return new ViewParameterInSituInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_parameter_in_situ_input is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids this mapper does not list.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no case labels, a listed layout whose first view has a tag still reaches return null;
      // only a missing tag throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unlisted tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the base adapters mapper from the androidx data binding library as the only
    // dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class, so its table is filled on first access, i.e. the first convertBrIdToString call;
   * entries match the BR constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Inverse of the expected tag strings, covering the same six layouts as
   * INTERNAL_LAYOUT_ID_LOOKUP and filled on the first getLayoutId call with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_pre_sample_drafts_0", com.zenmeren.iproma.R.layout.activity_pre_sample_drafts);
      sKeys.put("layout/dialog_confirm_person_to_assign_0", com.zenmeren.iproma.R.layout.dialog_confirm_person_to_assign);
      sKeys.put("layout/dialog_sample_already_sacnned_0", com.zenmeren.iproma.R.layout.dialog_sample_already_sacnned);
      sKeys.put("layout/fragment_main_results_0", com.zenmeren.iproma.R.layout.fragment_main_results);
      sKeys.put("layout/fragment_main_results_item_0", com.zenmeren.iproma.R.layout.fragment_main_results_item);
      sKeys.put("layout/view_parameter_in_situ_input_0", com.zenmeren.iproma.R.layout.view_parameter_in_situ_input);
    }
  }
}
