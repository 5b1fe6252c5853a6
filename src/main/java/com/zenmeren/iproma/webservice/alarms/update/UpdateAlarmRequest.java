/*
 * Hands a SampleAlarm and a Sample to AlarmRequest together with the fixed request id
 * ALARM_UPDATE.
 */
package com.zenmeren.iproma.webservice.alarms.update;

import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.webservice.alarms.AlarmRequest;

public class UpdateAlarmRequest extends AlarmRequest {
    public UpdateAlarmRequest(SampleAlarm sampleAlarm, Sample sample) {
        super("ALARM_UPDATE", sampleAlarm, sample);
    }
}
