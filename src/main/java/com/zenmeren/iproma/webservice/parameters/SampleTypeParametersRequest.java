/*
 * Builds an unpaged GET request for the parameters of one sample type, sorted by parameter name in
 * ascending order.
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import org.json.JSONException;

/**
 * Obtains the parameters associated with a sample type
 */
public class SampleTypeParametersRequest extends BaseRequest {

    /**
     * Uses the same nested customer, budget and section URL as the paginated request, with the
     * budget segment joined by commas.
     */
    public SampleTypeParametersRequest(SampleType sampleType) {
        super(ParameterResponse.class, "RETRIEVE_SAMPLE_PARAMETERS_TYPE",
                "GET", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers/"
                + sampleType.getCustomerId()+"/budgets/" + sampleType.getCompanyId()
                + "," + sampleType.getYear() + "," + sampleType.getOfferId() + "," +
                sampleType.getVersion() + "/sections/" + sampleType.getSectionId() + "/sample-types/" +
                sampleType.getId() + "/parameters");

        // This WSFilter is built only to produce the sort JSON, and nothing but its sort order is
        // added to the request.
        WSFilter sort = new WSFilter("and", "parameterName", "asc");

        try{
            addParam("sort", sort.getSortOrderJson().toString());
        }catch(JSONException e){
            // The JSONException is printed and swallowed, which leaves the request without a sort
            // parameter.
            e.printStackTrace();
        }
    }
}
