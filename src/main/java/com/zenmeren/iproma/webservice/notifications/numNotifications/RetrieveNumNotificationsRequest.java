/*
 * Builds a GET request without parameters for the count of notification log entries. The URL ends
 * with a slash, and the reply is parsed as RetrieveNumNotificationsResponse.
 */
package com.zenmeren.iproma.webservice.notifications.numNotifications;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class RetrieveNumNotificationsRequest extends BaseRequest {
    public RetrieveNumNotificationsRequest() {
        super(RetrieveNumNotificationsResponse.class,
                "RETRIEVE_NUM_NOTIFICATIONS",
                "GET",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications/log/count/");
    }
}
