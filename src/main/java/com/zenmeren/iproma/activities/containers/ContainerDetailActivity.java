/*
 * Shows the sizes of one container so the user can set quantities, then hands the edited order
 * lines back to the screen that started it. The launch intent carries the container, its order
 * lines and a running count of added items. initArgs reads them once the views are bound and gives
 * them to an adapter, which reports each change through onItemsAdded and onItemsRemoved. Those
 * callbacks keep mOrdersQuantity up to date and show or hide the bottom order bar. Back returns
 * RESULT_OK and the make-order button returns RESULT_MAKE_ORDER, both with the adapter's lines and
 * the count.
 */
package com.zenmeren.iproma.activities.containers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.containers.adapters.ContainerSizesAdapter;
import com.zenmeren.iproma.model.ContainerSize;
import com.zenmeren.iproma.model.ContainerType;
import com.zenmeren.iproma.model.IContainer;
import com.zenmeren.iproma.model.OrderLine;
import com.zenmeren.iproma.utils.StaticResources;

import java.util.ArrayList;
import java.util.List;

public class ContainerDetailActivity extends ToolbarBaseActivity implements ContainerSizesAdapter.IContainerSize {

  /**
   * Result code for leaving through the make-order button, so callers can tell it apart from the
   * RESULT_OK that plain back navigation returns.
   */
  public static final int RESULT_MAKE_ORDER   = 2;
  public static final String EXTRA_KEY_NUM_ORDERS = "EXTRA_KEY_NUM_ORDERS";
  // Stored args
  private IContainer             mContainerType;
  private ArrayList<OrderLine>   mOrderLines;
  /**
   * Running item count, seeded from the caller and moved by the adapter callbacks; it drives the
   * bottom bar and is returned to the caller.
   */
  private int mOrdersQuantity;
  // UI bindings
  private TextView          mTv_containerTitle;
  private RecyclerView      mRv_sizesList;
  private ContainerSizesAdapter mAdapter;
  // Bottom order status elements
  private View     mV_orderStatus;
  private TextView mTv_numItems;
  private TextView mTv_makeOrder;

  /**
   * The two literal keys must match the ones initArgs reads; the count key is also used in the
   * returned result.
   */
  public static Intent getStartIntent(Context context, IContainer containerSelected,
                                      ArrayList<OrderLine> orderLineList, int numberOfAddedOrders) {
    Intent intent = new Intent(context, ContainerDetailActivity.class);
    intent.putExtra("EXTRA_KEY_SELECTED_CONTAINER", containerSelected);
    intent.putParcelableArrayListExtra("EXTRA_KEY_CONTAINER_ORDERS_LIST", orderLineList);
    intent.putExtra(EXTRA_KEY_NUM_ORDERS, numberOfAddedOrders);
    return intent;
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_container_detail;
  }

  @Override
  protected void initGraphicalElements() {
    initToolbar();
    mTv_containerTitle = findViewById(R.id.tv_container_detail_container_name);
    mRv_sizesList = findViewById(R.id.rv_container_detail_list);
    mRv_sizesList.setLayoutManager(new LinearLayoutManager(this));

    mV_orderStatus = findViewById(R.id.container_detail_bottom_order_status);
    mTv_numItems = mV_orderStatus.findViewById(R.id.tv_frgm_main_num_products);
    mTv_makeOrder = mV_orderStatus.findViewById(R.id.tv_frgm_main_make_order);
    mTv_makeOrder.setOnClickListener(view -> {
      TrackerManager.getInstance().trackEvent("ENVASE_FORMATS", "MAKE_ORDER", String.valueOf(mOrdersQuantity));
      // The result is set before finish so that it reaches the caller with the make-order code.
      setResultData(RESULT_MAKE_ORDER);
      finish();
    });

    // Runs last because it writes into the title view and the list that were just bound.
    initArgs();
  }

  private void initArgs() {
    if (getIntent().hasExtra("EXTRA_KEY_SELECTED_CONTAINER")) {
      mContainerType = getIntent().getParcelableExtra("EXTRA_KEY_SELECTED_CONTAINER");
      mOrderLines = getIntent().getParcelableArrayListExtra("EXTRA_KEY_CONTAINER_ORDERS_LIST");
      mOrdersQuantity = getIntent().getIntExtra(EXTRA_KEY_NUM_ORDERS, 0);
    }
    // Unless both the container and its order lines arrived, nothing is bound and no adapter is
    // created.
    if (mContainerType != null && mOrderLines != null) {
      mTv_containerTitle.setText(mContainerType.toString());

      // If is analysis type (no sizes), add a single size-less item
      List<ContainerSize> containerSizes = new ArrayList<>();
      if (mContainerType.isAnalysis()) {
        containerSizes.add(new ContainerSize(mContainerType.getId(), -1, ""));
      } else {
        // Relies on every non-analysis container being a ContainerType; any other IContainer
        // implementation throws ClassCastException here.
        containerSizes.addAll(((ContainerType) mContainerType).getAvailableSizes());
      }
      // This activity is the adapter's listener, so quantity changes come back through
      // onItemsAdded and onItemsRemoved.
      mAdapter = new ContainerSizesAdapter(containerSizes, mOrderLines, this, mContainerType.isAnalysis());
      mRv_sizesList.setAdapter(mAdapter);

      updateBottomOrderStatus();
    }
  }


  private void initToolbar() {
    // On Lollipop and older, vector drawables load from resources only with this flag on, and the
    // back arrow needs it.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    // Mutated, so the alpha stays on this screen's arrow and not on the drawable other screens share.
    Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back).mutate();
    // Alpha runs from 0 to 255, so 150 leaves the arrow about 59 percent opaque.
    backArrow.setAlpha(150);
    getCustomActionBar().setHomeAsUpIndicator(backArrow);
    setActionBarTitle(null);
    setUpButton(true);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void setResultData(int resultCode) {
    Intent result = new Intent();
    result.putParcelableArrayListExtra("EXTRA_KEY_CONTAINER_ORDERS_LIST", mAdapter.getOrderLines());
    result.putExtra(EXTRA_KEY_NUM_ORDERS, mOrdersQuantity);
    setResult(resultCode, result);
  }

  @Override
  public void onBackPressed() {
    // RESULT_OK and the edited lines are set before the default back handling finishes the screen,
    // so edits are kept even when no order is made.
    setResultData(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  public void onItemsAdded(int quantity) {
    mOrdersQuantity += quantity;
    updateBottomOrderStatus();
    TrackerManager.getInstance().trackEvent("ENVASE_FORMATS", "MANUAL_INSERT", "+ (" + quantity + ")");
  }

  @Override
  public void onItemsRemoved(int quantity) {
    mOrdersQuantity -= quantity;
    updateBottomOrderStatus();
    TrackerManager.getInstance().trackEvent("ENVASE_FORMATS", "MANUAL_INSERT", "- (" + (quantity) + ")");
  }

  private void updateBottomOrderStatus() {
    // Only a positive count shows the bar: starting at 0, adding 3 shows the formatted count 3,
    // and removing those 3 brings it back to 0 and hides the bar.
    if (mOrdersQuantity > 0) {
      mTv_numItems.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string
          .TR_NUM_PRODUCTOS_PLACEHOLDER), mOrdersQuantity));
      if (mV_orderStatus.getVisibility() == View.GONE) {
        mV_orderStatus.setVisibility(View.VISIBLE);
      }
    } else {
      if (mV_orderStatus.getVisibility() == View.VISIBLE) {
        mV_orderStatus.setVisibility(View.GONE);
      }
    }
  }

}
