/*
 * Shows one row per container size, each with a count field and plus and minus buttons, and keeps
 * a shared list of order lines in step with what the user enters. Rows are matched to order lines
 * by id. A missing line is created as an OrderLineAnalysis or an OrderLineContainer, depending on
 * the flag given at construction. Button clicks and typed counts both change the line's quantity
 * and report the change in item count to the listener. While a holder writes a count into its own
 * field, the adapter-wide mUserInput flag is false, so the text watcher does not treat that write
 * as a user edit.
 */
package com.zenmeren.iproma.activities.containers.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.ContainerSize;
import com.zenmeren.iproma.model.OrderLine;
import com.zenmeren.iproma.model.OrderLineAnalysis;
import com.zenmeren.iproma.model.OrderLineContainer;

import java.util.ArrayList;
import java.util.List;

public class ContainerSizesAdapter extends RecyclerView.Adapter<ContainerSizesAdapter.ItemHolder> {

    /**
     * Fixed at construction; it decides which OrderLine subclass addQuantity and addOneItemOrder
     * create for a size that has no line yet.
     */
    final private boolean mIsAnalysisType;
    private IContainerSize mListener;
    /**
     * The list passed in by the caller is changed in place, and getOrderLines returns that same
     * object.
     */
    private List<OrderLine> mOrderLines;
    private List<ContainerSize> mSizesList;

    // False while the item count is being set programmatically, so the text watcher ignores it
    private boolean mUserInput = true;

    public ContainerSizesAdapter(List<ContainerSize> sizesList, List<OrderLine> containerLines,
        IContainerSize listener, boolean isAnalysisType) {
        mSizesList = sizesList;
        mOrderLines = containerLines;
        mListener = listener;
        mIsAnalysisType = isAnalysisType;
    }

    @NonNull @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.activity_container_detail_item, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        final ContainerSize cs = mSizesList.get(position);
        // Null when nothing has been ordered for this size yet; bindItem then shows an empty field
        // and a disabled minus button.
        final OrderLine orderLine = getOrderIfExist(cs);
        holder.mImg_addOne.setOnClickListener((view) -> addOneItemOrder(cs, holder));
        holder.mImg_removeOne.setOnClickListener((view) -> removeOneItemOrder(cs, holder));
        // The watcher of the row's earlier bind is removed, so a recycled row runs only the
        // watcher of its current size.
        holder.mEt_numItems.removeTextChangedListener(holder.mTw_numItems);
        // The new watcher is kept in the holder so the next bind of this row can remove it.
        holder.mEt_numItems.addTextChangedListener(holder.mTw_numItems = new TextWatcher() {
            // The count in the field before the edit, so afterTextChanged can work out how much it
            // changed.
            private int mLastItemsCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mUserInput) {
                    if (s.length() > 0) {
                        mLastItemsCount = Integer.valueOf(s.toString());
                    } else {
                        mLastItemsCount = 0;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mUserInput) {
                    if (s.length() > 0) {
                        int itemsCount = Integer.valueOf(s.toString());
                        // Example: editing 3 to 5 gives diff 2, which adds 2 items; editing 5 to 2
                        // gives diff -3, which removes 3. A diff of 0 takes the removal branch
                        // with a quantity of 0.
                        int diff = itemsCount - mLastItemsCount;
                        if (diff > 0) {
                            addQuantity(cs, diff, holder);
                        } else {
                            removeQuantity(cs, -diff);
                        }
                    } else {
                        // Clearing the field drops the whole line, and the listener is told its
                        // full quantity.
                        OrderLine orderLine = getOrderIfExist(cs);
                        if (orderLine != null) {
                            mOrderLines.remove(orderLine);
                            if (mListener != null) {
                                mListener.onItemsRemoved(orderLine.getQuantity());
                            }
                        }
                        holder.updateMinusVisibility(0);
                    }
                }
            }
        });
        // Runs after the watcher is attached, but updateSizeNum clears mUserInput first, so
        // showing the stored count is not counted again.
        holder.bindItem(cs, orderLine);
    }

    /**
     * Called only from the watcher with a positive delta. The field is not rewritten because it
     * already shows what the user typed, and passing the delta to updateMinusVisibility enables
     * the minus button.
     */
    private void addQuantity(ContainerSize containerSize, int quantity, ItemHolder holder) {
        OrderLine orderLine = getOrderIfExist(containerSize);
        if (orderLine == null) {
            if (mIsAnalysisType) {
                mOrderLines.add(new OrderLineAnalysis(containerSize.getId(), quantity));
            } else {
                mOrderLines.add(new OrderLineContainer(containerSize.getId(), quantity));
            }
        } else {
            orderLine.addQuantity(quantity);
        }
        holder.updateMinusVisibility(quantity);
        if (mListener != null) {
            mListener.onItemsAdded(quantity);
        }
    }

    /**
     * A new line built from the id alone is taken to hold one item, so numItems is set to 1
     * directly. Otherwise the count comes back from addOneItem.
     */
    private void addOneItemOrder(ContainerSize containerSize, ItemHolder holder) {
        OrderLine orderLine = getOrderIfExist(containerSize);
        int numItems;
        if (orderLine == null) {
            if (mIsAnalysisType) {
                mOrderLines.add(new OrderLineAnalysis(containerSize.getId()));
            } else {
                mOrderLines.add(new OrderLineContainer(containerSize.getId()));
            }
            numItems = 1;
        } else {
            numItems = orderLine.addOneItem();
        }
        // Writes the new count into the field with the watcher muted, so the click is not counted
        // a second time.
        holder.updateSizeNum(numItems);
        if (mListener != null) {
            mListener.onItemsAdded(1);
        }
    }

    /**
     * Does nothing when the size has no line. The listener gets the requested quantity, not the
     * quantity actually taken off the line, and a line is dropped once its count reaches zero or
     * less.
     */
    private void removeQuantity(ContainerSize containerSize, int quantity) {
        OrderLine orderLine = getOrderIfExist(containerSize);
        if (orderLine != null) {
            int numItems = orderLine.removeQuantity(quantity);
            if (numItems <= 0) {
                mOrderLines.remove(orderLine);
            }
            if (mListener != null) {
                mListener.onItemsRemoved(quantity);
            }
        }
    }

    /**
     * The minus button is disabled at a count of 0, so normally a line exists. A result below 1
     * removes the line, and updateSizeNum then clears the field.
     */
    private void removeOneItemOrder(ContainerSize containerSize, ItemHolder holder) {
        OrderLine orderLine = getOrderIfExist(containerSize);
        if (orderLine != null) {
            int numItems = orderLine.removeOneItem();
            if (numItems < 1) {
                mOrderLines.remove(orderLine);
            }
            holder.updateSizeNum(numItems);
            if (mListener != null) {
                mListener.onItemsRemoved(1);
            }
        }
    }

    /**
     * Linear search that returns the first line whose id matches the size's id, or null if none
     * does.
     */
    @Nullable private OrderLine getOrderIfExist(ContainerSize cs) {
        for (OrderLine orderLine : mOrderLines) {
            if (cs.getId() == orderLine.getId()) {
                return orderLine;
            }
        }
        return null;
    }

    public ArrayList<OrderLine> getOrderLines() {
        // The cast succeeds only when the list given to the constructor is an ArrayList.
        return (ArrayList<OrderLine>) mOrderLines;
    }

    @Override
    public int getItemCount() {
        return mSizesList.size();
    }

    /**
     * Both methods receive the change in item count, not the new total.
     */
    public interface IContainerSize {
        void onItemsAdded(int items);

        void onItemsRemoved(int items);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView mTv_containerSizeName;
        ImageView mImg_addOne;
        EditText mEt_numItems;
        ImageView mImg_removeOne;
        TextWatcher mTw_numItems;

        public ItemHolder(View itemView) {
            super(itemView);

            mTv_containerSizeName = itemView.findViewById(R.id.tv_container_detail_size);
            mImg_addOne = itemView.findViewById(R.id.img_container_detail_item_add);
            mEt_numItems = itemView.findViewById(R.id.et_container_detail_num_items);
            mImg_removeOne = itemView.findViewById(R.id.img_container_detail_item_remove);
        }

        public void bindItem(ContainerSize containerSize, OrderLine orderLine) {
            mTv_containerSizeName.setText(containerSize.toString());
            // -1 stands for no line; both update methods treat any value below 1 as empty.
            int numItems = orderLine != null ? orderLine.getQuantity() : -1;
            updateSizeNum(numItems);
            updateMinusVisibility(numItems);
        }

        public void updateSizeNum(int numItems) {
            // Text changes call the watchers while the change is made, so the flag has to be false
            // during the write and set back to true afterwards.
            mUserInput = false;
            if (numItems < 1) {
                mEt_numItems.getText().clear();
            } else {
                mEt_numItems.setText(String.valueOf(numItems));
            }
            mUserInput = true;
            updateMinusVisibility(numItems);
        }

        public void updateMinusVisibility(int numItems) {
            // At zero, the button is dimmed and made unclickable.
            if (numItems > 0) {
                mImg_removeOne.setAlpha(1f);
                mImg_removeOne.setEnabled(true);
            } else {
                mImg_removeOne.setAlpha(0.2f);
                mImg_removeOne.setEnabled(false);
            }
        }
    }
}
