/*
 * Builds a GET request with no parameters for the notification configuration at the users
 * configuration endpoint; the reply is parsed as RetrieveNotificationsConfigResponse.
 */
package com.zenmeren.iproma.webservice.notifications.configuration;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class RetrieveNotificationsConfigRequest extends BaseRequest {
    public RetrieveNotificationsConfigRequest() {
        super(RetrieveNotificationsConfigResponse.class,
                "RETRIEVE_NOTIFICATIONS_CONFIGURATION",
                "GET",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/users/configuration");
    }
}
