/*
 * Builds a paginated request for the parameters of one sample type. Its URL nests the customer,
 * budget, section and sample-type identifiers.
 */
package com.zenmeren.iproma.webservice.parameters;

import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

@Deprecated
public class SampleTypeParameterRequest extends FilterRequest {
    /**
     * The budget segment joins company id, year, offer id and version with commas, in that order.
     * A null sampleType throws NullPointerException while the URL is built.
     */
    public SampleTypeParameterRequest(WSFilter filter, int page, SampleType sampleType){
        super(ParameterResponse.class, "RETRIEVE_SAMPLE_PARAMETERS_TYPE",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers/"
                        + sampleType.getCustomerId()+"/budgets/" + sampleType.getCompanyId()
                        + "," + sampleType.getYear() + "," + sampleType.getOfferId() + "," +
                        sampleType.getVersion() + "/sections/" + sampleType.getSectionId() + "/sample-types/" +
                        sampleType.getId() + "/parameters", filter, page);
    }
}
