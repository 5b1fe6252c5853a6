package com.zenmeren.iproma.webservice.alarms.update;

import com.zenmeren.iproma.webservice.alarms.AlarmRequest;

public class ManageAlarmStatusRequest extends AlarmRequest {
    /**
     * Both ids go to AlarmRequest as decimal strings, while active stays a boolean.
     */
    public ManageAlarmStatusRequest(long alarmId, boolean active, long validGelabertId) {
        super(String.valueOf(alarmId), active, String.valueOf(validGelabertId));
    }
}
