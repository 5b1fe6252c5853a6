/*
 * Represents a sampling point, with its name, place and owning customer, as a searchable list item
 * that sorts by name and shows the place as subtitle. It can be built from web-service JSON and
 * turned back into JSON under the same keys, and it passes between components as a Parcelable.
 * equals and hashCode cover the same four fields.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleOrigin implements ISearchableItem {

    private long mSamplingPointCode;

    private String mSamplePointName;

    private String mPlace;

    private Customer mCustomer;

    /**
     * Missing keys give code -1, name "#" and place "". A customer is always created here, with -1
     * and "" when its keys are absent, while the other constructors may leave it null. A null
     * object leaves every field unset.
     */
    public SampleOrigin(JSONObject jsonOrigin) {
        if (jsonOrigin != null) {
            setSamplingPointCode(jsonOrigin.optLong("samplingPointCode",-1));
            setSamplePointName(jsonOrigin.optString("samplingPointName", "#"));
            setPlace(jsonOrigin.optString("poblacion", ""));
            mCustomer = new Customer(jsonOrigin.optLong("customerId",-1), jsonOrigin.optString("customerName", ""));
        }
    }
    public SampleOrigin(String name, String place) {
        this.mSamplePointName = name;
        this.mPlace = place;
    }

    public SampleOrigin(long id, String name) {
        this.mSamplingPointCode = id;
        this.mSamplePointName = name;
    }

    public SampleOrigin(long id, String name, String place, Customer customer) {
        this.mSamplingPointCode = id;
        this.mSamplePointName = name;
        this.mPlace = place;
        this.mCustomer = customer;
    }

    /**
     * Uses the keys the JSON constructor reads, so the result can be parsed back. putOpt skips
     * null values, so a null name or place is left out. The customer keys appear only when a
     * customer is set.
     */
    public JSONObject toJson(){
        JSONObject jsonItem = new JSONObject();
        try {
            jsonItem.putOpt("samplingPointCode", getSamplingPointCode());
            jsonItem.putOpt("samplingPointName", getSamplePointName());
            jsonItem.putOpt("poblacion", getPlace());
            if(getCustomer() != null){
                jsonItem.putOpt("customerName", getCustomer().getCustomerName());
                jsonItem.putOpt("customerId", getCustomer().getCustomerId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonItem;
    }

    public long getSamplingPointCode() {
        return mSamplingPointCode;
    }

    public void setSamplingPointCode(long samplingPointCode) {
        this.mSamplingPointCode = samplingPointCode;
    }

    public String getSamplePointName() {
        return mSamplePointName;
    }

    public void setSamplePointName(String samplePointName) {
        this.mSamplePointName = samplePointName;
    }

    public String getPlace() {
        return mPlace;
    }

    public void setPlace(String place) {
        this.mPlace = place;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(Customer customer) {
        this.mCustomer = customer;
    }

    @Override
    public String getId() {
        // Returns the numeric code as text, so origins from the name-and-place constructor report
        // "0".
        return String.valueOf(getSamplingPointCode());
    }

    @Override
    public String getItemTitle() {
        return getSamplePointName();
    }

    @Override
    public String getItemSubtitle() {
        return getPlace();
    }

    @Override
    public int compareTo(ISearchableItem item) {
        // Orders by title without regard to case, by lower-casing both titles in the default
        // locale before comparing.
        return getItemTitle().toLowerCase().compareTo(item.getItemTitle().toLowerCase());
    }

    @Override
    public boolean hasSubtitle() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. The customer is written as a Parcelable and
        // may be null.
        dest.writeLong(mSamplingPointCode);
        dest.writeString(mSamplePointName);
        dest.writeString(mPlace);
        dest.writeParcelable(mCustomer, flags);
    }

    public SampleOrigin(Parcel in) {
        mSamplingPointCode = in.readLong();
        mSamplePointName = in.readString();
        mPlace = in.readString();
        // Uses this class's loader to find Customer's creator.
        mCustomer = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<SampleOrigin> CREATOR = new Creator<SampleOrigin>() {
        public SampleOrigin createFromParcel(Parcel source) {
            return new SampleOrigin(source);
        }

        public SampleOrigin[] newArray(int size) {
            return new SampleOrigin[size];
        }

    };

    @Override
    public boolean showFirstLetterHeader() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another SampleOrigin with the same code and equal name, place and
        // customer. Two nulls count as equal, and customers are compared with Customer.equals.
        boolean r = false;
        if(o instanceof SampleOrigin){
            SampleOrigin other = (SampleOrigin)o;
            if(other.mSamplingPointCode==mSamplingPointCode && sameValue(other.mSamplePointName, mSamplePointName)
                 && sameValue(other.mPlace, mPlace) && sameValue(other.mCustomer, mCustomer)){
                r = true;
            }
        }
        return r;
    }

    // Null-safe comparison; fields may be unset depending on the constructor used
    private static boolean sameValue(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares. Objects.hash accepts null fields.
        return Objects.hash(mSamplingPointCode, mSamplePointName, mPlace, mCustomer);
    }

}
