package com.zenmeren.iproma.utils;

import androidx.lifecycle.MutableLiveData;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

/**
 * Boolean LiveData that is true while a wrapped asynchronous call is running and turns false when
 * it finishes.
 */
public class LoadableLiveData extends MutableLiveData<Boolean> {


    /**
     * @param function Callable function that allows to launch API calls and stores the returned completable
     *                 in a temporal variable to allow us to add an when complete to set the livedata value to false
     * @param <T>      Type of the API call result
     * @return Completable with API call result
     */
    public <T> CompletableFuture<T> executeInContext(Supplier<CompletableFuture<T>> function) {
        // The supplier runs on the calling thread; if it throws, the value is never set to true.
        CompletableFuture<T> completable = function.get();
        // postValue is used so both updates work from any thread.
        postValue(true);
        // Runs on success and on failure alike, so the loading flag always clears.
        completable.whenComplete((o, e) -> postValue(false));
        return completable;
    }
}
