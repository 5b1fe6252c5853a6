/*
 * Requests the whole container list with a plain GET on /containers, with no filter or paging, and
 * reads the reply as a ContainersListResponse.
 */
package com.zenmeren.iproma.webservice.container.list;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

/**
 * Request para obtener la lista completa de contenedores disponibles.
 */
public class ContainersListRequest extends BaseRequest
{
    public ContainersListRequest()
    {
        super(ContainersListResponse.class, "CONTAINERS_LIST", "GET",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/containers");
    }
}
