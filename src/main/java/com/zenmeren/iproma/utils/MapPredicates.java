/*
 * Adapts a predicate on map values into one on map entries, for filtering entries by value.
 */
package com.zenmeren.iproma.utils;

import java.util.Map;

import java9.util.function.Predicate;

public interface MapPredicates {

    public interface EntryPredicates {
        public static <T, Q> Predicate<Map.Entry<T, Q>> value(Predicate<Q> qPredicate) {
            return entry -> qPredicate.test(entry.getValue());
        }
    }
}
