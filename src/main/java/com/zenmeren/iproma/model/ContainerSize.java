/*
 * Describes one container size as an id, a volume and a unit id, built from values, a JSON object
 * or a Parcel. Its toString gives the display text for the size, either the volume with its unit
 * or a translated fallback label.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerSize implements Parcelable {
    private long mId;
    private int mVolume;
    private String mUnitId;

    public ContainerSize(long id, int volume, String unitId) {
        mId = id;
        mVolume = volume;
        mUnitId = unitId;
    }

    public ContainerSize(JSONObject definition) throws JSONException {

        // A missing "volume" key becomes -1, which makes toString show the translated label
        // instead of a number.
        if (definition != null) {
            setId(definition.optLong("id", -1));
            setVolume(definition.optInt("volume", -1));
            setUnitId(definition.optString("unitId", ""));
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public void setUnitId(String unitId) {
        mUnitId = unitId;
    }

    @Override
    public String toString() {
        // a volume of -1 means no size was given
        if (mVolume == -1) {
            return I18nUtils.getTranslatedResource(R.string.TR_CANTIDAD);
        } else {
            // Joins volume and unit with a space, so volume 250 with unit "ml" gives "250 ml".
            return String.valueOf(mVolume) + " " + mUnitId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: long, int, string.
        dest.writeLong(mId);
        dest.writeInt(mVolume);
        dest.writeString(mUnitId);
    }

    public ContainerSize(Parcel in) {
        mId = in.readLong();
        mVolume = in.readInt();
        mUnitId = in.readString();
    }

    /**
     * ContainerType uses this creator to rebuild its typed list of sizes from a Parcel.
     */
    public static final Creator<ContainerSize> CREATOR = new Creator<ContainerSize>() {
        @Override
        public ContainerSize createFromParcel(Parcel in) {
            return new ContainerSize(in);
        }

        @Override
        public ContainerSize[] newArray(int size) {
            return new ContainerSize[size];
        }
    };
}
