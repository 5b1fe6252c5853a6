/*
 * Shows a list of container and analysis items, each with add and remove buttons, and keeps the
 * requested order lines in a map keyed by each item's position in the list. Add and remove clicks
 * change a row's lines directly for analyses and single-size containers, or through a size picker
 * for multi-size containers, then refresh that row and report the grand total to the listener.
 * Tapping a row hands its lines to the listener, and updateOrdersForSelected later writes the
 * edited lines back to that last tapped position. createContainersWithOrderLines packs the
 * positions that have lines into dense indices, and updateContainersWithOrderLines maps edits made
 * under those indices back to the positions. Because the keys are list positions, the map only
 * matches the right items while the container list keeps its order.
 */
package com.zenmeren.iproma.activities.main_fragments.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.containers.dialogs.SelectContainerSizeDialog;
import com.zenmeren.iproma.model.ContainerSize;
import com.zenmeren.iproma.model.ContainerType;
import com.zenmeren.iproma.model.IContainer;
import com.zenmeren.iproma.model.OrderLine;
import com.zenmeren.iproma.model.OrderLineAnalysis;
import com.zenmeren.iproma.model.OrderLineContainer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContainersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives row taps and total-quantity updates; while it is null, row taps do nothing and
     * totals are not reported.
     */
    private IContainerListener                  mListener;
    private ArrayList<IContainer>               mContainerTypes;
    /**
     * Lines per position in mContainerTypes. An analysis or single-size container keeps one line
     * whose quantity is the row's count. A multi-size container keeps one line per chosen size,
     * matched by size id.
     */
    private HashMap<Integer, ArrayList<OrderLine>> mOrderLines;
    /**
     * Filled by createContainersWithOrderLines under dense indices 0..n-1, parallel to
     * mAddedContainers.
     */
    private HashMap<Integer, ArrayList<OrderLine>> mAddedOrderLines;
    private ArrayList<IContainer>               mAddedContainers;
    /**
     * Position of the last tapped row, or -1 until a row is tapped; updateOrdersForSelected writes
     * to this position.
     */
    private int                                 mLastSelectedPosition;
    private boolean                             mShowRemove = false;


    public ContainersAdapter(IContainerListener listener) {
        mListener = listener;
        mContainerTypes = new ArrayList<>();
        mOrderLines = new HashMap<>();
        mAddedContainers = new ArrayList<>();
        mAddedOrderLines = new HashMap<>();
        mLastSelectedPosition = -1;
    }

      /**
       * Uses the given map and list as its own storage rather than copies, so edits made here show
       * in the caller's objects. No listener is set, so row taps are ignored.
       */
      public ContainersAdapter(HashMap<Integer, ArrayList<OrderLine>> orderLines, ArrayList<IContainer> containers, boolean showRemoveON) {
        mContainerTypes = containers;
        mOrderLines = orderLines;
        mShowRemove = showRemoveON;
        mLastSelectedPosition = -1;
    }

    /**
     * Appends to the current items; a null or empty argument changes nothing and skips the
     * refresh.
     */
    public void populateAdapter(List<? extends IContainer> containers) {
        if( containers != null && !containers.isEmpty() ) {
            mContainerTypes.addAll(containers);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_envases_item, parent, false);
        return new ContainerHolder(v);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final IContainer container = mContainerTypes.get(position);
        final ContainerHolder containerHolder = (ContainerHolder) holder;

        // Listeners are set again on every bind, so each lambda captures the position and
        // container this row was last bound with.
        containerHolder.mRl_itemParent.setOnClickListener( v-> {
            if( mListener != null ) {
                mLastSelectedPosition = position;
                // Passes the stored list itself, or null when the row has no lines; edits come
                // back through updateOrdersForSelected.
                mListener.onContainerSelected(container, mOrderLines.get(position));
            }
        });

        containerHolder.mImg_containerAdd.setOnClickListener( v-> {
            addNewLineOrder(position, container, containerHolder);
        });

        containerHolder.mImg_containerRemove.setOnClickListener( v-> {
            removeOrderLine(position, container, containerHolder);
        });

        containerHolder.bindItem(container, mOrderLines.get(position));
    }

    public void clearContainersData() {
        mContainerTypes.clear();
        notifyDataSetChanged();
    }

    public void clearAllData() {
        clearOrdersData();
        clearContainersData();
    }

    public void clearOrdersData() {
        mOrderLines.clear();
        notifyDataSetChanged();
    }

    /**
     * Concatenates every position's lines in the map's key iteration order, which is not
     * necessarily list order.
     */
    public List<OrderLine> getOrderLines() {
        List<OrderLine> orderLines = new ArrayList<>();
        for( int ix : mOrderLines.keySet() ) {
            List<OrderLine> lines = mOrderLines.get(ix);
            if( lines != null && !lines.isEmpty() ) {
                orderLines.addAll(mOrderLines.get(ix));
            }
        }
        return orderLines;
    }

    public HashMap<Integer, ArrayList<OrderLine>> getOrderLinesMap() {
        return mOrderLines;
    }

    public HashMap<Integer, ArrayList<OrderLine>> getAddedOrderLinesMap() {
        return mAddedOrderLines;
    }

    public ArrayList<IContainer> getAddedContainersList() {
        return mAddedContainers;
    }

    /**
     * Gives each position with lines the next dense index and stores its container and its line
     * list under that index. The line lists are shared, not copied. Example: lines at positions 2
     * and 5 give containers [item2, item5], lines {0: lines2, 1: lines5} and pairs (2,0) and
     * (5,1). Which position gets 0 follows the key iteration order.
     */
    public ArrayList<Pair<Integer, Integer>> createContainersWithOrderLines() {
        ArrayList<Pair<Integer, Integer>> pairs = new ArrayList<>();
        mAddedOrderLines.clear();
        mAddedContainers.clear();
        int addedItems = 0;
        for( int ix : mOrderLines.keySet() ) {
            mAddedContainers.add(addedItems, mContainerTypes.get(ix));
            mAddedOrderLines.put(addedItems, mOrderLines.get(ix));
            pairs.add(new Pair<Integer, Integer>(ix, addedItems++));
        }
        return pairs;
    }

    /**
     * Copies the lines for each dense index back to its original position, and drops a position
     * whose dense index is absent from updatedMap, so an empty updatedMap drops every pair's lines.
     */
    public void updateContainersWithOrderLines(HashMap<Integer, ArrayList<OrderLine>> updatedMap, ArrayList<Pair<Integer, Integer>> pairs ) {

        if( pairs == null || updatedMap == null ) {
            return;
        }

        // For each (position, dense index) pair, a dense index found in updatedMap puts its lines
        // at the position. A missing index drops the position's lines. Example: pairs (2,0) and
        // (5,1) with updatedMap {0: L} give position 2 the list L and remove position 5.
        for( Pair<Integer, Integer> pair : pairs ) {
            for( int jx : updatedMap.keySet() ) {
                if( pair.second.equals(jx) ) {
                    mOrderLines.put(pair.first, updatedMap.get(pair.second));
                    notifyItemChanged(pair.first);
                }
            }
            if( !updatedMap.containsKey(pair.second) ) {
                mOrderLines.remove(pair.first);
                notifyItemChanged(pair.first);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mContainerTypes.size();
    }

    private void addNewLineOrder(int position, IContainer container, ContainerHolder containerHolder) {
        // The cast runs only for non-analysis items, because || short-circuits. Analyses and
        // containers with at most one size use a single line and need no size picker.
        if( container.isAnalysis()   || ( (ContainerType) container).getAvailableSizes().size() <= 1 ) {
            if( mOrderLines.containsKey(position) ) {
                // Increments the first line, which is the only line kept for this kind of row.
                int newNum = mOrderLines.get(position).get(0).addOneItem();
                containerHolder.updateQuantityNum(newNum);
                notifyOrderQuantityUpdated();
            }
            else {
                // First add for this row: a line for the single size, or for the analysis id. The
                // row is then shown as 1.
                ArrayList<OrderLine> orders = new ArrayList<>();
                if( !container.isAnalysis() ) {
                    ContainerSize size = ((ContainerType) container).getAvailableSizes().get(0);
                    OrderLineContainer line = new OrderLineContainer(size.getId());
                    orders.add(line);
                } else {
                    OrderLineAnalysis order = new OrderLineAnalysis(container.getId());
                    orders.add(order);
                }
                mOrderLines.put(position, orders);
                containerHolder.updateQuantityNum(1);
                notifyOrderQuantityUpdated();
            }
        } else {
            // For multi-size containers the user picks a size among all available ones;
            // onContainerSizeSelected handles the choice.
            SelectContainerSizeDialog dialog = new SelectContainerSizeDialog(containerHolder.getContext(), container.toString(), false,
                    ((ContainerType) container).getAvailableSizes(),
                    containerSize -> onContainerSizeSelected(position, containerSize, container, containerHolder));
            dialog.show();
        }
    }

    /**
     * Adds one item of the chosen size and recounts the row over all its lines. Example: lines
     * {S:2, M:1}; choosing M gives M:3... no: M becomes 2 and the total is 4; choosing L instead
     * adds a new L line, and the total is 2+1+1=4.
     */
    private void onContainerSizeSelected(int position, ContainerSize size, IContainer container, ContainerHolder holder) {
        if( !mOrderLines.containsKey(position) ) {
            ArrayList<OrderLine> orders = new ArrayList<>();
            OrderLineContainer line = new OrderLineContainer(size.getId());
            orders.add(line);
            mOrderLines.put(position, orders);
            updateContainerNumOrders(holder, 1, (ContainerType) container, mOrderLines.get(position));
        }
        else {

            boolean alreadyExists = false;
            int totalContainers = 0;

            for( OrderLine orderLine : mOrderLines.get(position) ) {
                // Lines of a multi-size container carry the size id, so size ids are compared
                // here.
                if( orderLine.getId() == size.getId() ) {
                    totalContainers += orderLine.addOneItem();
                    alreadyExists = true;
                } else {
                    totalContainers = totalContainers + orderLine.getQuantity();
                }
            }
            if( !alreadyExists ) {
                OrderLineContainer line = new OrderLineContainer(size.getId());
                mOrderLines.get(position).add(line);
                totalContainers++;
            }
            updateContainerNumOrders(holder, totalContainers, (ContainerType) container, mOrderLines.get(position));
        }
    }

    private void removeOrderLine(int position, IContainer container, ContainerHolder containerHolder) {
        // Relies on the row having lines. The remove button is only enabled while the shown count
        // is above zero.
        if( container.isAnalysis()  || ( (ContainerType) container).getAvailableSizes().size() <= 1 ) {
                int newQuantity = mOrderLines.get(position).get(0).removeOneItem();
                // When the count falls below 1, the position's key is dropped and the row shows 0.
                if (newQuantity < 1) {
                    removeOrderItem(position, containerHolder);
                } else {
                    containerHolder.updateQuantityNum(newQuantity);
                    notifyOrderQuantityUpdated();
                }
        } else {

            List<OrderLine> finalOrder = mOrderLines.get(position);
            // With a single size line, there is nothing to choose, so it is decremented directly.
            if( finalOrder.size() == 1 ) {
                int newQuantity = finalOrder.get(0).removeOneItem();

                updateContainerNumOrders(containerHolder, newQuantity, (ContainerType) container, finalOrder);

                // The key is dropped only after the row has shown the new count, so the row still
                // shows 0.
                if( newQuantity < 1 ) {
                    mOrderLines.remove(position);
                }
            }
            else {

                // The picker offers only the sizes this row has lines for.
                SelectContainerSizeDialog dialog = new SelectContainerSizeDialog(containerHolder.getContext(), container.toString(),
                        true, buildContainerSizes((ContainerType) container, finalOrder),
                        size -> {
                            int newQuantity = 0;
                            OrderLine removedLine = null;
                            // Decrements the matching size and sums the rest. Example: {S:1, M:3}
                            // with S picked gives S at 0 and a total of 3.
                            for( OrderLine line : finalOrder ) {
                                if( line.getId() == size.getId() ) {
                                    newQuantity = newQuantity + line.removeOneItem();
                                    if( line.getQuantity() < 1 ) {
                                        removedLine = line;
                                    }
                                }
                                else {
                                    newQuantity = newQuantity + line.getQuantity();
                                }
                            }
                            // The emptied line is removed after the loop, because removing it
                            // inside the for-each would throw ConcurrentModificationException.
                            if( removedLine != null ) {
                                finalOrder.remove(removedLine);
                            }
                            updateContainerNumOrders(containerHolder, newQuantity, (ContainerType) container, finalOrder);
                        });
                dialog.show();
            }


        }
    }

    private void removeOrderItem(int position, ContainerHolder containerHolder) {
        mOrderLines.remove(position);
        containerHolder.updateQuantityNum( 0 );
        notifyOrderQuantityUpdated();
    }

    /**
     * Keeps the order of the available sizes; a size is added once for each line that matches its
     * id.
     */
    private List<ContainerSize> buildContainerSizes(ContainerType container, List<OrderLine> orderLines) {
        List<ContainerSize> sizes = new ArrayList<>();
        for( ContainerSize size : container.getAvailableSizes() ) {
            for( OrderLine line : orderLines ) {
                if( line.getId() == size.getId() ) {
                    sizes.add(size);
                }
            }
        }
        return sizes;
    }

    /**
     * Refreshes the count, the per-size description and the grand total, in that order.
     */
    private void updateContainerNumOrders(ContainerHolder containerHolder, int newQuantity, ContainerType container, List<OrderLine> orderLines) {
        containerHolder.updateQuantityNum( newQuantity );
        containerHolder.updateDescriptionAndNumOrders(container, orderLines);
        notifyOrderQuantityUpdated();
    }


    /**
     * Sums the quantities of every row, not only the changed one. Example: row 0 {S:2, M:1} and
     * row 3 {x:4} report 7.
     */
    private void notifyOrderQuantityUpdated() {
        int quantity = 0;
        for( int ix : mOrderLines.keySet() ) {
            List<OrderLine> lines = mOrderLines.get(ix);
            if( lines != null && !lines.isEmpty() ) {
                for( OrderLine line : lines ) {
                    quantity = quantity + line.getQuantity();
                }
            }
        }

        if( mListener != null ) {
            mListener.onOrderNumUpdated(quantity);
        }
    }

    /**
     * A non-empty list replaces the tapped row's lines, while null or empty removes them. Nothing
     * happens if no row has been tapped yet.
     */
    public void updateOrdersForSelected(ArrayList<OrderLine> orderLines) {
        if( mLastSelectedPosition >= 0 ) {
            if( orderLines != null && !orderLines.isEmpty() ) {
                mOrderLines.put(mLastSelectedPosition, orderLines);
            }
            else {
                mOrderLines.remove(mLastSelectedPosition);
            }
            notifyItemChanged(mLastSelectedPosition);
        }
    }


    static class ContainerHolder extends RecyclerView.ViewHolder {

        RelativeLayout  mRl_itemParent;
        ImageView       mImg_containerImage;
        ImageView       mImg_containerAdd;
        ImageView       mImg_containerRemove;

        TextView        mTv_containerName;
        TextView        mTv_orderNumContainers;
        TextView        mTv_containerDescription;

        public ContainerHolder(View itemView) {
            super(itemView);
            mRl_itemParent = (RelativeLayout) itemView;
            mImg_containerImage = itemView.findViewById(R.id.img_frgm_envases_item_container_image);
            mImg_containerAdd = itemView.findViewById(R.id.img_frgm_envases_item_add);
            mImg_containerRemove = itemView.findViewById(R.id.img_frgm_envases_item_remove);
            // Remove starts disabled until updateQuantityNum shows a count above zero.
            mImg_containerRemove.setEnabled(false);
            mTv_orderNumContainers = itemView.findViewById(R.id.tv_frgm_envases_item_num_containers);
            mTv_containerName = itemView.findViewById(R.id.tv_frgm_envases_item_title);
            mTv_containerDescription = itemView.findViewById(R.id.tv_frgm_envases_item_description);
        }

        public void bindItem(IContainer item, List<OrderLine> lines) {
            if( !StringUtils.isEmpty(item.getImageUrl()) ) {

                // Loads the item's image URL, or a bundled placeholder when the URL is empty,
                // fitted inside the image view without a fade.
                Picasso.with(mImg_containerImage.getContext())
                        .load(item.getImageUrl())
                        .centerInside()
                        .fit()
                        .noFade()
                        .into(mImg_containerImage);
            }
            else {
                Picasso.with(mImg_containerImage.getContext())
                        .load(R.drawable.ic_container_example)
                        .centerInside()
                        .fit()
                        .noFade()
                        .into(mImg_containerImage);
            }
            mTv_containerName.setText(item.toString());

            // Multi-size containers show the per-size summary. Other rows show the first line's
            // quantity, or 0 when the row has no lines, and no description.
            if( !item.isAnalysis() && ((ContainerType) item).getAvailableSizes().size() > 1 ) {
                updateDescriptionAndNumOrders((ContainerType) item, lines);
            }
            else {
                updateQuantityNum(lines != null ? lines.get(0).getQuantity() : 0);
                mTv_containerDescription.setText("");
            }
        }

        /**
         * Lists "size xN" for each size with a positive quantity, in available-size order, with a
         * line break after every second entry. Example: S x2 and M x1 give "S x2     M x1     \n"
         * and a count of 3.
         */
        public void updateDescriptionAndNumOrders(ContainerType item, List<OrderLine> orderLines) {
            int totalReqs = 0;
            int numRows = 0;
            String description = "";
            if( orderLines != null ) {
                for( ContainerSize size : item.getAvailableSizes() ) {
                    for( OrderLine orderLine : orderLines ) {
                        if( orderLine.getId() == size.getId() && orderLine.getQuantity() > 0 ) {
                            description = description + size.toString() + " x" + orderLine.getQuantity() + "     ";
                            totalReqs = totalReqs + orderLine.getQuantity();
                            numRows++;
                            if( numRows % 2 == 0) {
                                description = description + "\n";
                            }
                        }
                    }
                }
            }

            // With nothing ordered, the description shows a translated text when there are several
            // sizes, the size name when there is exactly one, or stays empty. It uses the dimmed
            // colour, while ordered summaries use the secondary colour.
            if( StringUtils.isEmpty(description) ) {
                if( item.getAvailableSizes().size() > 1 ) {
                    description = I18nUtils.getTranslatedResource(R.string.TR_VARIOS_TAMANYOS_DISPONIBLES);
                }
                else if( item.getAvailableSizes().size() == 1 ) {
                    description = item.getAvailableSizes().get(0).toString();
                }
                mTv_containerDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_black_text_color_alpha_55));
            } else {
                mTv_containerDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary));
            }

            updateQuantityNum( totalReqs );
            mTv_containerDescription.setText(description);
        }

        /**
         * A count above zero shows the number and enables the remove button at full opacity. Zero
         * or less hides the number and greys out and disables the button.
         */
        public void updateQuantityNum(int totalReqs) {
            if( totalReqs > 0 ) {
                mTv_orderNumContainers.setText(String.valueOf(totalReqs));
                mTv_orderNumContainers.setVisibility(View.VISIBLE);
                mImg_containerRemove.setAlpha(1.0f);
                mImg_containerRemove.setEnabled(true);
            }
            else {
                mTv_orderNumContainers.setVisibility(View.GONE);
                mImg_containerRemove.setAlpha(0.2f);
                mImg_containerRemove.setEnabled(false);
            }
        }

        public Context getContext() {
            return mRl_itemParent.getContext();
        }

    }

    public interface IContainerListener {
        void    onContainerSelected(IContainer container, ArrayList<OrderLine> orderLines);
        void    onOrderNumUpdated(int totalOrders);
    }

}
