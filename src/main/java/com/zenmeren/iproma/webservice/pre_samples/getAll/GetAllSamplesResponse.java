/*
 * Turns a JSON array reply into a list of Sample objects, which the request side reads through
 * getData.
 */
package com.zenmeren.iproma.webservice.pre_samples.getAll;

import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.utils.JsonUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.List;

import java9.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllSamplesResponse extends BaseResponse {

    private List<Sample> mData;

    public GetAllSamplesResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object response) throws JSONException {
        // Elements that are not JSON objects are dropped, so [{...}, 5, {...}] yields two samples;
        // a reply that is not an array fails the cast.
        setData(JsonUtils.stream((JSONArray) response)
                .filter(JSONObject.class::isInstance)
                .map(JSONObject.class::cast)
                .map(Sample::new)
                .collect(Collectors.toList()));
    }

    private void setData(List<Sample> data) {
        mData = data;
    }

    public List<Sample> getData() {
        return mData;
    }
}
