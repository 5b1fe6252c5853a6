package com.zenmeren.iproma.utils.recyclerView;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that is its own LifecycleOwner, letting LiveData observers be scoped to a single list
 * row.
 */
public abstract class LifecycleViewHolder extends RecyclerView.ViewHolder implements LifecycleOwner {
    /**
     * One registry for the holder's whole life; it is moved to CREATED in the constructor and is
     * not replaced on recycle.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public LifecycleViewHolder(View itemView) {
        super(itemView);

        //Creamos initialización del lifecycle
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public void onAppear() {
        //Actualizacion estado del lifecycle
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /**
     * ON_STOP lowers the state to STARTED's predecessor, so a later onAppear can raise it again
     * with ON_START.
     */
    public void onDisappear() {
        //Actualziacion estado del lifecycle
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    public void onRecycled() {
    }


    /**
     * Builds a fresh registry already in CREATED, matching what the constructor does for the
     * initial one.
     */
    private LifecycleRegistry createLifeCycle() {
        LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        return lifecycle;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
