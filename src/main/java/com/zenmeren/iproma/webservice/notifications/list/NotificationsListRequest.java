/*
 * Paged, filtered request for the notification log endpoint. It hands the filter and page number
 * to FilterRequest and parses results as NotificationsListResponse.
 */
package com.zenmeren.iproma.webservice.notifications.list;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class NotificationsListRequest extends FilterRequest {
    public NotificationsListRequest(WSFilter filter, int page) {
        super(NotificationsListResponse.class,
                "NOTIFICATIONS_LIST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/notifications/log",
                filter, page);
    }
}
