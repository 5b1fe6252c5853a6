/*
 * Parses the login reply into a User that getUser returns; the parsed JSON must be an object, and
 * getUser returns null before parse runs.
 */
package com.zenmeren.iproma.webservice.login;

import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse {

    private User mUser;

    public LoginResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(Object parsedJson) throws JSONException {
        mUser = new User((JSONObject) parsedJson);
    }

    public User getUser() {
        return mUser;
    }

}
