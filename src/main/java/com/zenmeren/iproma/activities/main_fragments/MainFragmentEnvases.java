/*
 * Shows a pull-to-refresh list of containers and analysis types, and lets the user build an order
 * from it. A refresh clears the adapter and requests the container list. When that succeeds, the
 * analysis-type request is chained, so the refresh spinner stops only after the second answer or
 * after any failure. Picking an item opens the detail screen for a result, and the order bar opens
 * the shopping cart. The results of both screens feed back into the adapter's order lines and into
 * the product count shown in the order bar.
 */
package com.zenmeren.iproma.activities.main_fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseFragment;
import com.zenmeren.iproma.activities.containers.ContainerDetailActivity;
import com.zenmeren.iproma.activities.containers.ShoppingCartActivity;
import com.zenmeren.iproma.activities.main_fragments.adapters.ContainersAdapter;
import com.zenmeren.iproma.model.IContainer;
import com.zenmeren.iproma.model.OrderLine;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.analysis.types.AnalysisTypesRequest;
import com.zenmeren.iproma.webservice.analysis.types.AnalysisTypesResponse;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.container.list.ContainersListRequest;
import com.zenmeren.iproma.webservice.container.list.ContainersListResponse;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragmentEnvases extends IpromaBaseFragment implements ContainersAdapter.IContainerListener {

    private ContainersAdapter mContainersAdapter;
    private WSFilter mAnalysisFilter;
    private WSFilter mContainerFilter;
    private SwipeRefreshLayout mSrl_updater;
    /**
     * Last count passed to onOrderNumUpdated, forwarded to the detail screen so it starts from the
     * current total.
     */
    private int numOrdersLines = 0;
    private TextView mTv_orderNumProd;
    private View mV_orderStatus;
    /**
     * Position pairs produced by the adapter when the cart is opened, kept so the cart's result
     * can be mapped back onto the same list.
     */
    private ArrayList<Pair<Integer, Integer>> mPosSwaps;

    public MainFragmentEnvases() {
    }

    public static MainFragmentEnvases newInstance() {
        return new MainFragmentEnvases();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_main_envases;
    }

    /**
     * Only the makeOrder label and a refresh gesture lead to the cart and to a reload. The first
     * load starts here, after the adapter exists, because the response handler writes into it.
     */
    @Override
    protected void initGraphicalElements(View view) {
        RecyclerView rv_containers = view.findViewById(R.id.rv_frgm_main_envases_list);
        mSrl_updater = view.findViewById(R.id.srl_frgm_main_envases);
        mSrl_updater.setColorSchemeColors(getContext().getResources().getColor(R.color.primary),
                getContext().getResources().getColor(R.color.accent));

        mV_orderStatus = view.findViewById(R.id.layout_frgm_main_envases_order_status);
        mTv_orderNumProd = mV_orderStatus.findViewById(R.id.tv_frgm_main_num_products);
        TextView tv_makeOrder = mV_orderStatus.findViewById(R.id.tv_frgm_main_make_order);
        tv_makeOrder.setOnClickListener(view1 -> startShoppingCartActivity());

        mSrl_updater.setOnRefreshListener(this::retrieveFirstPageContainers);
        rv_containers.setLayoutManager(new LinearLayoutManager(getContext()));
        mContainersAdapter = new ContainersAdapter(this);
        rv_containers.setAdapter(mContainersAdapter);

        retrieveFirstPageContainers();
    }

    @Override
    protected void refreshData() {
    }

    /**
     * Clearing before the request means a reload replaces rows instead of appending both response
     * lists again.
     */
    public void retrieveFirstPageContainers() {
        mSrl_updater.setRefreshing(true);
        mContainersAdapter.clearContainersData();
        retrieveContainersTypes(0);
    }

    public void retrieveAnalysisTypes(final int page) {
        if (mAnalysisFilter == null) {
            mAnalysisFilter = new WSFilter("description", "asc");
        }
        // Request the Services
        requestWebservice(new AnalysisTypesRequest(mAnalysisFilter, page), this);
    }

    /**
     * Only the request matters for the response path; page and filter do not reach it.
     */
    public void retrieveContainersTypes(final int page) {
        if (mContainerFilter == null) {
            mContainerFilter = new WSFilter("", "");
        }
        // Request the Services
        requestWebservice(new ContainersListRequest(), this);
    }

    /**
     * Both responses append to the same adapter, so the list ends with containers followed by
     * analysis types. For an endpoint other than these two, a successful response changes nothing
     * and the spinner keeps its state.
     */
    @Override
    public void onCallObtained(final String CALL_ENDPOINT, BaseResponse response) {
        super.onCallObtained(CALL_ENDPOINT, response);
        if (response.isSuccess()) {
            if (CALL_ENDPOINT.equals("CONTAINERS_LIST")) {
                // Decoded OK
                retrieveAnalysisTypes(0);
                ContainersListResponse resp = (ContainersListResponse) response;
                mContainersAdapter.populateAdapter(resp.getContainerTypes());
            } else if (CALL_ENDPOINT.equals("ANALYSIS_TYPES")) {
                // Decoded OK
                AnalysisTypesResponse resp = (AnalysisTypesResponse) response;
                mContainersAdapter.populateAdapter(resp.getAnalysisTypes());
                mSrl_updater.setRefreshing(false);
            }
        } else {
            mSrl_updater.setRefreshing(false);
        }
    }

    @Override
    public void onOrderNumUpdated(int num_prod) {
        numOrdersLines = num_prod;
        if (num_prod > 0) {
            String num_prod_display = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_NUM_PRODUCTOS_PLACEHOLDER), num_prod);
            mTv_orderNumProd.setText(num_prod_display);
            if (mV_orderStatus.getVisibility() == View.GONE) {
                mV_orderStatus.setVisibility(View.VISIBLE);
            }
        } else {
            // Ocultar view_status.
            if (mV_orderStatus.getVisibility() == View.VISIBLE) {
                mV_orderStatus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onContainerSelected(IContainer currContainer, ArrayList<OrderLine> orderedProducts) {
        // A null list becomes an empty one, so the detail screen always receives a list.
        ArrayList<OrderLine> currentSelectedProducts = (orderedProducts != null) ? orderedProducts : new ArrayList<>();
        // Abrir el detalle del objecto
        Intent intent_detail_cont = ContainerDetailActivity.getStartIntent(getContext(), currContainer, currentSelectedProducts, numOrdersLines);
        startActivityForResult(intent_detail_cont, StaticResources.REQUEST_CODE_MANAGE_CONTAINERS_SIZES);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105: container detail; 106: shopping cart. Result 2 asks to open the cart,
        // 3 means the order was placed, 4 means the cart was left with its current lines.
        if (requestCode == StaticResources.REQUEST_CODE_MANAGE_CONTAINERS_SIZES &&
                (resultCode == Activity.RESULT_OK || resultCode == ContainerDetailActivity.RESULT_MAKE_ORDER)) {
            // Actualizar el orden
            onOrderNumUpdated(data.getIntExtra("EXTRA_KEY_NUM_ORDERS", 0));
            // Actualizar la lista de Ordenes...
            ArrayList<OrderLine> containerOrdersUpdate = data.getParcelableArrayListExtra("EXTRA_KEY_CONTAINER_ORDERS_LIST");
            mContainersAdapter.updateOrdersForSelected(containerOrdersUpdate);
            if (resultCode == ContainerDetailActivity.RESULT_MAKE_ORDER) {
                startShoppingCartActivity();
            }
        } else if (requestCode == StaticResources.REQUEST_CODE_SHOPPING_CART) {
            if (resultCode == ShoppingCartActivity.RESULT_CODE_ORDER_CREATED) {
                // After an order is placed, the lines and the bar are reset together so the count
                // cannot outlive the cleared data.
                mContainersAdapter.clearOrdersData();
                onOrderNumUpdated(0);
            } else if (resultCode == ShoppingCartActivity.RESULT_CODE_ORDERS_MAY_UPDATED) {
                HashMap<Integer, ArrayList<OrderLine>> currentOrders = (HashMap<Integer, ArrayList<OrderLine>>) data.getSerializableExtra("KEY_EXTRA_ORDERS_LIST_MAP");
                // An empty map clears every line instead of running the position-based update with
                // nothing to apply.
                if (currentOrders.size() == 0) {
                    mContainersAdapter.clearOrdersData();
                } else {
                    // Update the adapter with those orders.
                    mContainersAdapter.updateContainersWithOrderLines(currentOrders, mPosSwaps);
                }
                // Get the number of elements
                int num_prod = 0;
                for (Integer container_id : currentOrders.keySet()) {
                    for (OrderLine orderLine : currentOrders.get(container_id)) {
                        num_prod += orderLine.getQuantity();
                    }
                }
                onOrderNumUpdated(num_prod);
            }
        }
    }

    private void startShoppingCartActivity() {
        // Must run before the two getters, which read the map and list that this call prepares in
        // the adapter. The returned swaps are kept for the cart's result.
        mPosSwaps = mContainersAdapter.createContainersWithOrderLines();
        HashMap<Integer, ArrayList<OrderLine>> addedOrderLinesMap = mContainersAdapter.getAddedOrderLinesMap();
        ArrayList<IContainer> addedContainersList = mContainersAdapter.getAddedContainersList();
        // The event label is whatever the count text shows at that moment, so it may be empty or
        // stale if the bar has not been filled yet.
        TrackerManager.getInstance().trackEvent("ENVASES", "MAKE_ORDER", mTv_orderNumProd.getText().toString());
        Intent startIntent = ShoppingCartActivity.getStarterIntent(getContext(), addedOrderLinesMap, addedContainersList);
        startActivityForResult(startIntent, StaticResources.REQUEST_CODE_SHOPPING_CART);
    }
}
