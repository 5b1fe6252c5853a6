package com.zenmeren.iproma.webservice.alarms.create;

import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.webservice.alarms.AlarmRequest;

/**
 * Alarm creation request: a PUT to the notifications URL including the current login.
 */
public class CreateAlarmRequest extends AlarmRequest {

    /**
     * Request to create an Alarm on the server
     *
     * @param alarmToCreate       Alarm to create
     * @param boundSample  A sample linked to this Alarm
     */
    public CreateAlarmRequest(SampleAlarm alarmToCreate, Sample boundSample) {
        // The action string must match "ALARM_CREATE" exactly for the parent to choose PUT and add
        // the login.
        super("ALARM_CREATE", alarmToCreate, boundSample);
    }


}
