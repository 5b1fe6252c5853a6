/*
 * Looks up a single budget section through BudgetSectionRequest: the customer, company, year,
 * offer and version go to the request itself, and a BudgetSectionsFilter narrows the result, here
 * by section id.
 */
package com.zenmeren.iproma.repositories;

import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.webservice.budget_sections.BudgetSectionRequest;
import com.zenmeren.iproma.webservice.budget_sections.BudgetSectionResponse;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import java9.util.concurrent.CompletableFuture;

public class BudgetSectionsRepository {

    /**
     * Resolves to the first item of the response; an empty item list makes get(0) throw, so the
     * future completes exceptionally.
     */
    public static CompletableFuture<BudgetSection> getOneWithFilter(long customerId, long companyId, int year, String offerId, String version, BudgetSectionsFilter filter){
        return new BudgetSectionRequest(customerId, companyId, year, offerId, version, filter, 0)
                .executeAsFuture().thenApply(BudgetSectionResponse::getItems).thenApply(budgetSections -> budgetSections.get(0));
    }

    /**
     * Package-private, so only classes in this package, such as SampleDraftsRepository, can build
     * one.
     */
    static class BudgetSectionsFilter extends WSFilter {

        public BudgetSectionsFilter() {
            super("and");
        }

        public BudgetSectionsFilter(String type) {
            super(type);
        }

        public BudgetSectionsFilter withSectionId(String sectionId) {
            addFilter(new EqualsFilter("sectionId", sectionId, true));
            return this;
        }
    }
}
