/*
 * Reads the privacy policy fields from a JSON object reply; callers get the version id and the
 * content text.
 */
package com.zenmeren.iproma.webservice.privacy_policy;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePrivacyPolicyResponse extends BaseResponse {

    private String description;
    private long idVersion;
    private String content;
    private boolean active;

    public RetrievePrivacyPolicyResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected void parse(Object response) throws JSONException {
        // The opt getters do not throw on absent keys: a missing field leaves an empty string, 0
        // or false.
        JSONObject jsonResponse = (JSONObject) response;
        description = jsonResponse.optString("description");
        idVersion = jsonResponse.optLong("idVersion");
        content = jsonResponse.optString("content");
        active = jsonResponse.optBoolean("active");
    }

    public Long getVersion() {
        return idVersion;
    }

    public String getContent() {
        return content;
    }
}
