/*
 * Fetches one budget for a customer with BudgetRequest, whose conditions come from a BudgetsFilter
 * built by chaining with-calls; each call adds one EqualsFilter on a named property to the same
 * filter and returns it, so calls can be strung together.
 */
package com.zenmeren.iproma.repositories;

import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.webservice.budget.BudgetRequest;
import com.zenmeren.iproma.webservice.budget.BudgetResponse;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import java9.util.concurrent.CompletableFuture;

public class BudgetsRepository {

    /**
     * The customer id goes to the request, and SampleDraftsRepository also puts it in the filter
     * as clientId. The result is the first item; an empty list fails the future through get(0).
     */
    public static CompletableFuture<Budget> getOneWithFilter(long customerId, BudgetsFilter filter){
        return new BudgetRequest(filter, 0, customerId)
                .executeAsFuture()
                .thenApply(BudgetResponse::getItems)
                .thenApply(budgets -> budgets.get(0));
    }

    static class BudgetsFilter extends WSFilter {

        public BudgetsFilter(){
            super("and");
        }

        public BudgetsFilter(String type) {
            super(type);
        }

        public BudgetsFilter withCustomerId(long customerId){
            return withEqualsFilter("clientId", customerId);
        }

        public BudgetsFilter withYear(int year){
            return withEqualsFilter("year", year);
        }

        public BudgetsFilter withVersion(String version){
            return withEqualsFilter("version", version);
        }

        public BudgetsFilter withCompanyId(long companyId){
            return withEqualsFilter("companyId", companyId);
        }

        public BudgetsFilter withOfferId(String offerId){
            return withEqualsFilter("offerId", offerId);
        }

        /**
         * Shared by every typed with-method; the value is boxed to Object, so longs, ints and
         * strings all pass through here.
         */
        public BudgetsFilter withEqualsFilter(String property, Object value){
            addFilter(new EqualsFilter(property, value, true));
            return this;
        }
    }
}
