/*
 * Builds the paginated request that fetches sample origins from the sampling-points endpoint. The
 * reply is read as an OriginResponse.
 */
package com.zenmeren.iproma.webservice.origins;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Obtains samples origins given a JSON filter
 */
public class OriginRequest extends FilterRequest<OriginResponse> {

    /**
     * The filter and page pass unchanged to FilterRequest, and the URL is the configured base plus
     * the sampling-points path.
     */
    public OriginRequest(WSFilter filter, int page){

        super(OriginResponse.class, "RETRIEVE_ORIGINS",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/sampling-points", filter, page);

    }
}
