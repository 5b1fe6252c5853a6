/*
 * Converts the JSON array from the notification log listing into IPromaNotification objects, which
 * getNotificationsList returns and hasNotifications checks.
 */
package com.zenmeren.iproma.webservice.notifications.list;

import com.zenmeren.iproma.model.IPromaNotification;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsListResponse extends BaseResponse {

    private List<IPromaNotification> mNotificationsList;

    public NotificationsListResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object parsedJson) throws JSONException {
        // Each parse starts a new list that replaces any earlier result.
        mNotificationsList = new ArrayList<>();
        JSONArray notificationsArray = (JSONArray) parsedJson;

        for (int i = 0; i < notificationsArray.length(); i++) {
            // optJSONObject returns null for an element that is not an object, and that value
            // still goes to the IPromaNotification constructor.
            JSONObject notificationObject = notificationsArray.optJSONObject(i);
            IPromaNotification notification = new IPromaNotification(notificationObject);
            mNotificationsList.add(notification);
        }
    }

    public List<IPromaNotification> getNotificationsList() {
        return mNotificationsList;
    }

    /**
     * False before parse has run, while the list is null, and also after an empty array.
     */
    public boolean hasNotifications() {
        return mNotificationsList != null && !mNotificationsList.isEmpty();
    }
}
