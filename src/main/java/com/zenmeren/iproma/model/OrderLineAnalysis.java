/*
 * An order line fixed to the analysis type. The id-only constructor starts at quantity 1, and
 * CREATOR rebuilds lines from a Parcel using the base class's field order.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;

public class OrderLineAnalysis extends OrderLine {

    /**
     * Leaves id and quantity at 0 for later setters.
     */
    public OrderLineAnalysis() {
        super(LINE_ORDER_TYPE_ANALYSIS);
    }

    public OrderLineAnalysis(long id, int quantity) {
        super(LINE_ORDER_TYPE_ANALYSIS, id, quantity);
    }

    public OrderLineAnalysis(long id) {
        super(LINE_ORDER_TYPE_ANALYSIS, id, 1);
    }

    public OrderLineAnalysis(Parcel in) {
        super(in);
    }

    public static final Creator<OrderLineAnalysis> CREATOR = new Creator<OrderLineAnalysis>() {
        @Override
        public OrderLineAnalysis createFromParcel(Parcel in) {
            return new OrderLineAnalysis(in);
        }

        @Override
        public OrderLineAnalysis[] newArray(int size) {
            return new OrderLineAnalysis[size];
        }
    };
}
