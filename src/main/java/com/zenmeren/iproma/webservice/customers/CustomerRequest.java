/*
 * Describes the customer listing call: a filtered, paged request to the configured base URL plus
 * "/customers", tagged "SERVICE_CUSTOMERS" and answered by CustomerResponse.
 */
package com.zenmeren.iproma.webservice.customers;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class CustomerRequest extends FilterRequest<CustomerResponse> {

    public CustomerRequest(WSFilter filter, int page) {
        super(CustomerResponse.class, "SERVICE_CUSTOMERS", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers", filter, page);
    }
}
