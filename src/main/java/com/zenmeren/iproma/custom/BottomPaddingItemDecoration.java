package com.zenmeren.iproma.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Un ItemDecoration que añade un bottom padding al último item de una lista.
 */
public class BottomPaddingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The padding.
     */
    private final int mBottomPadding;

    /**
     * Constructor.
     *
     * @param paddingData Valor en píxeles para el bottom padding
     */
    public BottomPaddingItemDecoration(int paddingData) {
        this.mBottomPadding = paddingData;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        // Only the adapter's last position gets the padding. Every other item is set to zero,
        // which also clears any padding left over when views are recycled.
        if (parent.getChildAdapterPosition(view) != (parent.getAdapter()
                .getItemCount() - 1)) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = mBottomPadding;
        }

    }
}
