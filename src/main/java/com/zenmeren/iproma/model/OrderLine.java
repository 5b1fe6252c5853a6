/*
 * Base class for an order line, holding an id, a type code that marks it as a container or
 * analysis line, and a mutable quantity. Subclasses fix the type in their constructors and provide
 * the Parcelable CREATOR. writeToParcel writes id, type and quantity in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class OrderLine implements Parcelable {
    public static final int LINE_ORDER_TYPE_CONTAINER = 1;
    public static final int LINE_ORDER_TYPE_ANALYSIS = 2;

    private long mId;
    private int mOrderLineType;
    private int mQuantity;

    public OrderLine(int orderLineType) {
        mOrderLineType = orderLineType;
    }

    public OrderLine(int orderLineType, long id, int quantity) {
        mOrderLineType = orderLineType;
        mId = id;
        mQuantity = quantity;
    }

    public int getOrderLineType() {
        return mOrderLineType;
    }

    public void setOrderLineType(int orderLineType) {
        mOrderLineType = orderLineType;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public boolean isTypeContainer() {
        return mOrderLineType == LINE_ORDER_TYPE_CONTAINER;
    }

    public boolean isTypeAnalysis() {
        return mOrderLineType == LINE_ORDER_TYPE_ANALYSIS;
    }

    public int addOneItem() {
        mQuantity++;
        return mQuantity;
    }

    /**
     * No lower bound here: a quantity of 0 becomes -1, whereas removeQuantity clamps at zero.
     */
    public int removeOneItem() {
        mQuantity--;
        return mQuantity;
    }

    public int addQuantity(int quantity) {
        mQuantity += quantity;
        return mQuantity;
    }

    /**
     * Clamps at zero: quantity 3 minus 5 gives -2, which is stored as 0.
     */
    public int removeQuantity(int quantity) {
        mQuantity -= quantity;
        if(mQuantity < 0) {
            mQuantity = 0;
        }
        return mQuantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the reads in OrderLine(Parcel), or the values land in the
        // wrong fields.
        dest.writeLong(mId);
        dest.writeInt(mOrderLineType);
        dest.writeInt(mQuantity);
    }

    public OrderLine(Parcel in) {
        mId = in.readLong();
        mOrderLineType = in.readInt();
        mQuantity = in.readInt();
    }
}
