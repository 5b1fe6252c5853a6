/*
 * Wraps an alarm id, converted to its decimal string, into an AlarmRequest.
 */
package com.zenmeren.iproma.webservice.alarms.remove;

import com.zenmeren.iproma.webservice.alarms.AlarmRequest;

public class RemoveAlarm extends AlarmRequest {
    public RemoveAlarm(long alarmId) {
        super(String.valueOf(alarmId));
    }
}
