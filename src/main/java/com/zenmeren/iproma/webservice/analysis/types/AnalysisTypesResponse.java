/*
 * Turns the data array of a webservice reply into a list of AnalysisType objects. BaseResponse's
 * constructor calls parse only on success with a data key, so getAnalysisTypes returns null
 * otherwise.
 */
package com.zenmeren.iproma.webservice.analysis.types;

import com.zenmeren.iproma.model.AnalysisType;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisTypesResponse extends BaseResponse {
    /**
     * This field must stay without an initializer: parse runs inside the superclass constructor,
     * and an initializer would run afterwards and overwrite the list.
     */
    private List<AnalysisType> mAnalysisTypes;

    public AnalysisTypesResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object object) throws JSONException {
        mAnalysisTypes = new ArrayList();
        JSONArray data = (JSONArray) object;
        for (int i = 0; i < data.length(); i++) {
            // optJSONObject yields null for an element that is not an object, and that null is
            // passed on to the AnalysisType constructor.
            JSONObject jsonObject = data.optJSONObject(i);
            mAnalysisTypes.add(new AnalysisType(jsonObject));
        }
    }

    public List<AnalysisType> getAnalysisTypes() {
        return mAnalysisTypes;
    }
}
