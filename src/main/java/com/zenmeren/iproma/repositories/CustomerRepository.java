/*
 * Fetches one customer through CustomerRequest, narrowed by a CustomerFilter that matches on
 * customer id; the future resolves to the first item returned, and fails if the list is empty
 * because get(0) throws.
 */
package com.zenmeren.iproma.repositories;

import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.webservice.customers.CustomerRequest;
import com.zenmeren.iproma.webservice.customers.CustomerResponse;
import com.zenmeren.iproma.webservice.filter.EqualsFilter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import java9.util.concurrent.CompletableFuture;

public class CustomerRepository {
    public static CompletableFuture<Customer> getOneWithFilter(CustomerFilter filter){
        return new CustomerRequest(filter, 0)
                .executeAsFuture().thenApply(CustomerResponse::getItems)
                        .thenApply(customers -> customers.get(0));
    }

    /**
     * Public, unlike most filters in this package; withCustomerId returns the same filter so calls
     * can chain.
     */
    public static class CustomerFilter extends WSFilter {

        public CustomerFilter(){
            super("and");
        }

        public CustomerFilter withCustomerId(long customerId){
            addFilter(new EqualsFilter("customerId", customerId));
            return this;
        }
    }
}
