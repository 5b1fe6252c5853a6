/*
 * Builds an unpaged GET request for the parameters path. An optional filter is turned into sort
 * and filter query parameters.
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import org.json.JSONException;

/**
 * Retrieves the system parameters allowed
 */
public class ParameterRequest extends BaseRequest<ParameterResponse> {

    public ParameterRequest(WSFilter filter){
        super(ParameterResponse.class, "RETRIEVE_PARAMETERS",
                "GET", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/parameters");

        // A null filter adds nothing. The sort parameter is added only when the sort field is
        // non-empty, and the filter parameter only when the filter list is non-empty.
        try {
            if (filter != null) {
                if(!StringUtils.isEmpty(filter.getSortField()))
                    addParam("sort", filter.getSortOrderJson().toString());

                if (!filter.getFilters().isEmpty())
                    addParam("filter", filter.getFiltersJson().toString());
            }
        } catch (JSONException e) {
            // The JSONException is printed and swallowed, so the constructor never throws it. A
            // sort parameter added before the failure stays on the request.
            e.printStackTrace();
        }
    }
}
