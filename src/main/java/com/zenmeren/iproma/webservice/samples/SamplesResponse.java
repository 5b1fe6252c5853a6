/*
 * Collects the samples from a JSON array reply and offers checks on how many came back.
 */
package com.zenmeren.iproma.webservice.samples;

import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamplesResponse extends BaseResponse {

    public List<Sample> mRetrievedSamples;

    public SamplesResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected void parse(Object object) throws JSONException {
        mRetrievedSamples = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) object;
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and that null still
            // reaches the Sample constructor, so the list length equals the array length.
            mRetrievedSamples.add(new Sample(jsonArray.optJSONObject(i)));
        }
    }

    public List<Sample> getRetrievedSamples() {
        return mRetrievedSamples;
    }

    /**
     * Both count checks return false while parse has not yet set the list.
     */
    public boolean hasSamples() {
        return mRetrievedSamples != null && !mRetrievedSamples.isEmpty();
    }

    public boolean hasOnlyOneSample() {
        return mRetrievedSamples != null && (mRetrievedSamples.size()) == 1;
    }

    /**
     * Needs at least one sample: get(0) throws on an empty list, and the field is null before
     * parse runs, so check hasSamples first.
     */
    public Sample getSearchedSample() {
        return mRetrievedSamples.get(0);
    }
}
