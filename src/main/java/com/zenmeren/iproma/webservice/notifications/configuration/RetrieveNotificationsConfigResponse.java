/*
 * Reads the notification settings object into three boolean flags and an accepted privacy policy
 * version, each exposed by a getter.
 */
package com.zenmeren.iproma.webservice.notifications.configuration;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.Optional;
import java.util.function.Function;

import java9.util.function.BiFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveNotificationsConfigResponse extends BaseResponse {
    private boolean pushActive;
    private boolean emailActive;
    private boolean arrivalAlertsActive;
    private Integer privacyPolicyVersion;

    public RetrieveNotificationsConfigResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parse(Object parsedJson) throws JSONException {
        JSONObject result = (JSONObject) parsedJson;
        // A flag that is missing or not boolean defaults to false, so an absent key reads as
        // inactive.
        pushActive = result.optBoolean("pushActive", false);
        emailActive = result.optBoolean("emailActive", false);
        arrivalAlertsActive = result.optBoolean("arrivalAlertsActive", false);
        // If "privacyPolicy" is absent or not an object, the version stays null; an object without
        // "idVersion" gives 0 from optInt. So 0 and null mark different cases.
        privacyPolicyVersion = Optional.ofNullable(result.optJSONObject("privacyPolicy"))
                .map(apply(JSONObject::optInt, "idVersion"))
                .orElse(null);
    }

    public boolean isPushActive() {
        return pushActive;
    }

    public boolean isEmailActive() {
        return emailActive;
    }

    public boolean isArrivalAlertsActive() {
        return arrivalAlertsActive;
    }

    public Integer getPrivacyPolicyAcceptedVersion() {
        return privacyPolicyVersion;
    }

    /**
     * Fixes the second argument of a two-argument function, so JSONObject::optInt with "idVersion"
     * becomes a one-argument function that Optional.map accepts.
     */
    private <T, U, R> Function<T, U> apply(BiFunction<T, R, U> biFunction, R r) {
        return t -> biFunction.apply(t, r);
    }
}
