package com.zenmeren.iproma.utils;

import java.util.HashMap;
import java.util.Map;

import java9.util.function.Function;
import java9.util.stream.Collector;

/**
 * Collectors missing from java9.util.stream.Collectors.
 */
public class CollectorsExt {

    /**
     * Like Collectors.toMap, but a later duplicate key replaces the earlier value and null values
     * are kept. The result is a mutable HashMap.
     */
    public static <T, K, U> Collector<T, ?, Map<K, U>> toMapOverridingValues(Function<? super T, ? extends K> keyMapper,
                                                                           Function<? super T, ? extends U> valueMapper) {
        return Collector.<T, Map<K, U>>of(HashMap::new,
                (map, item) -> map.put(keyMapper.apply(item), valueMapper.apply(item)),
                (left, right) -> {
                    left.putAll(right);
                    return left;
                });
    }
}
