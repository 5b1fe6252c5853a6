/*
 * Fetches one sampling origin through OriginRequest, filtered by sampling point code via
 * SampleOriginsFilter; the future holds the first item returned, and fails when the list is empty
 * since get(0) throws.
 */
package com.zenmeren.iproma.repositories;

import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.origins.OriginRequest;
import com.zenmeren.iproma.webservice.origins.OriginResponse;

import java9.util.concurrent.CompletableFuture;

public class SampleOriginsRepository {

    public static CompletableFuture<SampleOrigin> getOneWithFilter(SampleOriginsFilter filter){
        return new OriginRequest(filter, 0).executeAsFuture().thenApply(OriginResponse::getItems)
                .thenApply(samplingOrigins -> samplingOrigins.get(0));
    }

    static class SampleOriginsFilter extends WSFilter {

        public SampleOriginsFilter() {
            super("and");
        }

        public SampleOriginsFilter(String logicalEntity) {
            super(logicalEntity);
        }

        /**
         * Adds one equality condition on samplingPointCode and returns the same filter, so calls
         * chain; calling it twice adds two conditions.
         */
        public SampleOriginsFilter withSamplingPointCode(long samplingPointCode){
            addFilter(new EqualsFilter("samplingPointCode", samplingPointCode));
            return this;
        }
    }
}
