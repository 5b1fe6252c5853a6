/*
 * Builds a paged, filtered GET request for /analysis-types under the configured webservice base
 * URL; FilterRequest turns filter and page into query parameters, and the reply is parsed as
 * AnalysisTypesResponse.
 */
package com.zenmeren.iproma.webservice.analysis.types;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class AnalysisTypesRequest extends FilterRequest {
    public AnalysisTypesRequest(WSFilter filter, int page) {
        super(AnalysisTypesResponse.class, "ANALYSIS_TYPES", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/analysis-types", filter, page);
    }
}
