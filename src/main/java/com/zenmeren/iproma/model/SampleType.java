/*
 * Holds a sample type: its id, section, name, year, company, offer, version and customer id. It
 * can be built from a JSON record, written back to JSON, passed through an Android Parcel, and
 * listed, sorted and compared as a searchable item.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import java9.util.Comparators;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleType implements ISearchableItem {

	/**
	 * Only id and version are set; the strings stay null and the numbers 0.
	 */
	public SampleType(final String id, final String version) {
		this.mId = id;
		this.mVersion = version;
	}

	/**
	 * Missing year or companyId read as 0, and missing offerId or version as empty strings.
	 * mCustomerId is never read from JSON and stays 0.
	 */
	public SampleType(final JSONObject json) {
		if (json!= null){
			setId(json.optString("id", ""));
			setSectionId(json.optString("sectionId", ""));
			setName(json.optString("name", ""));
			setYear(json.optInt("year"));
			setCompanyId(json.optLong("companyId"));
			setOfferId(json.optString("offerId"));
			setVersion(json.optString("version"));
		}
	}

	/**
	 * Mirrors the JSON constructor's keys. mCustomerId is not written, so it only survives a
	 * Parcel round trip.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("id", this.getId());
			json.putOpt("sectionId", this.getSectionId());
			json.putOpt("name", this.getName());
			json.putOpt("year", this.getYear());
			json.putOpt("companyId", this.getCompanyId());
			json.putOpt("offerId", this.getOfferId());
			json.putOpt("version", this.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setId(final String id) {
		this.mId = id;
	}

	private String mId;
	private String mSectionId;
	private String mName;
	private int mYear;
	private long mCompanyId;
	private String mOfferId;
	private String mVersion;
	private long mCustomerId;

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(final String version) {
		this.mVersion = version;
	}

	public String getSectionId() {
		return mSectionId;
	}

	public void setSectionId(final String sectionId) {
		this.mSectionId = sectionId;
	}

	public String getName() {
		return mName;
	}

	public void setName(final String name) {
		this.mName = name;
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(final int year) {
		this.mYear = year;
	}

	public long getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(final long companyId) {
		this.mCompanyId = companyId;
	}

	public String getOfferId() {
		return mOfferId;
	}

	public void setOfferId(final String offerId) {
		this.mOfferId = offerId;
	}

	public long getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(final long customerId) {
		this.mCustomerId = customerId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mId);
		dest.writeString(this.mSectionId);
		dest.writeString(this.mName);
		dest.writeInt(this.mYear);
		dest.writeLong(this.mCompanyId);
		dest.writeString(this.mOfferId);
		dest.writeString(this.mVersion);
		dest.writeLong(this.mCustomerId);
	}

	protected SampleType(Parcel in) {
		this.mId = in.readString();
		this.mSectionId = in.readString();
		this.mName = in.readString();
		this.mYear = in.readInt();
		this.mCompanyId = in.readLong();
		this.mOfferId = in.readString();
		this.mVersion = in.readString();
		this.mCustomerId = in.readLong();
	}

	public static final Parcelable.Creator<SampleType> CREATOR = new Parcelable.Creator<SampleType>() {
		@Override
		public SampleType createFromParcel(Parcel source) {
			return new SampleType(source);
		}

		@Override
		public SampleType[] newArray(int size) {
			return new SampleType[size];
		}
	};

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getItemTitle() {
		return mName;
	}

	@Override
	public boolean hasSubtitle() {
		return false;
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
	public int compareTo(final ISearchableItem other) {
		// Case-sensitive, unlike SampleParameter; a null name sorts first.
		return Comparators.nullsFirst(Comparators.<String>naturalOrder()).compare(getItemTitle(), other.getItemTitle());
	}


	@Override
	public boolean equals(final Object other) {
		if (other instanceof SampleType) {
			SampleType sampleType = (SampleType) other;
			// Compares every field, null string fields included. hashCode is not overridden to
			// match.
			return (Objects.equals(sampleType.mId, this.mId) && Objects.equals(sampleType.mSectionId, this.mSectionId) && Objects.equals(sampleType.mName, this.mName) && sampleType.mYear == this.mYear && sampleType.mCompanyId == this.mCompanyId && Objects.equals(sampleType.mOfferId, this.mOfferId) && Objects.equals(sampleType.mVersion, this.mVersion) && sampleType.mCustomerId == this.mCustomerId);
		}
		return false;
	}
}
