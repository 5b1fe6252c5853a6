/*
 * Builds a POST to the users configuration endpoint that changes one setting. Each public
 * constructor chains to the private one for the endpoint, then adds one JSON body entry.
 */
package com.zenmeren.iproma.webservice.notifications.update;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotificationConfigRequest extends BaseRequest {

    private UpdateNotificationConfigRequest() {
        super(UpdateNotificationConfigResponse.class,
                "UPDATE_NOTIFICATIONS_CONFIGURATION",
                "POST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/users/configuration");
    }
    /**
     * Puts the boolean under whatever key the caller passes.
     */
    public UpdateNotificationConfigRequest(String field, boolean active) {
        this();
        addJSONContent(field, active);
    }

    /**
     * Nests the version as privacyPolicy.idVersion, the same shape
     * RetrieveNotificationsConfigResponse reads back.
     */
    public UpdateNotificationConfigRequest(long privacyPolicyId) {
        this();
        try {
            addJSONContent("privacyPolicy", new JSONObject().putOpt("idVersion", privacyPolicyId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
