/*
 * Represents a budget row for searchable lists. It can be built from a JSON object, from status
 * and description alone, or from a Parcel, and written back to JSON or a Parcel. The list shows
 * the description as title and the reference as subtitle, uses the offer id as identity, and sorts
 * by title. equals and hashCode cover all nine fields, so two budgets match only when every field
 * matches.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Budget implements ISearchableItem {

    private long mParentClientId;
    private long mCustomerId;
    private long mCompanyId;
    private int mYear;
    private String mVersion;
    private String mStatus;
    private String mDescription;
    private String mReference;
    private String mOfferId;

    /**
     * Leaves the ids and the year at 0 and the other strings null.
     */
    public Budget(String status, String description) {
        mStatus = status;
        mDescription = description;
    }

    // iproma.budget: {parentClientId, status, description, year, companyId, clientId, reference, offerId, version}
    public Budget(JSONObject definition) {

        // Missing keys give -1 for numbers and empty strings for text. The customer id is read
        // from the "clientId" key, the same key toJson writes, so a JSON round trip keeps it.
        if (definition != null) {
            setParentClientId(definition.optLong("parentClientId", -1));
            setStatus(definition.optString("status", ""));
            setDescription(definition.optString("description", ""));
            setYear(definition.optInt("year", -1));
            setCompanyId(definition.optLong("companyId", -1));
            setCustomerId(definition.optLong("clientId", -1));
            setReference(definition.optString("reference", ""));
            setOfferId(definition.optString("offerId", ""));
            setVersion(definition.optString("version", ""));
        }
    }

    public JSONObject toJson() {

        // putOpt leaves a key out when its value is null, so a budget made with the two-argument
        // constructor produces JSON without version, reference or offer id; the numeric fields are
        // written as they stand.
        JSONObject budget = new JSONObject();
        try {
            budget.putOpt("parentClientId", getParentClientId());
            budget.putOpt("status", getStatus());
            budget.putOpt("description", getDescription());
            budget.putOpt("year", getYear());
            budget.putOpt("companyId", getCompanyId());
            budget.putOpt("clientId", getCustomerId());
            budget.putOpt("reference", getReference());
            budget.putOpt("offerId", getOfferId());
            budget.putOpt("version", getVersion());
        } catch (JSONException jsonException) {
            // A failure is only printed, and the object built so far is still returned.
            jsonException.printStackTrace();
        }

        return budget;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
    }

    public long getParentClientId() {
        return mParentClientId;
    }

    public void setParentClientId(long parentClientId) {
        mParentClientId = parentClientId;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(String offerId) {
        mOfferId = offerId;
    }

    @Override
    public int compareTo(ISearchableItem rhs) {
        // Orders by description with String.compareTo, which is case-sensitive, so uppercase
        // letters sort before lowercase ones.
        return getItemTitle().compareTo(rhs.getItemTitle());
    }

    @Override
    public String getId() {
        // The offer id, not one of the numeric ids, serves as the item's identity in the
        // searchable list.
        return String.valueOf(mOfferId);
    }

    @Override
    public String getItemTitle() {
        return getDescription();
    }

    @Override
    public String getItemSubtitle() {
        return getReference();
    }

    @Override
    public boolean showFirstLetterHeader() {
        return true;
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
        // The field order here must match the Parcel constructor exactly: three longs, an int,
        // then five strings.
        dest.writeLong(mParentClientId);
        dest.writeLong(mCustomerId);
        dest.writeLong(mCompanyId);
        dest.writeInt(mYear);
        dest.writeString(mVersion);
        dest.writeString(mStatus);
        dest.writeString(mDescription);
        dest.writeString(mReference);
        dest.writeString(mOfferId);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a string written as null comes
     * back null.
     */
    public Budget(Parcel in) {
        mParentClientId = in.readLong();
        mCustomerId = in.readLong();
        mCompanyId = in.readLong();
        mYear = in.readInt();
        mVersion = in.readString();
        mStatus = in.readString();
        mDescription = in.readString();
        mReference = in.readString();
        mOfferId = in.readString();
    }

    /**
     * Lets Android rebuild a Budget from a Parcel by calling the Parcel constructor.
     */
    public static final Parcelable.Creator<Budget> CREATOR = new Parcelable.Creator<Budget>() {
        @Override
        public Budget createFromParcel(Parcel in) {
            return new Budget(in);
        }

        @Override
        public Budget[] newArray(int size) {
            return new Budget[size];
        }
    };


    @Override
    public boolean equals(Object o) {

        boolean okResponse = false;

        if (o instanceof Budget) {

            Budget other = (Budget) o;

            // String fields are compared null-safely: the two-argument constructor leaves the
            // other strings null.
            okResponse = other.mParentClientId == this.mParentClientId &&
                    other.mCustomerId == this.mCustomerId &&
                    other.mCompanyId == this.mCompanyId &&
                    other.mYear == this.mYear &&
                    Objects.equals(other.mVersion, this.mVersion) &&
                    Objects.equals(other.mStatus, this.mStatus) &&
                    Objects.equals(other.mDescription, this.mDescription) &&
                    Objects.equals(other.mReference, this.mReference) &&
                    Objects.equals(other.mOfferId, this.mOfferId);
        }
        return okResponse;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal budgets always give the same
        // hash.
        return Objects.hash(mParentClientId, mCustomerId, mCompanyId, mYear, mVersion, mStatus, mDescription, mReference, mOfferId);
    }
}
