/*
 * Builds a paged alarm-list request under ALARMS_LIST against the /notifications endpoint, leaving
 * the filter and page number to FilterRequest.
 */
package com.zenmeren.iproma.webservice.alarms.list;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class AlarmListRequest extends FilterRequest {

    public AlarmListRequest(WSFilter filter, int page) {
        super(AlarmListResponse.class,
                "ALARMS_LIST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications",
                filter,
                page);
    }

}
