/*
 * Turns the JSON array returned by the incidences listing into SampleIncidence objects, which
 * callers read through getIncidencesList.
 */
package com.zenmeren.iproma.webservice.incidences.list;

import com.zenmeren.iproma.model.SampleIncidence;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidencesListResponse extends BaseResponse {

    private List<SampleIncidence> mIncidencesList;

    public IncidencesListResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object parsedJson) throws JSONException {
        // Each parse makes a fresh list that replaces any earlier result; until parse runs,
        // getIncidencesList returns null.
        mIncidencesList = new ArrayList<>();
        JSONArray incidencesArray = (JSONArray) parsedJson;

        for (int i = 0; i < incidencesArray.length(); i++) {
            // optJSONObject yields null for an element that is not an object, and that value still
            // goes to the SampleIncidence constructor.
            JSONObject incidenceObject = incidencesArray.optJSONObject(i);
            SampleIncidence incidence = new SampleIncidence(incidenceObject);
            mIncidencesList.add(incidence);
        }
    }

    public List<SampleIncidence> getIncidencesList() {
        return mIncidencesList;
    }
}
