/*
 * Represents a budget section for searchable lists, created from a name, a JSON object or a
 * Parcel, and written back to JSON or a Parcel. The list title joins the name with the section id,
 * the section id is the identity, and items sort by that title. equals compares all nine fields,
 * but the JSON forms carry only seven of them. Customer id and budget line number are neither read
 * nor written there and stay 0 unless set.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BudgetSection implements ISearchableItem {

    private long mCompanyId;
    private int mYear;
    private String mVersion;
    private long mSampleTypeId;
    private int mBudgetLineNumber;
    private String mSectionId;
    private String mName;
    private String mOfferId;
    private long mCustomerId;

    /**
     * Every other field keeps its default: numbers at 0 and strings null.
     */
    public BudgetSection(String name) {
        mName = name;

    }

    public BudgetSection(JSONObject definition) {

        // Missing keys give -1 for numbers and empty strings for text; a null definition leaves
        // every field at its default.
        if (definition != null) {
            setSectionId(definition.optString("sectionId", ""));
            setName(definition.optString("name", ""));
            setSampleTypeId(definition.optLong("sampleTypeId", -1));
            setYear(definition.optInt("year", -1));
            setCompanyId(definition.optLong("companyId", -1));
            setOfferId(definition.optString("offerId", ""));
            setVersion(definition.optString("version", ""));
        }
    }

    public JSONObject toJson() {

        // putOpt skips null values, so a section built from a name alone yields JSON with only the
        // name and the numeric fields.
        JSONObject section = new JSONObject();
        try {
            section.putOpt("sectionId", getSectionId());
            section.putOpt("name", getName());
            section.putOpt("sampleTypeId", getSampleTypeId());
            section.putOpt("year", getYear());
            section.putOpt("companyId", getCompanyId());
            section.putOpt("offerId", getOfferId());
            section.putOpt("version", getVersion());
        } catch (JSONException jsonException) {
            // Errors are only printed, and the partly filled object is returned.
            jsonException.printStackTrace();
        }

        return section;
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

    public String getSectionId() {
        return mSectionId;
    }

    public void setSectionId(String sectionId) {
        mSectionId = sectionId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getSampleTypeId() {
        return mSampleTypeId;
    }

    public void setSampleTypeId(long sampleTypeId) {
        mSampleTypeId = sampleTypeId;
    }

    public int getBudgetLineNumber() {
        return mBudgetLineNumber;
    }

    public void setBudgetLineNumber(int budgetLineNumber) {
        mBudgetLineNumber = budgetLineNumber;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(String offerId) {
        mOfferId = offerId;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
    }

    @Override
    public int compareTo(ISearchableItem rhs) {
        // Compares full titles, so sections with the same name are ordered by their bracketed
        // section id; the comparison is case-sensitive.
        return getItemTitle().compareTo(rhs.getItemTitle());
    }

    /**
     * Unlike Budget, identity here comes from the section id rather than the offer id.
     */
    @Override
    public String getId() {
        return mSectionId;
    }

    @Override
    public String getItemTitle() {
        // Puts the section id on a second line in brackets; for example, name "Soil" and id "S1"
        // give "Soil\n[S1]".
        return mName + "\n[" + mSectionId + "]";
    }

    @Override
    public String getItemSubtitle() {
        // Empty, and hasSubtitle reports false for this type.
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
        // Written in the order the Parcel constructor reads: long, int, string, long, int, then
        // three strings and a final long. Both sides must change together.
        dest.writeLong(mCompanyId);
        dest.writeInt(mYear);
        dest.writeString(mVersion);
        dest.writeLong(mSampleTypeId);
        dest.writeInt(mBudgetLineNumber);
        dest.writeString(mSectionId);
        dest.writeString(mName);
        dest.writeString(mOfferId);
        dest.writeLong(mCustomerId);
    }

    public BudgetSection(Parcel in) {
        mCompanyId = in.readLong();
        mYear = in.readInt();
        mVersion = in.readString();
        mSampleTypeId = in.readLong();
        mBudgetLineNumber = in.readInt();
        mSectionId = in.readString();
        mName = in.readString();
        mOfferId = in.readString();
        mCustomerId = in.readLong();
    }

    /**
     * Rebuilds sections from a Parcel through the Parcel constructor and sizes arrays for bulk
     * unparceling.
     */
    public static final Parcelable.Creator<BudgetSection> CREATOR = new Parcelable.Creator<BudgetSection>() {
        @Override
        public BudgetSection createFromParcel(Parcel in) {
            return new BudgetSection(in);
        }

        @Override
        public BudgetSection[] newArray(int size) {
            return new BudgetSection[size];
        }
    };


    @Override
    public boolean equals(Object o) {

        boolean okResponse = false;

        if (o instanceof BudgetSection) {

            BudgetSection other = (BudgetSection) o;

            // String fields are compared null-safely: one built from a name alone leaves the
            // others null.
            okResponse = other.mCompanyId == this.mCompanyId &&
                    other.mYear == this.mYear &&
                    Objects.equals(other.mVersion, this.mVersion) &&
                    other.mSampleTypeId == this.mSampleTypeId &&
                    other.mBudgetLineNumber == this.mBudgetLineNumber &&
                    Objects.equals(other.mSectionId, this.mSectionId) &&
                    Objects.equals(other.mName, this.mName) &&
                    Objects.equals(other.mOfferId, this.mOfferId) &&
                    other.mCustomerId == this.mCustomerId;
        }
        return okResponse;
    }
}
