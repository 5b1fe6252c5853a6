/*
 * Fetches one sample type through SampleTypeRequest, which takes the customer, company, year,
 * offer, version and section that scope the lookup, while a SampleTypesFilter narrows by type id.
 * The future holds the first item, and fails if the list is empty because get(0) throws.
 */
package com.zenmeren.iproma.repositories;

import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.type.SampleTypeRequest;
import com.zenmeren.iproma.webservice.samples.type.SampleTypeResponse;

import java9.util.concurrent.CompletableFuture;

public class SampleTypesRepository {

    public static CompletableFuture<SampleType> getOneWithFilter(long customerId, long companyId, int year, String offerId,
                                                                 String version, String sectionId, SampleTypesFilter filter){
        return new SampleTypeRequest(customerId, companyId, year, offerId, version, sectionId, filter, 0)
                .executeAsFuture().thenApply(SampleTypeResponse::getItems).thenApply(sampleTypes -> sampleTypes.get(0));
    }

    static class SampleTypesFilter extends WSFilter {

        public SampleTypesFilter() {
            super("and");
        }

        public SampleTypesFilter(String logicalEntity) {
            super(logicalEntity);
        }

        /**
         * Adds one equality condition on id and returns this filter so calls can chain; calling it
         * twice adds two conditions.
         */
        public SampleTypesFilter withId(String id){
            addFilter(new EqualsFilter("id", id));
            return this;
        }
    }
}
