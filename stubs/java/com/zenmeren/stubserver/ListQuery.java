// Stand-in for the app's web service: the list protocol of its FilterRequest (filter, sort, limit and offset
// query parameters), applied to the rows the stand-in server holds.
package com.zenmeren.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ListQuery {

    private final JSONObject mFilter;
    private final List<JSONObject> mSorts = new ArrayList<>();
    private final int mLimit;
    private final int mOffset;

    /**
     * Reads filter={"logic","filters":[{field,operator,value}]}, repeated sort={"dir","field"}, limit and offset.
     */
    ListQuery(Map<String, List<String>> params) throws JSONException {
        mFilter = params.containsKey("filter") ? new JSONObject(params.get("filter").get(0)) : null;
        for (String sort : params.getOrDefault("sort", List.of())) {
            mSorts.add(new JSONObject(sort));
        }
        mLimit = params.containsKey("limit") ? Integer.parseInt(params.get("limit").get(0)) : Integer.MAX_VALUE;
        mOffset = params.containsKey("offset") ? Integer.parseInt(params.get("offset").get(0)) : 0;
    }

    /**
     * Every row that passes the filter, in sort order.
     */
    List<JSONObject> matching(List<JSONObject> rows) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows) {
            if (mFilter == null || matches(row, mFilter)) {
                result.add(row);
            }
        }
        Comparator<JSONObject> order = null;
        for (JSONObject sort : mSorts) {
            String field = sort.optString("field");
            Comparator<JSONObject> next = (a, b) -> compareForSort(text(a.opt(field)), text(b.opt(field)));
            if ("desc".equalsIgnoreCase(sort.optString("dir"))) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    /**
     * The slice [offset, offset + limit) of the matching rows.
     */
    JSONArray page(List<JSONObject> matching) {
        JSONArray page = new JSONArray();
        for (int i = mOffset; i < matching.size() && i - mOffset < mLimit; i++) {
            page.put(matching.get(i));
        }
        return page;
    }

    private static boolean matches(JSONObject row, JSONObject filter) {
        JSONArray conditions = filter.optJSONArray("filters");
        boolean or = "or".equalsIgnoreCase(filter.optString("logic", "and"));
        if (conditions == null || conditions.length() == 0) {
            return true;
        }
        for (int i = 0; i < conditions.length(); i++) {
            boolean passed = test(row, conditions.optJSONObject(i));
            if (passed == or) {
                return or;
            }
        }
        return !or;
    }

    private static boolean test(JSONObject row, JSONObject condition) {
        String actual = text(row.opt(condition.optString("field")));
        String expected = text(condition.opt("value"));
        boolean ignoreCase = condition.optBoolean("ignoreCase");
        String operator = condition.optString("operator");
        switch (operator) {
            case "eq":
                return same(actual, expected, ignoreCase);
            case "neq":
                return !same(actual, expected, ignoreCase);
            case "contains":
                return actual != null && lower(actual).contains(lower(expected));
            case "startswith":
                return actual != null && lower(actual).startsWith(lower(expected));
            case "endswith":
                return actual != null && lower(actual).endsWith(lower(expected));
            case "lt":
                return actual != null && compare(actual, expected) < 0;
            case "lte":
                return actual != null && compare(actual, expected) <= 0;
            case "gt":
                return actual != null && compare(actual, expected) > 0;
            case "gte":
                return actual != null && compare(actual, expected) >= 0;
            case "in":
                for (String value : values(condition.opt("value"))) {
                    if (same(actual, value, ignoreCase)) {
                        return true;
                    }
                }
                return false;
            case "isnull":
            case "isempty":
                return actual == null || actual.isEmpty();
            case "isnotnull":
            case "isnotempty":
                return actual != null && !actual.isEmpty();
            default:
                throw new IllegalArgumentException("Unknown filter operator: " + operator);
        }
    }

    /**
     * The value of an "in" condition: a JSON array, the text of one, or a single bare value.
     */
    private static List<String> values(Object value) {
        List<String> values = new ArrayList<>();
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : null;
        if (array == null && value instanceof String && ((String) value).trim().startsWith("[")) {
            try {
                array = new JSONArray((String) value);
            } catch (JSONException e) {
                array = null;
            }
        }
        if (array == null) {
            values.add(text(value));
        } else {
            for (int i = 0; i < array.length(); i++) {
                values.add(text(array.opt(i)));
            }
        }
        return values;
    }

    /**
     * Numbers compare by value, so "0012345" equals 12345 and "2024" equals 2024.
     */
    private static boolean same(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Numbers by value; anything else as text, which orders the ISO dates the service uses.
     */
    private static int compare(String a, String b) {
        BigDecimal na = number(a);
        BigDecimal nb = b == null ? null : number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return b == null ? 1 : a.compareTo(b);
    }

    private static int compareForSort(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.compareToIgnoreCase(b);
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    static String text(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
