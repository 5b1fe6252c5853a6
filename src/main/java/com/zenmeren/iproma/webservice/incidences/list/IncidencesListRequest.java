/*
 * Paged, filtered listing request for incidences on the incidents endpoint. It passes the filter
 * and page number to FilterRequest and parses results as IncidencesListResponse.
 */
package com.zenmeren.iproma.webservice.incidences.list;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class IncidencesListRequest extends FilterRequest {
    public IncidencesListRequest(WSFilter filter, int page) {
        super(IncidencesListResponse.class,
                "INCIDENCES_LIST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/incidents",
                filter, page);
    }
}
