/*
 * A named measurement unit for a parameter, read from JSON and shown as a searchable list item.
 * Its title is the unit name and its id is the parameter id as text; it has no subtitle and no
 * first-letter headers. The parcel holds the parameter id, then the name, read back in that order.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUnit implements ISearchableItem {
	private String mUnitName;
	private long mParameterId;

	/**
	 * A missing "name" gives "" and a missing "parameterId" gives 0, through the opt getters.
	 */
	public ParameterUnit(JSONObject unitObject) throws JSONException {
		//unitName
		mUnitName = unitObject.optString("name");
		//parameterId
		mParameterId = unitObject.optLong("parameterId");
	}

	public String getUnitName() {
		return mUnitName;
	}

	public long getParameterId() {
		return mParameterId;
	}

	@Override
	public String getId() {
		// The numeric parameter id as text, for example 42 becomes "42".
		return String.valueOf(mParameterId);
	}

	@Override
	public String getItemTitle() {
		return mUnitName;
	}

	@Override
	public boolean showFirstLetterHeader() {
		return false;
	}

	@Override
	public String getItemSubtitle() {
		return "";
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	@Override
	public int compareTo(ISearchableItem another) {
		// Case-sensitive String comparison: uppercase letters have lower char codes, so "mL" sorts
		// before "mg".
		return mUnitName.compareTo(another.getItemTitle());
	}

	/******************
	 * PARCELABILITY
	 ******************/
	@SuppressWarnings("WeakerAccess")
	protected ParameterUnit(Parcel in) {
		mParameterId = in.readLong();
		mUnitName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in the same order as the reads in ParameterUnit(Parcel).
		dest.writeLong(mParameterId);
		dest.writeString(mUnitName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused") public static final Creator<ParameterUnit> CREATOR = new Creator<ParameterUnit>() {
		@Override
		public ParameterUnit createFromParcel(Parcel in) {
			return new ParameterUnit(in);
		}

		@Override
		public ParameterUnit[] newArray(int size) {
			return new ParameterUnit[size];
		}
	};
}
