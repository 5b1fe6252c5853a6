/*
 * Models one alarm rule for samples, built from a web-service JSON object, from a customer name
 * with a parameter, or from a Parcel, and turned into display strings for lists. The JSON
 * constructor maps wire fields and type codes onto the int type constants, and getJsonAlarmType
 * maps part of them back. The sample title, origin id, end date and type together decide what
 * getUntilDateString, hasSampleNumber and isForAllSamples report. writeToParcel and the Parcel
 * constructor must keep the same field order. Dates are shown through the shared static
 * mDateFormat, which updateAPPLocale rebuilds when the app locale changes.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.JsonResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleAlarm implements Parcelable {

    public static final int ALARM_TYPE_LEGAL = 0;

    public static final int ALARM_TYPE_NOTICE = 1;

    public static final int ALARM_TYPE_ERROR = 2;

    public static final int ALARM_TYPE_AVISOS_DE_LLEGADA = 3;

    /**
     * Shared by every instance and replaced, not changed, by updateAPPLocale. Its pattern gives
     * the weekday, the day number, a literal "de" and the full month name in
     * StaticResources.APP_LOCALE.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE' 'dd' de 'MMMM", StaticResources.APP_LOCALE);

    public static final Parcelable.Creator<SampleAlarm> CREATOR = new Creator<SampleAlarm>() {
        public SampleAlarm createFromParcel(Parcel source) {
            return new SampleAlarm(source);
        }

        public SampleAlarm[] newArray(int size) {
            return new SampleAlarm[size];
        }

    };

    private String mTypeDescription;

    /**
     * Looked up from the translated resources as each object is created. It must stay declared
     * above mAlarmTitle, because field initializers run in order and mAlarmTitle would otherwise
     * start as null. A title equal to this value marks an alarm as applying to all samples.
     */
    private final String DEFAULT_ALARM_TITLE = I18nUtils.getTranslatedResource(R.string.TR_TODAS_LAS_MUESTRAS);

    private long mAlarmId;

    private String mAlarmTitle = DEFAULT_ALARM_TITLE;

    /**
     * Alarms start as notices unless a constructor or setAlarmType says otherwise.
     */
    private int mAlarmType = ALARM_TYPE_NOTICE;

    private String mDescription;

    private String mSamplingPointName;

    private long mCustomerId;

    private String mCustomerName;

    private long mOriginId;

    private Date mAddedDate = null;

    private Date mEndDate;

    private boolean mAlarmStatus = false;

    private SampleParameter mParameterToCheck = new SampleParameter();

    public SampleAlarm() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. Field initializers still run first, and their defaults are
     * overwritten here.
     */
    public SampleAlarm(Parcel in) {
        mAlarmId = in.readLong();
        mDescription = in.readString();
        mCustomerId = in.readLong();
        mCustomerName = in.readString();
        mOriginId = in.readLong();
        mSamplingPointName = in.readString();
        mAlarmTitle = in.readString();
        long addedDateTime = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so it comes back as null.
        mAddedDate = addedDateTime == -1 ? null : new Date(addedDateTime);
        long dateTime = in.readLong();
        mEndDate = dateTime != -1 ? new Date(dateTime) : null;
        mAlarmStatus = in.readByte() != 0;
        mAlarmType = in.readInt();
        // Uses this class's loader to find SampleParameter's creator. It gives null if a null
        // parameter was written.
        mParameterToCheck = in.readParcelable(getClass().getClassLoader());
        mTypeDescription = in.readString();
    }

    /**
     * Missing numeric keys become -1, which hasId and isForAllOrigins treat as unset. A missing
     * sampleNumberFull keeps the all-samples title.
     */
    public SampleAlarm(JSONObject jsonAlarm) {
        this();
        if (jsonAlarm != null) {
            setAlarmId(jsonAlarm.optLong("id", -1));
            setAlarmTitle(jsonAlarm.optString("sampleNumberFull", DEFAULT_ALARM_TITLE));
            setAddedDateString(jsonAlarm.optString("addedDate"));
            setEndDateString(jsonAlarm.optString("endDate"));
            setTypeDescription(jsonAlarm.optString("typeDescription",""));
            setDescription(jsonAlarm.optString("description",""));
            setCustomerId(jsonAlarm.optLong("customerId", -1));
            setCustomerName(jsonAlarm.optString("customerName", ""));
            // Only the string "S" turns the alarm on. "N", any other value or a missing key leaves
            // it inactive.
            setActive(jsonAlarm.optString("active", "N").equals("S"));
            setOriginId(jsonAlarm.optLong("samplingPointId", -1));
            setSamplingPointName(jsonAlarm.optString("samplingPointName", ""));
            // optString gives "" for a missing key, which falls to the default branch. An alarm
            // with no typeId, or with e.g. "2", is therefore treated as ALARM_TYPE_ERROR.
            String typeId = jsonAlarm.optString("typeId");
            switch (typeId) {
                case "1":
                    setAlarmType(ALARM_TYPE_LEGAL);
                    break;
                case "3":
                    setAlarmType(ALARM_TYPE_NOTICE);
                    break;
                case "7":
                    setAlarmType(ALARM_TYPE_AVISOS_DE_LLEGADA);
                    break;
                default:
                    setAlarmType(ALARM_TYPE_ERROR);
                    break;
            }
            // Only the first entry of the array becomes the parameter to check. An absent or empty
            // array keeps the empty SampleParameter from the field initializer.
            JSONArray notificationParameters = jsonAlarm.optJSONArray("notificationParameters");
            if (notificationParameters != null && notificationParameters.length() > 0) {
                JSONObject parameter = jsonAlarm.optJSONArray("notificationParameters").optJSONObject(0);
                mParameterToCheck = new SampleParameter(parameter);
            }
        }
    }

    public SampleAlarm(String customerName, String parameterCode, String value) {
        this();

        // The name replaces the default title only when non-empty, so a null or "" name leaves the
        // alarm applying to all samples.
        if (!StringUtils.isEmpty(customerName)) {
            mAlarmTitle = customerName;
        }
        mParameterToCheck = new SampleParameter(parameterCode, value);
    }

    public SampleAlarm(String customerName, SampleParameter parameterToCheck, int alarmType) {
        this();

        if (!StringUtils.isEmpty(customerName)) {
            mAlarmTitle = customerName;
        }
        mAlarmType = alarmType;
        mParameterToCheck = parameterToCheck;
    }

    /**
     * Empty input leaves the date as it was. A string the web-service format rejects is logged and
     * otherwise ignored.
     */
    private void setAddedDateString(String addedDate) {
        if (StringUtils.isEmpty(addedDate)) {
            return;
        }
        try {
            setAddedDate(JsonResources.getWSDateTimeFormat().parse(addedDate));
        } catch (ParseException e) {
            LogUtils.d("SampleAlarm -> Error parsing Added date " + addedDate);
        }
    }

    private void setEndDateString(String endDate) {
        if (StringUtils.isEmpty(endDate)) {
            return;
        }
        try {
            // Goes through setEndDate, so the parsed value is cut back to the start of its day.
            setEndDate(JsonResources.getWSDateTimeFormat().parse(endDate));
        } catch (ParseException e) {
            LogUtils.d("SampleAlarm -> Error parsing End date " + endDate);
        }
    }
    public String getEndDateString() {
        return mDateFormat.format(getEndDate());
    }
    public void setAddedDate(Date date) {
        mAddedDate = date;
    }
    public Date getAddedDate() {
        return mAddedDate;
    }

    /**
     * Keeps only the day by setting hour, minute and second to their minimum in the default time
     * zone, so any time of day becomes 00:00:00 of the same calendar day. Null clears the end
     * date.
     */
    public void setEndDate(Date date) {
        if (date == null) {
            mEndDate = null;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
            c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
            mEndDate = c.getTime();
        }
    }

    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * There are three cases. Legal and arrival-notice alarms get an empty string, as does an alarm
     * for an origin id other than -1 with no end date and no sample number. Otherwise, a missing
     * end date gives the "until end of analysis" text, and a set end date is formatted into the
     * same "until" template. Example: origin 0 (the no-arg default), no end date and the default
     * title gives "", while origin -1 (the JSON default) with the same fields gives the
     * end-of-analysis text.
     */
    public String getUntilDateString() {
        String result;
        if ((mOriginId != -1 && getEndDate() == null && !hasSampleNumber()) || getAlarmType() == ALARM_TYPE_LEGAL || getAlarmType() == ALARM_TYPE_AVISOS_DE_LLEGADA) {
            result = "";
        } else if (getEndDate() == null) {
            result = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_HASTA_PLACEHOLDER), I18nUtils.getTranslatedResource(R.string.TR_FIN_ANALISIS));
        } else {
            result = String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_HASTA_PLACEHOLDER), mDateFormat.format(getEndDate()));
        }
        return result;
    }

    /**
     * A sample number is a title of exactly two "/"-separated parts whose first part passes
     * StringUtils.isNumeric. For example, "123/45" splits into "123" and "45" and returns true,
     * while "123/45/6" has three parts and is rejected. The default title is rejected before
     * splitting.
     */
    private boolean hasSampleNumber() {

        if (mAlarmTitle.equals(DEFAULT_ALARM_TITLE)) {
            return false;
        } else {
            String[] bits = mAlarmTitle.split("/");
            if (bits.length == 2 && StringUtils.isNumeric(bits[0])) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adds a comma after the weekday by replacing only the first space, so "<weekday> <dd> de
     * <month>" becomes "<weekday>, <dd> de <month>". No added date gives "".
     */
    public String getDateString() {
        return getAddedDate() != null ? mDateFormat.format(getAddedDate()).replaceFirst(" ", ", ") : "";
    }

    /**
     * Legal and arrival-notice alarms use fixed translated labels. Every other type asks the
     * parameter to format its name for that type, and a null parameter yields "".
     */
    public String getAlarmDescription() {
        String description = "";
        if (mAlarmType == ALARM_TYPE_LEGAL) {
            description = I18nUtils.getTranslatedResource(R.string.TR_ALERTAS_AUTOMATICAS_LEGALES);
        } else if (mAlarmType == ALARM_TYPE_AVISOS_DE_LLEGADA) {
            description = I18nUtils.getTranslatedResource(R.string.TR_AVISOS_DE_LLEGADA);
        } else if (mParameterToCheck != null) {
            description = mParameterToCheck.getFormattedCompleteName(mAlarmType);
        }

        return description;
    }

    public long getAlarmId() {
        return mAlarmId;
    }

    public void setAlarmId(long alarmId) {
        this.mAlarmId = alarmId;
    }

    /**
     * A non-empty description takes priority over the stored title. getSampleNumber returns the
     * stored title alone.
     */
    public String getAlarmTitle() {
        String title = "";
        if (!StringUtils.isEmpty(mDescription)) {
            title = mDescription;
        } else {
            title = mAlarmTitle;
        }
        return title;
    }

    public String getSampleNumber() {
        return mAlarmTitle;
    }

    public boolean hasSampleNumberAssigned() {

        // Unlike hasSampleNumber, any non-empty title other than the default counts, whatever its
        // shape.
        return !StringUtils.isEmpty(this.mAlarmTitle) && !mAlarmTitle.equals(DEFAULT_ALARM_TITLE);
    }

    public void setAlarmTitle(String title) {
        this.mAlarmTitle = title;
    }

    public void setAlarmStatus(boolean newStatus) {
        this.mAlarmStatus = newStatus;
    }

    public SampleParameter getParameterToCheck() {
        return mParameterToCheck;
    }

    public void setParameterToCheck(SampleParameter sampleParameter) {
        this.mParameterToCheck = sampleParameter;
    }

    /**
     * Both 0 (the no-arg constructor's default) and -1 (the JSON default) mean the alarm has no
     * server id.
     */
    public boolean hasId() {
        return mAlarmId != 0 && mAlarmId != -1;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public String getDescription() {
        return mDescription == null ? "" : mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getTypeDescription() {
        return mTypeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.mTypeDescription = typeDescription;
    }

    public boolean isActive() {
        return mAlarmStatus;
    }

    public void setActive(boolean mActive) {
        this.mAlarmStatus = mActive;
    }

    public String getSamplingPointName() {
        return mSamplingPointName;
    }

    public void setSamplingPointName(String samplingPointName) {
        this.mSamplingPointName = samplingPointName;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    /**
     * Reverses the JSON constructor's typeId mapping for notices and errors. Every other type,
     * legal included, yields "1".
     */
    public String getJsonAlarmType() {
        String type = "1";
        switch (getAlarmType()) {
            case ALARM_TYPE_NOTICE:
                type = "3";
                break;
            case ALARM_TYPE_ERROR:
                type = "2";
                break;
        }
        return type;
    }

    public void setAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public long getOriginId() {
        return mOriginId;
    }

    public void setOriginId(long originId) {
        this.mOriginId = originId;
    }

    public boolean isForAllSamples() {
        return mAlarmTitle.equals(DEFAULT_ALARM_TITLE);
    }

    public boolean isForAllOrigins() {
        // Covers both unset markers: 0 from the no-arg constructor and -1 from JSON.
        return mOriginId <= 0;
    }

    /**
     * True when an end date is set.
     */
    public boolean hasEndDate() {
        return mEndDate != null;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        this.mCustomerName = customerName;
    }

    /**
     * Notices map to the green circle and legal alarms to the blue one. Errors and arrival notices
     * fall to the red default.
     */
    public int getAlarmBackgroundDrawableId() {
        int res;

        switch (mAlarmType) {
            case SampleAlarm.ALARM_TYPE_NOTICE:
                res = R.drawable.bg_green_circle;
                break;
            case SampleAlarm.ALARM_TYPE_LEGAL:
                res = R.drawable.bg_blue_circle;
                break;
            default:
                res = R.drawable.bg_red_circle;
                break;
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract read by the Parcel constructor. Dates go as epoch
        // milliseconds with -1 for null, and the status goes as one byte.
        dest.writeLong(mAlarmId);
        dest.writeString(mDescription);
        dest.writeLong(mCustomerId);
        dest.writeString(mCustomerName);
        dest.writeLong(mOriginId);
        dest.writeString(mSamplingPointName);
        dest.writeString(mAlarmTitle);
        dest.writeLong(mAddedDate == null ? -1 : mAddedDate.getTime());
        dest.writeLong(mEndDate != null ? mEndDate.getTime() : -1);
        dest.writeByte((byte) (mAlarmStatus ? 1 : 0));
        dest.writeInt(mAlarmType);
        dest.writeParcelable(mParameterToCheck, flags);
        dest.writeString(mTypeDescription);
    }

    /**
     * Builds the legal-alarm entry with the translated legislative-alerts label as its title and
     * an empty parameter.
     */
    public static SampleAlarm getLegalAlarm() {
        return new SampleAlarm(I18nUtils.getTranslatedResource(R.string.TR_ALERTAS_LEGISLATIVAS), new SampleParameter(),
                SampleAlarm.ALARM_TYPE_LEGAL);
    }

    /**
     * Must run after StaticResources.APP_LOCALE changes. Instances read the static field on each
     * use, so they all pick up the new formatter.
     */
    public static void updateAPPLocale() {
        mDateFormat = new SimpleDateFormat("EEEE' 'dd' de 'MMMM", StaticResources.APP_LOCALE);
    }
}
