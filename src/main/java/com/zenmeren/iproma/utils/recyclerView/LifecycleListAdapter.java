/*
 * Makes each LifecycleViewHolder's lifecycle follow its view's presence in the RecyclerView.
 * Attaching raises the holder to STARTED, detaching lowers it again, and recycling passes the
 * holder a hook. Subclasses supply the item binding, and both constructors hand their diff setup
 * straight to ListAdapter.
 */
package com.zenmeren.iproma.utils.recyclerView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

public abstract class LifecycleListAdapter<T, VH extends LifecycleViewHolder> extends ListAdapter<T, VH> {

    protected LifecycleListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    protected LifecycleListAdapter(@NonNull AsyncDifferConfig<T> config) {
        super(config);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);

        // ON_START raises the holder to STARTED, so lifecycle-aware observers bound to it become
        // active while the row is visible.
        holder.onAppear();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);

        // Detaching moves the holder back to CREATED, so observers bound to it stop receiving
        // updates while off screen.
        holder.onDisappear();
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);

        // The base holder's onRecycled body is empty, so nothing happens here unless a subclass
        // overrides it.
        holder.onRecycled();
    }
}
