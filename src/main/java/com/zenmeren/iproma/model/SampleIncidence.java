/*
 * Holds one incidence recorded against a sample, read from a web-service JSON object or created
 * from a title, date and description, and passed between Android components as a Parcelable. The
 * date is parsed with the shared web-service format and written back in that same format by
 * getDateForWs. getDateString shows it in a short day-month-year form. Whether the incidence was
 * created from the app is inferred from the JSON, and it picks the icon returned by getImage.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.JsonResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleIncidence implements Parcelable {
    private long mId;
    private int mYear;
    private String mSampleNumberFull;
    private boolean mRead;
    private String mTitle;
    private Date mDate;
    private String mDescription;
    private boolean isCreatedFromApp;

    /**
     * Each instance builds its own formatter with the app locale current at construction. It gives
     * the day number, the abbreviated month and the year.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd' 'MMM' 'yyyy", StaticResources.APP_LOCALE);

    public static final Parcelable.Creator<SampleIncidence> CREATOR = new Creator<SampleIncidence>() {
        public SampleIncidence createFromParcel(Parcel source) {
            return new SampleIncidence(source);
        }

        public SampleIncidence[] newArray(int size) {
            return new SampleIncidence[size];
        }

    };

    /**
     * Only the fields written by writeToParcel are restored, in the same order.
     */
    public SampleIncidence(Parcel in) {
        mId = in.readLong();
        mYear = in.readInt();
        mSampleNumberFull = in.readString();
        mRead = in.readByte() != 0;
        mTitle = in.readString();
        long dateTime = in.readLong();
        // -1 is the value writeToParcel writes for a null date, so it is restored as null.
        mDate = dateTime == -1 ? null : new Date(dateTime);
        mDescription = in.readString();
        isCreatedFromApp = in.readByte() != 0;
    }

    public SampleIncidence(String title, Date date, String description) {
        mTitle = title;
        mDate = date;
        mDescription = description;
    }

    /**
     * For missing keys, optLong and optInt give 0, optString gives "" and optBoolean gives false.
     * A null object leaves every field at its Java default.
     */
    public SampleIncidence(JSONObject jsonIncidence) throws JSONException {
        if (jsonIncidence != null) {
            setId(jsonIncidence.optLong("id"));
            setDateString(jsonIncidence.optString("date"));
            setTitle(jsonIncidence.optString("title"));
            setDescription(jsonIncidence.optString("content"));
            setYear(jsonIncidence.optInt("year"));
            setSampleNumberFull(jsonIncidence.optString("sampleNumberFull"));
            setRead(jsonIncidence.optBoolean("read"));

            // Only the presence of a "login" key counts, whatever its value.
            setCreatedFromApp(jsonIncidence.has("login"));
        }
    }

    /**
     * There is no empty check here, so a missing date arrives as "", fails to parse, is logged and
     * leaves mDate unset.
     */
    private void setDateString(String dateString) {

        try {
            setDate(JsonResources.getWSDateTimeFormat().parse(dateString));
        } catch (ParseException e) {
            LogUtils.d("SampleIncidence -> Error parsing date " + dateString);
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public String getSampleNumberFull() {
        return mSampleNumberFull;
    }

    public void setSampleNumberFull(String mSampleNumberFull) {
        this.mSampleNumberFull = mSampleNumberFull;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean mRead) {
        this.mRead = mRead;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Both formatters give "" when no date was parsed.
     */
    public String getDateString() {
        return mDate == null ? "" : mDateFormat.format(mDate);
    }


    /**
     * Uses the same web-service format as setDateString, so a parsed date can be sent back in the
     * form it arrived in.
     */
    public String getDateForWs() {
        return mDate == null ? "" : JsonResources.getWSDateTimeFormat().format(mDate);
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public boolean isCreatedFromApp() {
        return isCreatedFromApp;
    }

    public void setCreatedFromApp(boolean createdFromApp) {
        isCreatedFromApp = createdFromApp;
    }


    /**
     * Incidences created from the app get the warning-circle icon, and all others get the other
     * drawable.
     */
    public int getImage() {
        return isCreatedFromApp() ? R.drawable.ic_warning_circle :
                R.drawable.ic_incidence_added_from_lims;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads. The date goes as epoch milliseconds
        // with -1 for null, and both booleans go as single bytes.
        dest.writeLong(mId);
        dest.writeInt(mYear);
        dest.writeString(mSampleNumberFull);
        dest.writeByte((byte) (mRead ? 1 : 0));
        dest.writeString(mTitle);
        dest.writeLong(mDate != null ? mDate.getTime() : -1);
        dest.writeString(mDescription);
        dest.writeByte((byte) (isCreatedFromApp ? 1 : 0));
    }
}
