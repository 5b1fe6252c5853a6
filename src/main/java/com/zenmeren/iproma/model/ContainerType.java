/*
 * Describes a container type with an id, long and short descriptions, an image URL and a list of
 * available sizes, exposed through IContainer with isAnalysis false. A JSON row supplies both the
 * type fields and one size, and addNewContainerSize appends the size from each further row, so a
 * caller can fold several rows for one type into a single object. toString joins the short and
 * long descriptions and drives compareTo.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerType implements IContainer {
    private long mId;
    private String mDescription;
    private String mShortDescription;
    private String mImageUrl;

    /**
     * Starts empty so the JSON constructor and addNewContainerSize can append to it; the
     * four-argument constructor and setAvailableSizes replace it with the caller's own list, not a
     * copy.
     */
    private List<ContainerSize> mAvailableSizes = new ArrayList<>();

    public ContainerType(long id, String description, String shortDescription) {
        mId = id;
        mDescription = description;
        mShortDescription = shortDescription;
    }

    public ContainerType(long id, String description, String shortDescription, List<ContainerSize> availableSizes) {
        mAvailableSizes = availableSizes;
        mId = id;
        mDescription = description;
        mShortDescription = shortDescription;
    }

    public ContainerType(JSONObject definition) throws JSONException {

        if (definition != null) {
            setId(definition.optLong("containerTypeId", -1));
            setDescription(definition.optString("containerTypeDesc", ""));
            setShortDescription(definition.optString("containerTypeShortDesc", ""));
            // This key has no explicit default, and optString then returns an empty string when
            // "url" is missing.
            setImageUrl(definition.optString("url"));

            // the same object also carries the size fields
            mAvailableSizes.add(new ContainerSize(definition));
        }
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
        // The stored value is the lowercased text passed through StringUtils.capitalize. The JSON
        // constructor sends every description through here, while the value constructors store it
        // as given.
        mDescription = StringUtils.capitalize(description.toLowerCase());
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        mShortDescription = shortDescription;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public List<ContainerSize> getAvailableSizes() {
        return mAvailableSizes;
    }

    public void setAvailableSizes(List<ContainerSize> availableSizes) {
        mAvailableSizes = availableSizes;
    }

    public void addNewContainerSize(JSONObject definition) throws JSONException {
        mAvailableSizes.add(new ContainerSize(definition));
    }

    @Override
    public int compareTo(IContainer rhs) {
        return toString().compareTo(rhs.toString());
    }

    @Override
    public boolean isAnalysis() {
        return false;
    }

    @Override
    public String toString() {
        // For example, short description "B" and description "Bottle" give "B - Bottle", so
        // sorting groups by short description first.
        return mShortDescription + " - " + mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mDescription);
        dest.writeString(mShortDescription);
        dest.writeString(mImageUrl);
        // The Parcel constructor reads in the same order and ends with createTypedArrayList, which
        // needs the ContainerSize creator to match the typed list written here.
        dest.writeTypedList(mAvailableSizes);
    }

    public ContainerType(Parcel in) {
        mId = in.readLong();
        mDescription = in.readString();
        mShortDescription = in.readString();
        mImageUrl = in.readString();
        mAvailableSizes = in.createTypedArrayList(ContainerSize.CREATOR);
    }

    public static final Parcelable.Creator<ContainerType> CREATOR = new Parcelable.Creator<ContainerType>() {
        @Override
        public ContainerType createFromParcel(Parcel in) {
            return new ContainerType(in);
        }

        @Override
        public ContainerType[] newArray(int size) {
            return new ContainerType[size];
        }
    };
}
