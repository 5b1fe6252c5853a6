/*
 * Fetches sample parameters through AllParametersRequest and returns the whole item list rather
 * than one item. SampleParametersFilter gathers one componentId equality condition per id,
 * combined under the type string given to WSFilter.
 */
package com.zenmeren.iproma.repositories;

import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.parameters.AllParametersRequest;
import com.zenmeren.iproma.webservice.parameters.ParameterResponse;

import java.util.Arrays;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class SampleParametersRepository {
    public static CompletableFuture<List<SampleParameter>> getWithFilter(SampleParametersFilter filter){
        return new AllParametersRequest(filter, 0)
                .executeAsFuture().thenApply(ParameterResponse::getItems);
    }

    public static class SampleParametersFilter extends WSFilter {

        public SampleParametersFilter(){
            super("and");
        }

        public SampleParametersFilter(String logicalEntity) {
            super(logicalEntity);
        }

        /**
         * Calls withId for each element in order; an empty array adds no condition, and a null
         * array throws from Arrays.stream.
         */
        public SampleParametersFilter withIds(Long[] ids){
            Arrays.stream(ids).forEach(this::withId);
            return this;
        }

        public SampleParametersFilter withId(Long id){
            addFilter(new EqualsFilter("componentId", id));
            return this;
        }
    }
}
