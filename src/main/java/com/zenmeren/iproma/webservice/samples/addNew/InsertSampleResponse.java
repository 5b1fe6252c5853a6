/*
 * Wraps the reply to the sample insert or draft update; it passes the JSON to BaseResponse and,
 * with an empty parse, reads no fields.
 */
package com.zenmeren.iproma.webservice.samples.addNew;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BaseResponse} implementation for the sample-create method.
 */

public class InsertSampleResponse extends BaseResponse {

    public InsertSampleResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected void parse(Object object) throws JSONException {

    }

}
