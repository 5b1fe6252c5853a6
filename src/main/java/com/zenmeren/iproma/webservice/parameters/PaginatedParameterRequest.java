/*
 * Builds a paginated parameter request against the plain parameters path. Only that path differs
 * from the all-parameters request.
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Retrieves the system parameters allowed
 */
public class PaginatedParameterRequest extends FilterRequest {

    /**
     * Uses the same RETRIEVE_PARAMETERS tag and ParameterResponse class as the all-parameters
     * request.
     */
    public PaginatedParameterRequest(WSFilter filter, int page){
        super(ParameterResponse.class, "RETRIEVE_PARAMETERS",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/parameters", filter, page);
    }
}
