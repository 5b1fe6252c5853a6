/*
 * Builds the filtered, paged request for the sections of one budget belonging to a customer.
 */
package com.zenmeren.iproma.webservice.budget_sections;

import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class BudgetSectionRequest extends FilterRequest<BudgetSectionResponse>
{
    /**
     * Copies the five identifying fields out of the Budget, so the budget must be non-null.
     */
    public BudgetSectionRequest(Budget budget, WSFilter filter, int page){
        this(budget.getCustomerId(), budget.getCompanyId(), budget.getYear(), budget.getOfferId(), budget.getVersion(), filter, page);
    }

    public BudgetSectionRequest(long customerId, long companyId, int year, String offerId, String versionId, WSFilter filter,
                                int page)
    {
        // The budget key is companyId, year, offerId and version joined by commas; customer 7,
        // company 3, year 21, offer X and version 2 give
        // .../customers/7/budgets/3,21,X,2/sections.
        super(BudgetSectionResponse.class, "RETRIEVE_BUDGET_SECTIONS",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers/"+ customerId + "/budgets/"+companyId+","+year+","+offerId+","+versionId+"/sections", filter, page);
    }
}
