/*
 * Builds the paginated request that fetches every parameter from the parameters/all path. The
 * reply is read as a ParameterResponse.
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Retrieves ALL system parameters allowed
 */
public class AllParametersRequest extends FilterRequest<ParameterResponse> {

    /**
     * The filter and page go unchanged to FilterRequest under the RETRIEVE_PARAMETERS tag.
     */
    public AllParametersRequest(WSFilter filter, int page){
        super(ParameterResponse.class, "RETRIEVE_PARAMETERS",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/parameters/all", filter, page);
    }
}
