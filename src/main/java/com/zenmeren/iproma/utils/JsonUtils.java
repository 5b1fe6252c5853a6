package com.zenmeren.iproma.utils;

import org.json.JSONArray;

import java9.util.stream.IntStream;
import java9.util.stream.Stream;

/**
 * Bridges org.json arrays to java9 streams.
 */
public class JsonUtils {

    /**
     * Stream of the array elements in order, as returned by JSONArray.opt.
     */
    public static Stream<Object> stream(JSONArray array) {
        return IntStream.range(0, array.length()).mapToObj(array::opt);
    }

    public static boolean isNotEmpty(JSONArray array) {
        return array.length() > 0;
    }
}
