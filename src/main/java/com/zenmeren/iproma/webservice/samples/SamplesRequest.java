/*
 * Describes a filtered, paged request to the samples endpoint, whose reply is parsed as a
 * SamplesResponse.
 */
package com.zenmeren.iproma.webservice.samples;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Extends the raw FilterRequest type, so no response type parameter is fixed here.
 */
public class SamplesRequest extends FilterRequest {

    /**
     * page is passed through unchanged to FilterRequest.
     */
    public SamplesRequest(WSFilter wsFilter, int page) {
        super(SamplesResponse.class,
                "RETRIEVE_SAMPLES",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/samples",
                wsFilter,
                page);
    }

}
