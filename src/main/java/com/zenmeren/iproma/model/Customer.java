/*
 * Represents a customer for searchable lists, built from an id, from an id and a name, from a JSON
 * object or from a Parcel. The list title is the name followed by the id in brackets, sorting
 * ignores case on that title, and the identity is the id as text. equals and hashCode both use
 * only the id and the name.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer implements ISearchableItem {
    private long mCustomerId;
    private String mCustomerName;
    private boolean mDefaultCustomer;


    /**
     * Leaves the name null and the default flag false.
     */
    public Customer(long customerId) {

        mCustomerId = customerId;
    }

    public Customer(long customerId, String customerName) {

        mCustomerId = customerId;
        mCustomerName = customerName;
    }

    // iproma.customers: {customerId, defaultCustomer, account}
    public Customer(JSONObject definition) throws JSONException {

        // The name comes from the "account" key; missing keys give id -1, flag false and an empty
        // name.
        if (definition != null) {

            setCustomerId(definition.optLong("customerId", -1));
            setDefaultCustomer(definition.optBoolean("defaultCustomer", false));
            setCustomerName(definition.optString("account", ""));
        }
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public boolean isDefaultCustomer() {
        return mDefaultCustomer;
    }

    public void setDefaultCustomer(boolean defaultCustomer) {
        mDefaultCustomer = defaultCustomer;
    }

    @Override
    public int compareTo(ISearchableItem rhs) {
        // Lowercases both titles first, so "alpha  [9]" sorts before "Beta  [2]", which plain
        // String.compareTo would put first because uppercase letters come earlier.
        String lhsCompanyName = getItemTitle().toLowerCase();
        String rhsCompanyName = rhs.getItemTitle().toLowerCase();
        return lhsCompanyName.compareTo(rhsCompanyName);
    }

    @Override
    public String getId() {
        return String.valueOf(getCustomerId());
    }

    @Override
    public String getItemTitle() {
        // Two spaces separate the name from the bracketed id; for example, name "North" and id 12
        // give "North  [12]".
        return getCustomerName() + "  [" + getCustomerId() + "]";
    }

    @Override
    public String getItemSubtitle() {
        return "";
    }

    @Override
    public boolean showFirstLetterHeader() {
        return true;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCustomerId);
        dest.writeString(mCustomerName);
        // The flag travels as one byte, 1 or 0, after the long id and the name; the Parcel
        // constructor reads in that order and treats any nonzero byte as true.
        dest.writeByte(mDefaultCustomer ? (byte)1 : 0);
    }

    public Customer(Parcel in) {
        mCustomerId = in.readLong();
        mCustomerName = in.readString();
        mDefaultCustomer = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public boolean equals(Object o) {

        boolean okResponse = false;

        if (o instanceof Customer) {

            Customer other = (Customer) o;

            // Compares id and name only; the default flag is ignored, and a null name is equal
            // only to a null name.
            okResponse = other.mCustomerId == this.mCustomerId &&
                    Objects.equals(other.mCustomerName, this.mCustomerName);
        }

        return okResponse;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal customers hash alike even when their
        // default flags differ.
        return Objects.hash(mCustomerId, mCustomerName);
    }
}
