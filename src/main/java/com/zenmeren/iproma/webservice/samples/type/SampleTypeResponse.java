/*
 * Holds the sample types returned for a section and exposes them as searchable items. The JSON
 * constructor hands the payload to BaseResponse, and parse turns a JSON array into a new list with
 * one SampleType per element. hasItems and getItems then read that list.
 */
package com.zenmeren.iproma.webservice.samples.type;

import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleTypeResponse extends BaseResponse implements ISearchableItemsResponse {

    /**
     * Null until parse or the no-argument constructor assigns it, which is why hasItems checks for
     * null.
     */
    private List<SampleType> mSampleTypes;

    public SampleTypeResponse() {
        super(true, null);
        mSampleTypes = new ArrayList<>();
        mSampleTypes.add(new SampleType("1", "Agua de Mar"));
        mSampleTypes.add(new SampleType("2", "Agua de Rio"));
        mSampleTypes.add(new SampleType("3", "Agua de fuente"));
        mSampleTypes.add(new SampleType("4", "B1"));
        mSampleTypes.add(new SampleType("5", "B2"));
        mSampleTypes.add(new SampleType("6", "C1"));
        mSampleTypes.add(new SampleType("7", "C2"));
        mSampleTypes.add(new SampleType("8", "C3"));
        mSampleTypes.add(new SampleType("9", "H2"));
        mSampleTypes.add(new SampleType("10", "H3"));
        mSampleTypes.add(new SampleType("11", "M1"));
        mSampleTypes.add(new SampleType("12", "M5"));
        mSampleTypes.add(new SampleType("13", "P1"));
        mSampleTypes.add(new SampleType("14", "P2"));
        mSampleTypes.add(new SampleType("15", "Z2"));

        setTotal(20);
    }

    public SampleTypeResponse(JSONObject json) {
        super(json);
    }

    @Override
    protected void parse(Object response) throws JSONException {
        // A new list is created on each call, so a second parse replaces the earlier items rather
        // than appending to them.
        mSampleTypes = new ArrayList<>();
        JSONArray array = (JSONArray) response;
        // optJSONObject yields null for an element that is not a JSON object, and that null is
        // passed to the SampleType constructor unchanged.
        for (int i = 0; i < array.length(); i++) {
            mSampleTypes.add(new SampleType(array.optJSONObject(i)));
        }
    }

    @Override
    public List<SampleType> getItems() {
        return mSampleTypes;
    }

    @Override
    public boolean hasItems() {
        // False both for an unparsed response whose list is still null and for an empty array.
        return mSampleTypes != null && !mSampleTypes.isEmpty();
    }
}
