/*
 * Holds an analysis entry with an id, a description and an image URL, filled from a JSON object, a
 * Parcel or direct values, and exposed through IContainer. Its toString returns the description,
 * which compareTo uses for ordering, and isAnalysis reports true.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisType implements IContainer {
    private long mId;
    private String mDescription;
    private String mImageUrl;

    public AnalysisType(long id, String description) {
        mId = id;
        mDescription = description;
    }

    public AnalysisType(JSONObject definition) throws JSONException {

        // A null definition leaves the id at 0 and all strings null; a present definition with
        // missing keys gives id -1 and empty strings, and the image URL comes from the "url" key.
        if (definition != null) {
            setId(definition.optLong("id", -1));
            setDescription(definition.optString("description", ""));
            setImageUrl(definition.optString("url", ""));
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
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public int compareTo(IContainer rhs) {
        return toString().compareTo(rhs.toString());
    }

    @Override
    public boolean isAnalysis() {
        return true;
    }

    @Override
    public String toString() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in the same order, a long and then two strings;
        // changing only one side would shift every later field.
        dest.writeLong(mId);
        dest.writeString(mDescription);
        dest.writeString(mImageUrl);
    }

    public AnalysisType(Parcel in) {
        mId = in.readLong();
        mDescription = in.readString();
        mImageUrl = in.readString();
    }

    public static final Parcelable.Creator<AnalysisType> CREATOR = new Parcelable.Creator<AnalysisType>() {
        @Override
        public AnalysisType createFromParcel(Parcel in) {
            return new AnalysisType(in);
        }

        @Override
        public AnalysisType[] newArray(int size) {
            return new AnalysisType[size];
        }
    };
}
