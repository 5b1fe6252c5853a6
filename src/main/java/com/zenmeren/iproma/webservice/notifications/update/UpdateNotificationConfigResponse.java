/*
 * Response to the notification configuration update; parse leaves the returned JSON unread, so the
 * class adds no fields of its own.
 */
package com.zenmeren.iproma.webservice.notifications.update;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotificationConfigResponse extends BaseResponse {

    public UpdateNotificationConfigResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object parsedJson) throws JSONException {
        // Do nothing
    }
}
