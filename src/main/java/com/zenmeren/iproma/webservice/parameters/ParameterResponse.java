/*
 * Holds the parameters returned by the parameter requests. parse fills the list with one
 * SampleParameter per element of the data array, while the no-argument constructor starts with an
 * empty list and a total of zero. filterBy and sortBy replace that list and return this, so calls
 * chain, as in filterBy(p).sortBy(k).
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import java9.util.Comparators;
import java9.util.function.Function;
import java9.util.function.Predicate;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterResponse extends BaseResponse implements ISearchableItemsResponse{

    private List<SampleParameter> mRetrievedParameters;

    public ParameterResponse() {
        super(true, null);

        mRetrievedParameters = new ArrayList<>();
        setTotal(0);
    }

    public ParameterResponse(JSONObject json) {
         super(json);
    }

    @Override
    protected void parse(Object dataResponse) throws JSONException {

        mRetrievedParameters = new ArrayList<>();

        // Throws ClassCastException if the data is not a JSONArray. Non-object elements become
        // null before they reach the SampleParameter constructor.
        JSONArray array = (JSONArray) dataResponse;
        for (int i = 0; i < array.length(); i++) {
            mRetrievedParameters.add(new SampleParameter(array.optJSONObject(i)));
        }
    }

    @Override
    public List<SampleParameter> getItems() {
        return mRetrievedParameters;
    }

    @Override
    public boolean hasItems() {
        return mRetrievedParameters != null && !mRetrievedParameters.isEmpty();
    }

    /**
     * Keeps only the parameters the predicate accepts and stores them as a new list, which
     * getItems returns from then on.
     */
    public ParameterResponse filterBy(Predicate<SampleParameter> filter) {
        mRetrievedParameters = StreamSupport.stream(mRetrievedParameters)
                .filter(filter)
                .collect(Collectors.toList());

        return this;
    }

    /**
     * Orders by the natural order of the extracted key. The stream sort is stable, so parameters
     * with equal keys keep their relative order.
     */
    public <T extends Comparable<? super T>> ParameterResponse sortBy(Function<SampleParameter, T> keyExtractor){
        mRetrievedParameters = StreamSupport.stream(mRetrievedParameters)
                .sorted(Comparators.comparing(keyExtractor))
                .collect(Collectors.toList());

        return this;
    }
}
