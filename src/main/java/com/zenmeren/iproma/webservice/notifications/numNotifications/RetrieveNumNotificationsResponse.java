/*
 * Reads the notification count from the "count" field of the reply object and exposes it through
 * getNumNotifications.
 */
package com.zenmeren.iproma.webservice.notifications.numNotifications;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveNumNotificationsResponse extends BaseResponse {

    private int numNotifications;

    public RetrieveNumNotificationsResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object parsedJson) throws JSONException {
        JSONObject notificationsObject = (JSONObject) parsedJson;
        // A count that is missing or can't be read as a number yields 0, which is also the value
        // before parse runs.
        numNotifications = notificationsObject.optInt("count", 0);
    }

    public int getNumNotifications() {
        return numNotifications;
    }
}
