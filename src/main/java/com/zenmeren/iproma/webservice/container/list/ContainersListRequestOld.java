package com.zenmeren.iproma.webservice.container.list;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Request para obtener la lista completa de contenedores en base a unos filtros.
 */
@Deprecated
public class  ContainersListRequestOld extends FilterRequest
{
    /**
     * Uses the same endpoint and response class as ContainersListRequest, but adds a filter and
     * paging offset.
     */
    public ContainersListRequestOld(WSFilter filter, int page)
    {
        super(ContainersListResponse.class, "CONTAINERS_LIST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/containers", filter, page);
    }
}
