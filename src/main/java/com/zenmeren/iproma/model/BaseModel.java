package com.zenmeren.iproma.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Empty base type whose JSON constructor reads nothing from the given definition.
 */
public class BaseModel {
    public BaseModel() {
        super();
    }

    public BaseModel(JSONObject definition) throws JSONException {

    }
}
