package com.zenmeren.iproma.webservice.alarms;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.base.JsonResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds alarm requests against the notifications endpoint; the action string picks the HTTP
 * method and URL.
 */
public class AlarmRequest extends BaseRequest {

    /**
     * Request to create or update a SampleAlarm, depending on the 'action' parameter ('ALARM_CREATE' or 'ALARM_UPDATE')
     *
     * @param action      Action to perform ('ALARM_CREATE' or 'ALARM_UPDATE')
     * @param alarm       Alarm to create or update
     * @param boundSample A sample linked to this Alarm
     */
    public AlarmRequest(String action, SampleAlarm alarm, Sample boundSample) {
        // Create sends PUT to the collection URL; any other action sends POST, and only update
        // adds the alarm id to the path.
        super(
                AlarmResponse.class,
                action,
                action.equals("ALARM_CREATE") ? "PUT" : "POST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications" + (action.equals("ALARM_UPDATE") ? "/" + String.valueOf(alarm.getAlarmId()) : ""));

        if (action.equals("ALARM_CREATE"))      //The login param is only sent on alarm create
            addParam("login", LoginUtils.getCurrentUsername());

        // A JSON error is only logged, so the request is still built with whatever fields were
        // added before the failure.
        try {
            createFormParams(alarm, boundSample);
        } catch (JSONException e) {
            LogUtils.d("Alarm Request: Error parsing alarm and assigned sample ");
        }
    }

    /**
     * Request to update an Alarm status, which can be set to Activated or Disabled from the alarm list
     * @param alarmId       ID of the alarm to update
     * @param statusActive  true to set the alarm as active, false otherwise
     * @param updateAlarm   Not used
     */
    public AlarmRequest(String alarmId, boolean statusActive, String updateAlarm) {
        // The last argument does not affect the request; it only gives this constructor a
        // different signature from the others.
        super(
                AlarmResponse.class,
                "ALARM_UPDATE",
                "POST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications/" + alarmId);

        // Status is sent as "S" for active and "N" for inactive, the same codes used when creating
        // or updating.
        addJSONContent("active", statusActive ? "S" : "N");
    }

    /**
     * Request to Delete an Alarm
     * @param alarmId       ID of the alarm to delete
     */
    public AlarmRequest(String alarmId) {
        super(
                AlarmResponse.class,
                "ALARM_REMOVE",
                "POST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications/" + alarmId);

        // Removal is a POST setting the status code to "E" rather than a DELETE request.
        addJSONContent("active", "E");
    }

    private void createFormParams(SampleAlarm alarm, Sample boundSample) throws JSONException {
        // An id of zero or less is treated as unset and omitted from the body.
        if (alarm.getAlarmId() > 0)
            addJSONContent("id", alarm.getAlarmId());

        addJSONContent("active", alarm.isActive() ? "S" : "N");

        // The end date is sent only when the alarm has one.
        if(alarm.hasEndDate()){
            addJSONContent("endDate", JsonResources.getWSDateTimeFormat().format(alarm.getEndDate()));
        }

        addJSONContent("description", alarm.getDescription());
        addJSONContent("typeId", alarm.getJsonAlarmType());

        // A bound sample takes precedence; the alarm's own origin id is sent only when there is no
        // sample.
        if (boundSample != null) {
            addJSONContent("sampleNumberFull", boundSample.getIdNumberFull());
            addJSONContent("year", String.valueOf(boundSample.getYear()));
            addJSONContent("companyId", String.valueOf(boundSample.getCompanyId()));
            addJSONContent("originId", String.valueOf(boundSample.getSamplingPointCode()));
        } else if (alarm.getOriginId() > 0) {
            addJSONContent("samplingPointId", alarm.getOriginId());
        }

        if (alarm.getCustomerId() > 0)
            addJSONContent("customerId", alarm.getCustomerId());

        SampleParameter parameterToCheck = alarm.getParameterToCheck();
        JSONObject parameterJson = new JSONObject();

        // With no parameter to check, an empty object is still placed in the array below.
        if (parameterToCheck != null) {
            parameterJson.putOpt("parameterId", String.valueOf(parameterToCheck.getParameterId()));
            if (parameterToCheck.getIdForAlarm() > 0)
                parameterJson.putOpt("id", String.valueOf(parameterToCheck.getIdForAlarm()));

            // For any value, min and max are omitted; otherwise each bound is sent only if it is
            // set.
            if (parameterToCheck.isForAnyValue())
                parameterJson.putOpt("anyValue", "true");
            else {
                parameterJson.putOpt("anyValue", "false");
                if (parameterToCheck.minValueIsSet())
                    parameterJson.putOpt("minValue", parameterToCheck.getMinExpectedRangeValue());
                if (parameterToCheck.maxValueIsSet())
                    parameterJson.putOpt("maxValue", parameterToCheck.getMaxExpectedRangeValue());
            }

            if (!StringUtils.isEmpty(parameterToCheck.getUnit()))
                parameterJson.putOpt("units", parameterToCheck.getUnit());
        }

        // The server expects a list, so the single parameter is wrapped in a one-element array.
        JSONArray notificationParameters = new JSONArray();
        notificationParameters.put(parameterJson);
        addJSONContent("notificationParameters", notificationParameters);
    }
}
