/*
 * Holds the customers returned by the customer listing call and offers them through the
 * searchable-items interface. The JSON constructor hands the body to BaseResponse. parse turns the
 * data array into Customer objects, one per element, in array order. The no-argument constructor
 * builds a successful response from a fixed in-memory list and total instead, with no JSON
 * involved.
 */
package com.zenmeren.iproma.webservice.customers;

import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerResponse extends BaseResponse implements ISearchableItemsResponse {

  /**
   * Stays null until parse or the no-argument constructor fills it, and hasItems allows for that
   * null.
   */
  public List<Customer> mRetrievedCustomers;

  public CustomerResponse() {
    // Marks the response successful with a null second argument. It then fills twelve fixed
    // customers with ids 1 to 12 and sets a total of 50, so the total is larger than the number of
    // items held.
    super(true, null);

    mRetrievedCustomers = new ArrayList<>();
    mRetrievedCustomers.add(new Customer(1L, "Example Ceramics Ltd"));
    mRetrievedCustomers.add(new Customer(2L, "Demo Tiles"));
    mRetrievedCustomers.add(new Customer(3L, "Acme Supplies"));
    mRetrievedCustomers.add(new Customer(4L, "Testco"));
    mRetrievedCustomers.add(new Customer(5L, "Testco2"));
    mRetrievedCustomers.add(new Customer(6L, "Testco3"));
    mRetrievedCustomers.add(new Customer(7L, "Testco4"));
    mRetrievedCustomers.add(new Customer(8L, "Tester1"));
    mRetrievedCustomers.add(new Customer(9L, "Tester2"));
    mRetrievedCustomers.add(new Customer(10L, "Tester3"));
    mRetrievedCustomers.add(new Customer(11L, "Tester4"));
    mRetrievedCustomers.add(new Customer(12L, "Tester5"));

    setTotal(50);
  }

  public CustomerResponse(JSONObject body) {
    super(body);
  }

  @Override
  protected void parse(Object data) throws JSONException {
    // A fresh list is created on each call, so a repeated parse replaces the earlier customers
    // instead of appending to them. An empty array leaves an empty list, and hasItems then returns
    // false.
    mRetrievedCustomers = new ArrayList<>();
    JSONArray jsonResult = (JSONArray) data;
    for (int i = 0; i < jsonResult.length(); i++) {
      JSONObject customerJson = jsonResult.optJSONObject(i);
      mRetrievedCustomers.add(new Customer(customerJson));
    }
  }

  @Override
  public List<Customer> getItems() {
    return mRetrievedCustomers;
  }

  @Override
  public boolean hasItems() {
    return (mRetrievedCustomers != null && !mRetrievedCustomers.isEmpty());
  }
}
