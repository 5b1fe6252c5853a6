package com.zenmeren.iproma.webservice.budget;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class BudgetRequest extends FilterRequest<BudgetResponse>
{

    /**
     * The customer id is placed in the URL path, so the same filter and page give a different
     * budget list per customer.
     */
    public BudgetRequest(WSFilter filter, int page, long customerId)
    {
        super(BudgetResponse.class, "RETRIEVE_BUDGETS",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers/"+ customerId + "/budgets", filter, page);
    }
}
