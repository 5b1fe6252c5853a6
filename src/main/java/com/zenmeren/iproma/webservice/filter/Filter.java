/*
 * Represents one condition of a web service filter: a field, an operator and a value kept as text.
 * It turns the condition into the JSON object a filter request sends. getFilterJson decides
 * whether the value goes out as a number or a string, and adds the case flag only when it is set.
 * The class is Parcelable so that filters can travel inside a WSFilter through Android parcels.
 * The parcel constructor and writeToParcel must keep the same field order.
 */
package com.zenmeren.iproma.webservice.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Parcelable {

    private String mFieldName;
    private String mValue;
    private String mOperatorType;
    private boolean ignoreCase;
    /**
     * When true, numeric text is sent as a JSON string instead of an integer. EqualsFilter sets it
     * through its constructor.
     */
    private boolean mOmitIntegerValueConversion;

    private Filter() {
    }

    public Filter(String fieldName, String value, String operatorType) {
        this.mFieldName = fieldName;
        this.mValue = value;
        this.mOperatorType = operatorType;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public String getOperatorType() {
        return mOperatorType;
    }

    public void setOperatorType(String operatorType) {
        this.mOperatorType = operatorType;
    }

    public String getFilterString() throws JSONException {
        return getFilterJson().toString();
    }

    public JSONObject getFilterJson() throws JSONException {
        JSONObject filterObj = new JSONObject();
        filterObj.putOpt("field", mFieldName);
        filterObj.putOpt("operator", mOperatorType);
        // Numeric values are sent as integers unless the conversion is omitted
        if (StringUtils.isNumeric(mValue) && !mOmitIntegerValueConversion) {
            // For example, the value "42" gives "value":42, while with the flag set it gives
            // "value":"42". putOpt leaves out any key whose value is null.
            filterObj.putOpt("value", Integer.valueOf(mValue));
        } else {
            filterObj.putOpt("value", mValue);
        }
        // The flag is written only when true, so a false flag leaves the key out rather than
        // sending false.
        if (ignoreCase) {
            filterObj.putOpt("ignoreCase", ignoreCase);
        }
        return filterObj;
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * Must read in the same order writeToParcel writes.
     */
    public Filter(Parcel in) {
        mFieldName = in.readString();
        mValue = in.readString();
        mOperatorType = in.readString();
        // Booleans travel as ints: 1 means true and any other value is read as false.
        ignoreCase = in.readInt() == 1;
        mOmitIntegerValueConversion = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFieldName);
        dest.writeString(mValue);
        dest.writeString(mOperatorType);
        dest.writeInt(ignoreCase ? 1 : 0);
        dest.writeInt(mOmitIntegerValueConversion ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setOmitIntegerValueConversion(boolean mOmitIntegerValueConversion) {
        this.mOmitIntegerValueConversion = mOmitIntegerValueConversion;
    }
}
