/*
 * Turns a JSON array of users into User objects and exposes them as searchable items. parse
 * streams the array, keeps only object elements and builds a User from each. Any entry whose
 * construction throws is dropped, so one bad entry does not fail the whole response.
 */
package com.zenmeren.iproma.webservice.samples.users;

import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.utils.FutureUtils;
import com.zenmeren.iproma.utils.JsonUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.List;
import java.util.Objects;

import java9.util.Optional;
import java9.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersWithCustomerVisibilityResponse extends BaseResponse implements ISearchableItemsResponse {

    private List<User> mItems;

    public GetUsersWithCustomerVisibilityResponse(JSONObject json) {
        super(json);
    }

    @Override
    protected void parse(Object response) throws JSONException {
        // Trace: for [validUser, "x", userThatThrows] the string is filtered out and the third
        // entry becomes null and is removed, leaving a list of one user.
        mItems = JsonUtils.stream((JSONArray) response)
                .filter(JSONObject.class::isInstance)
                .map(JSONObject.class::cast)
                .map(nullIfException(User::new))
                .filter(Objects::nonNull)
                .toList();
    }

    @Override
    public List<? extends ISearchableItem> getItems() {
        return mItems;
    }

    @Override
    public boolean hasItems() {
        // A null list (never parsed) and an empty list both give false, and the negated isEmpty
        // makes a non-empty list give true.
        return Optional.ofNullable(mItems).map(not(List::isEmpty)).orElse(false);
    }

    private <T> Function<T, Boolean> not(Function<T, Boolean> t) {
        // Wraps a boolean function and inverts its result; hasItems uses it to turn List::isEmpty
        // into a non-empty test.
        return value -> !t.apply(value);
    }

    /**
     * Adapts a function that may throw into one that prints the stack trace and returns null
     * instead, and parse filters those nulls out.
     */
    private <T, Q> Function<T, Q> nullIfException(FutureUtils.ExceptionableFunction<T, Q> function) {
        return t -> {
            try {
                return function.apply(t);
            }catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        };
    }
}
