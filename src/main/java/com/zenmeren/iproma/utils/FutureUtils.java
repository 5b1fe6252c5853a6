package com.zenmeren.iproma.utils;

import java9.util.function.Function;

/**
 * Adapters for java9 CompletableFuture chains.
 */
public class FutureUtils {

    /**
     * Function allowed to throw checked exceptions; callers wrap it into a plain Function.
     */
    @FunctionalInterface
    public interface ExceptionableFunction<T, R> {
        R apply(T t) throws Exception;
    }

    /**
     * Lets a no-argument action serve as an exceptionally(...) handler: the Throwable is ignored,
     * the action runs and the stage completes with null.
     */
    @FunctionalInterface
    public interface IgnoreThrowable extends Function<Throwable, Void> {
        void run();

        @Override
        default Void apply(Throwable throwable) {
            run();
            return null;
        }
    }
}
