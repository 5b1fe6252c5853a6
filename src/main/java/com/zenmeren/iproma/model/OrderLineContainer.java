/*
 * An order line fixed to the container type. The id-only constructor starts at quantity 1, and
 * CREATOR rebuilds lines from a Parcel using the base class's field order.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;

public class OrderLineContainer extends OrderLine {

    /**
     * Leaves id and quantity at 0, to be set later.
     */
    public OrderLineContainer() {
        super(LINE_ORDER_TYPE_CONTAINER);
    }

    public OrderLineContainer(long id, int quantity) {
        super(LINE_ORDER_TYPE_CONTAINER, id, quantity);
    }

    public OrderLineContainer(long id) {
        super(LINE_ORDER_TYPE_CONTAINER, id, 1);
    }

    public OrderLineContainer(Parcel in) {
        super(in);
    }

    public static final Creator<OrderLineContainer> CREATOR = new Creator<OrderLineContainer>() {
        @Override
        public OrderLineContainer createFromParcel(Parcel in) {
            return new OrderLineContainer(in);
        }

        @Override
        public OrderLineContainer[] newArray(int size) {
            return new OrderLineContainer[size];
        }
    };
}
