/*
 * Builds the paged, filtered request that fetches the sample types of one budget section and
 * parses the reply as SampleTypeResponse. The URL path is the base URL plus
 * /customers/{customerId}/budgets/{companyId},{year},{offerId},{version}/sections/{sectionId}/sample-types.
 */
package com.zenmeren.iproma.webservice.samples.type;

import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class SampleTypeRequest extends FilterRequest<SampleTypeResponse> {

    public SampleTypeRequest(WSFilter filter, int page, BudgetSection section) {
        // Unpacks the section's six identifiers into the full constructor, so both constructors
        // build the same URL; section must not be null.
        this(section.getCustomerId(), section.getCompanyId(), section.getYear(), section.getOfferId(), section.getVersion(),
                section.getSectionId(), filter, page);
    }

    public SampleTypeRequest(long customerId, long companyId, int year, String offerId, String version,
                             String sectionId, WSFilter filter, int page) {
        super(SampleTypeResponse.class, "RETRIEVE_SAMPLE_TYPES",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers/" + customerId + "/budgets/" + companyId + "," +
                        year + "," + offerId + "," + version + "/sections/" + sectionId + "/sample-types",
                filter,
                page);
    }
}
