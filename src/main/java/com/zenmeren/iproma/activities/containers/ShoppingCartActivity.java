/*
 * Shows the basket of container orders, lets the user pick a customer and send the order, then
 * shows the number of the created order. The caller passes a map of order lines keyed by position
 * in a container list, plus that list, and initArgs hands both to a ContainersAdapter. Sending
 * takes several steps in a fixed order. The request button opens the customer search, its result
 * shows SelectCustomerDialog with the customer's name, and the dialog's accept posts a
 * CreateOrderRequest whose reply arrives in onCallObtained. Going back returns either the
 * created-order code or the adapter's possibly edited map.
 */
package com.zenmeren.iproma.activities.containers;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.containers.dialogs.SelectCustomerDialog;
import com.zenmeren.iproma.activities.main_fragments.adapters.ContainersAdapter;
import com.zenmeren.iproma.activities.search.activities.SearchCustomerActivity;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.IContainer;
import com.zenmeren.iproma.model.OrderLine;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.container.create_order.CreateOrderRequest;
import com.zenmeren.iproma.webservice.container.create_order.CreateOrderResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingCartActivity extends ToolbarBaseActivity implements SelectCustomerDialog.ISelectCustomerDialog {

  // Args
  public final static int      RESULT_CODE_ORDERS_MAY_UPDATED = 4;
  public static final  String KEY_EXTRA_ORDERS_LIST_MAP = "KEY_EXTRA_ORDERS_LIST_MAP";
  public static final  String KEY_EXTRA_CONTAINER_LIST  = "KEY_EXTRA_CONTAINER_LIST";
  /**
   * Set once the server confirms the order; no data is attached.
   */
  public static final  int    RESULT_CODE_ORDER_CREATED = 3;

  // Stored args
  private ContainersAdapter mAdapter;

  // UI bindings
  private RecyclerView      mRv_containersList;
  private TextView          mTv_requestOrders;
  private ImageView         mImg_closeOrderRequest;
  private FrameLayout       mFl_requestOrdered;
  private TextView          mTv_requestOrderNumber;
  /**
   * Created on each request press before the search opens; onActivityResult relies on it already
   * existing.
   */
  private SelectCustomerDialog mSelectCustomerDialog;
  /**
   * Set from the search result; onDialogAcceptPress reads its id, and the dialog is only shown
   * after that result arrives.
   */
  private Customer mSelectedCustomer;

  /**
   * The map is passed as a Serializable HashMap and the containers as parcelables;
   * checkForRemovedItems uses each map key as an index into the container list.
   */
  public static Intent getStarterIntent(Context context, HashMap<Integer, ArrayList<OrderLine>> orderLinesMap,
                                        ArrayList<IContainer> containerList) {
    Intent callerIntent = new Intent(context, ShoppingCartActivity.class);
    callerIntent.putExtra(KEY_EXTRA_ORDERS_LIST_MAP, orderLinesMap);
    callerIntent.putParcelableArrayListExtra(KEY_EXTRA_CONTAINER_LIST, containerList);
    return callerIntent;
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_shopping_cart;
  }

  @Override
  protected void initGraphicalElements() {
    initToolbar();

    mRv_containersList = findViewById(R.id.rv_shopping_cart_list);
    mRv_containersList.setLayoutManager(new LinearLayoutManager(this));

    mTv_requestOrders = findViewById(R.id.tv_shopping_cart_request);
    mTv_requestOrders.setOnClickListener(view -> {
      // An empty basket shows a toast instead, so neither the dialog nor the search starts.
      if (!mAdapter.getOrderLines().isEmpty()) {
        // Dialog to ask for a customer, shown once a customer has been picked
        mSelectCustomerDialog = new SelectCustomerDialog(this, this);

        // Obtain Customer
        Intent intent = SearchCustomerActivity.getStartIntent(this);
        // The chosen customer comes back in onActivityResult under this same request code.
        startActivityForResult(intent, StaticResources.REQUEST_CODE_FIND_CUSTOMER);
      } else {
        Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_NO_PUEDE_SOLICITARLO_SIN_NINGUN_PEDIDO), Toast.LENGTH_SHORT).show();
      }
    });

    mFl_requestOrdered = findViewById(R.id.fl_shopping_cart_order_requested);
    mTv_requestOrderNumber = findViewById(R.id.tv_shopping_cart_order_requested);
    mImg_closeOrderRequest = findViewById(R.id.img_shopping_cart_close);
    // Closing the success panel just finishes; the result code was already set when the order was
    // created.
    mImg_closeOrderRequest.setOnClickListener(view -> {
      finish();
    });
    // Runs last because it attaches the adapter to the list bound above.
    initArgs();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Customer picked in the search screen
    if (requestCode == StaticResources.REQUEST_CODE_FIND_CUSTOMER && resultCode == RESULT_OK) {
      // Show the dialog
      if (!mSelectCustomerDialog.isShowing()) {
        mSelectCustomerDialog.show();
      }

      // Get the customer
      mSelectedCustomer = data.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
      mSelectCustomerDialog.updateCustomerName(mSelectedCustomer.getCustomerName());

    } else {
      // Other request codes, or a cancelled search, go to the default handling and leave the
      // dialog as it was.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Use {@link SelectCustomerDialog.ISelectCustomerDialog} interface callback to create the order itself.
   */
  @Override
  public void onDialogAcceptPress(String destAddress) {
    // Lines come from the adapter, so the quantities edited on this screen are the ones sent.
    List<OrderLine> orderLines = mAdapter.getOrderLines();
    long selectedCustomerId = mSelectedCustomer.getCustomerId();
    // Runs before the empty check, so removals are tracked even when nothing is left to send.
    checkForRemovedItems();
    if (!orderLines.isEmpty()) {
      requestWebservice(new CreateOrderRequest(selectedCustomerId, destAddress, orderLines), this);
    }
  }

  /**
   * Tracks if the user has removed a item
   */
  private void checkForRemovedItems() {
    if(getIntent().hasExtra(KEY_EXTRA_ORDERS_LIST_MAP)) {
      // Reads the map from the launching intent, not from the adapter. A key counts as removed
      // when its list holds exactly one line at quantity 0: an entry 2 mapped to one line of
      // quantity 0 tracks the description of containerList.get(2). Keys with two or more lines are
      // not tracked even if all are zero.
      HashMap<Integer, ArrayList<OrderLine>> orderLinesMap = (HashMap<Integer, ArrayList<OrderLine>>) getIntent()
          .getSerializableExtra(KEY_EXTRA_ORDERS_LIST_MAP);
      ArrayList<IContainer> containerList = getIntent().getParcelableArrayListExtra(KEY_EXTRA_CONTAINER_LIST);

      for(int key : orderLinesMap.keySet()) {
        if(orderLinesMap.get(key).size() == 1) {
          if(orderLinesMap.get(key).get(0).getQuantity() == 0) {
            TrackerManager.getInstance().trackEvent("ENVASES_MI_CESTA", "ITEM_REMOVED",
                containerList.get(key).getDescription());
          }
        }
      }
    }
  }

  @Override
  public void onCallObtained(String callName, BaseResponse response) {
    // super runs first, so the base handling sees every reply before this screen reacts to the
    // order call.
    super.onCallObtained(callName, response);

    // Call to create the order obtained?
    if (callName.equals("CONTAINER_ORDER_CREATE")) {

      if (response.isSuccess()) {
        CreateOrderResponse createResponse = (CreateOrderResponse) response;

        mSelectCustomerDialog.dismiss();
        // onBackPressed finishes without overwriting this code while the success panel is visible.
        setResult(RESULT_CODE_ORDER_CREATED);

        // Apply the new background color to the status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.accent));
          }
        }

        // Show the panel of success
        mTv_requestOrderNumber.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_PEDIDO_SOLICITADO_PLACEHOLDER), createResponse.getContainerOrderId()));
        // The order id from the reply has already been formatted into the translated placeholder
        // with the app locale; showing the panel switches back navigation to a plain finish.
        mFl_requestOrdered.setVisibility(View.VISIBLE);
        TrackerManager.getInstance().trackEvent("ENVASES_MI_CESTA", "ORDER_REQUESTED",
            String.valueOf(createResponse.getContainerOrderId()));

      } else {
        // Show msg to user
        DialogUtils.showDialog(this, I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_CREAR_PEDIDO));
      }
    }
  }

  private void initArgs() {
    if(getIntent().hasExtra(KEY_EXTRA_ORDERS_LIST_MAP)) {
      HashMap<Integer, ArrayList<OrderLine>> orderLinesMap = (HashMap<Integer, ArrayList<OrderLine>>) getIntent()
          .getSerializableExtra(KEY_EXTRA_ORDERS_LIST_MAP);
      ArrayList<IContainer> containerList = getIntent().getParcelableArrayListExtra(KEY_EXTRA_CONTAINER_LIST);
      // The request uses the adapter's getOrderLines and the back result uses its
      // getOrderLinesMap.
      mAdapter = new ContainersAdapter(orderLinesMap, containerList, true);
      mRv_containersList.setAdapter(mAdapter);
    }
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

  @Override
  public void onBackPressed() {
    // The panel is visible only after a successful order, so that path keeps
    // RESULT_CODE_ORDER_CREATED; otherwise the current map is returned.
    if(mFl_requestOrdered.getVisibility() == View.VISIBLE) {
      finish();
    } else {
      Intent data = new Intent();
      data.putExtra(KEY_EXTRA_ORDERS_LIST_MAP, mAdapter.getOrderLinesMap());
      setResult(RESULT_CODE_ORDERS_MAY_UPDATED, data);
      super.onBackPressed();
    }


  }

  private void initToolbar() {
    setUpButton(true);
    setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_MI_CESTA));
    getCustomActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));

    // On Lollipop and older, vector support from resources is switched on so ic_arrow_back can
    // load.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
    // SRC_ATOP paints the tint colour only over the arrow's opaque pixels, so the arrow keeps its
    // shape.
    backArrow.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);
    getCustomActionBar().setHomeAsUpIndicator(backArrow);
  }
}
