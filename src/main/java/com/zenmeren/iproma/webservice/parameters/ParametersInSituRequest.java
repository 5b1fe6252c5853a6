/*
 * Builds an unpaged GET request for the in-situ parameters, with no query parameters. The reply is
 * read as a ParameterResponse.
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

/**
 * Retrieves the parameters in situ execution
 */
public class ParametersInSituRequest extends BaseRequest<ParameterResponse> {

    /**
     * Takes no input, so only the configured base URL can change the request.
     */
    public ParametersInSituRequest(){
        super(ParameterResponse.class, "RETRIEVE_PARAMETERS",
                "GET", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/parameters/insitu");
    }
}
