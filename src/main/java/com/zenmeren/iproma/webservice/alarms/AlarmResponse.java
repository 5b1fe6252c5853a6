/*
 * Reads the server's reply to an alarm create or update and keeps the notificationId when the JSON
 * object carries one.
 */
package com.zenmeren.iproma.webservice.alarms;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmResponse extends BaseResponse {

    private long mNotificationId;

    public AlarmResponse(JSONObject responseJson) {
        super(responseJson);
    }

    @Override
    protected void parse(Object responseJson) throws JSONException {
        JSONObject jsonObject = (JSONObject) responseJson;

        // Without the key, mNotificationId stays 0, and optLong also gives 0 for a value it cannot
        // read as a number.
        if(jsonObject.has("notificationId"))
            mNotificationId = jsonObject.optLong("notificationId");
    }

    public long getNotificationId() {
        return mNotificationId;
    }
}
