/*
 * Builds the paged, filtered request for the users who can see one customer, replying as
 * GetUsersWithCustomerVisibilityResponse; for customer 42 the path ends in /customers/42/users.
 */
package com.zenmeren.iproma.webservice.samples.users;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class GetUsersWithCustomerVisibilityRequest extends FilterRequest<GetUsersWithCustomerVisibilityResponse> {

    public GetUsersWithCustomerVisibilityRequest(long customerId, WSFilter filter, int page) {
        super(GetUsersWithCustomerVisibilityResponse.class, "GET_USERS_WITH_CUSTOMER_VISIBILITY",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/customers/" + customerId + "/users",
                filter,
                page);
    }
}
