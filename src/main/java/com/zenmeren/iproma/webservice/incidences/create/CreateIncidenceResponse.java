/*
 * Response to the incidence creation request; parse ignores the parsed JSON, so the class adds no
 * fields of its own.
 */
package com.zenmeren.iproma.webservice.incidences.create;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateIncidenceResponse extends BaseResponse {
    public CreateIncidenceResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object parsedJson) throws JSONException {
    }
}
