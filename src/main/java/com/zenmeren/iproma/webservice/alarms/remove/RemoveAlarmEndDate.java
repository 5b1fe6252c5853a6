/*
 * Defines a POST request, tagged ALARM_REMOVE_END_DATE and parsed as an AlarmResponse, to the
 * configured webservice base URL plus /notifications/{alarmId}/always-valid.
 */
package com.zenmeren.iproma.webservice.alarms.remove;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.alarms.AlarmResponse;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class RemoveAlarmEndDate extends BaseRequest {
    public RemoveAlarmEndDate(long alarmId) {
        super(AlarmResponse.class, "ALARM_REMOVE_END_DATE", BaseRequest.POST, AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications/" + alarmId + "/always-valid");
    }
}
