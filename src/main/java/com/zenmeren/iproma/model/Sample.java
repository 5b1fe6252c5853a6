/*
 * Sample model filled either from a web-service JSON object or from a Parcel. It holds identity
 * numbers, a status code, dates, counters, budget references and parameter lists. The JSON
 * constructor copies fields through setters, parses date strings and turns the status text into an
 * integer code. The Parcel constructor and writeToParcel must keep the same field order. The
 * getters format dates as day/month/year, map the status code to a translated label and an icon,
 * and split the parameters into two groups by section id.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.utils.CollectorsExt;
import com.zenmeren.iproma.utils.JsonUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.JsonResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import java9.util.stream.Collectors;

import org.json.JSONObject;

public class Sample extends BaseModel implements Parcelable {

    /**
     * Status codes produced by setStatus(String) and read by getStatusString and
     * getSampleImageResource; declaration order has no effect.
     */
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_IN_PROGRESS = 5;
    /**
     * Type value that isDraft compares against; a draft whose status text is not recognised
     * becomes STATUS_IN_PROGRESS instead of STATUS_FINISHED.
     */
    private static final String TYPE_DRAFT = "B";
    public static final int STATUS_RECEIVED = 1;
    public static final int STATUS_ANALYZING = 2;
    public static final int STATUS_ALERTS = 3;
    /**
     * Rebuilds a Sample through the protected Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Sample> CREATOR = new Creator<Sample>() {
        @Override
        public Sample createFromParcel(Parcel in) {
            return new Sample(in);
        }

        @Override
        public Sample[] newArray(int size) {
            return new Sample[size];
        }
    };
    private long mId;
    /**
     * mDate keeps the raw web-service string; getDateString and getDateTimestamp parse it again on
     * every call.
     */
    private String mDate, mType, mIdNumber, mIdNumberFull, mUrgencyReason, mSamplingPointDescription, mDescription, mReportFile, mObservations;
    private int mStatus;
    private int mNumNotifications, mNumAlerts, mNumIncidents;
    private long mCustomerId;
    private long mSamplingPointCode;
    private int mYear;
    private long mCompanyId;
    private boolean urgente;
    private Date mStartDate, mSampleTakenDate, mEndDate;
    private Date mEstimatedDate;
    /**
     * Starts as an empty array so getPreSampleParameters and getBudgetSampleParameters can stream
     * it even when the JSON has no parameter array.
     */
    private SampleParameter[] mSampleParameters = new SampleParameter[0];
    /**
     * Stays null when the JSON array is missing or empty.
     */
    private HashMap<SampleParameter, Object> mInSituParameters;
    /**
     * Stays null when the JSON has no container array.
     */
    private List<String> mPreSampleContainers;

    private int mBudgetYear;
    private String mBudgetVersion;
    private long mBudgetCompanyId;
    private String mBudgetOfferId, mBudgetSectionId;
    private long mSamplingPointId;
    private String mSampleTypeId;

    public Sample(JSONObject json) {

        // A null JSON leaves every field at its default: zero, false, null, and an empty parameter
        // array.
        if (json == null)
            return;

        mDate = json.optString("date");
        // Type and the notification-log count must be set before setStatus(String) further down,
        // because that method reads both.
        setType(json.optString("type"));
        // Alerts come from "totalNotifications", while mNumNotifications below comes from
        // "totalNotificationLogs".
        setNumAlerts(json.optInt("totalNotifications"));

        setBudgetYear(json.optInt("budgetYear"));
        setSampleTypeId(json.optString("sampleTypeId"));
        setNumIncidents(json.optInt("totalIssues"));
        setBudgetVersion(json.optString("budgetVersion"));
        setBudgetOfferId(json.optString("budgetOfferId"));
        setUrgencyReason(json.optString("urgencyReason"));
        setBudgetCompanyId(json.optLong("budgetCompanyId"));
        setBudgetSectionId(json.optString("budgetSectionId"));
        setSamplingPointId(json.optLong("samplingPointId"));
        mNumNotifications = json.optInt("totalNotificationLogs");
        mSamplingPointDescription = json.optString("samplingPointDescription");

        // Without an "id" key, mId stays 0.
        if(json.has("id")) {
            setId(json.optLong("id"));
        }

        // Only JSON objects are taken; their "qr" field is the container code
        Optional.ofNullable(json.optJSONArray("preSampleContainers"))
                .map(JsonUtils::stream)
                .map(jsonArrayStream -> jsonArrayStream
                        .filter(JSONObject.class::isInstance)
                        .map(JSONObject.class::cast)
                        .map(item -> item.optString("qr"))
                        .collect(Collectors.toList()))
                .ifPresent(this::setPreSampleContainers);

        // Each JSON object becomes a SampleParameter key whose value is its raw "result" entry.
        // The collected map is copied into a HashMap because the field's declared type is HashMap.
        Optional.ofNullable(json.optJSONArray("preSampleInSituParameters"))
                .filter(JsonUtils::isNotEmpty)
                .map(JsonUtils::stream)
                .map(jsonArrayStream -> jsonArrayStream
                        .filter(JSONObject.class::isInstance)
                        .map(JSONObject.class::cast)
                        .collect(CollectorsExt.toMapOverridingValues(SampleParameter::new, item -> item.opt("result"))))
                .map(HashMap::new)
                .ifPresent(this::setInSituParameters);

        // A missing array leaves mSampleParameters empty, so getPreSampleParameters and
        // getBudgetSampleParameters return empty arrays.
        Optional.ofNullable(json.optJSONArray("preSampleParameters"))
                .map(JsonUtils::stream)
                .map(jsonArrayStream -> jsonArrayStream
                        .filter(JSONObject.class::isInstance)
                        .map(JSONObject.class::cast)
                        .map(SampleParameter::new)
                        .toArray(SampleParameter[]::new))
                .ifPresent(this::setPreSampleParameters);

        // Explicit defaults follow: -1 for customer id, sampling point code and year, and "" for
        // text. An empty date string is skipped by its setter, so that date stays null.
        setUrgente(json.optBoolean("urgent"));

        setReportFile(json.optString("reportFileName", ""));
        setCustomerId(json.optLong("customerId", -1L));
        setSamplingPointCode(json.optLong("samplingPointCode", -1L));
        setIdNumberFull(json.optString("sampleNumberFull", ""));
        // Example: status "ANALIZANDO" with totalNotificationLogs 2 gives STATUS_ALERTS; status
        // missing ("") with type "B" gives STATUS_IN_PROGRESS.
        setStatus(json.optString("status", ""));
        setIdNumber(json.optString("sampleNumber", ""));
        setDescription(json.optString("description", ""));
        setYear(json.optInt("year", -1));
        setSampleTakenDateString(json.optString("sampledDate", ""));
        setStartDateString(json.optString("analysisStartDate", ""));
        setEndDateString(json.optString("analysisFinishDate", ""));
        setEstimatedDateString(json.optString("estimatedDate", ""));
        // Company id defaults to 0 here, unlike customer id's -1.
        setCompanyId(json.optLong("companyId"));
        // The "" default matters: setObservations calls replaceAll on its argument, so a null
        // would throw a NullPointerException.
        setObservations(json.optString("observations", ""));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method needs the same change in the other, or later values are read from the
     * wrong offsets.
     */
    protected Sample(Parcel in) {
        mId = in.readLong();
        mDate = in.readString();
        mType = in.readString();
        mIdNumber = in.readString();
        mIdNumberFull = in.readString();
        mUrgencyReason = in.readString();
        mSamplingPointDescription = in.readString();
        mStatus = in.readInt();
        mDescription = in.readString();
        // -1 marks a missing date
        long tmpStartDate = in.readLong();
        mStartDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpSampleTakenDate = in.readLong();
        mSampleTakenDate = tmpSampleTakenDate == -1 ? null : new Date(tmpSampleTakenDate);
        long tmpEndDate = in.readLong();
        mEndDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        long tmpEstimatedDate = in.readLong();
        mEstimatedDate = tmpEstimatedDate == -1 ? null : new Date(tmpEstimatedDate);
        mReportFile = in.readString();
        mObservations = in.readString();
        mNumNotifications = in.readInt();
        mNumAlerts = in.readInt();
        mNumIncidents = in.readInt();
        mCustomerId = in.readLong();
        mSamplingPointCode = in.readLong();
        mYear = in.readInt();
        mCompanyId = in.readLong();
        urgente = in.readByte() != 0;
        mSampleParameters = in.createTypedArray(SampleParameter.CREATOR);
        // Unchecked cast; the value is whatever writeSerializable stored, and may be null.
        mInSituParameters = (HashMap<SampleParameter, Object>) in.readSerializable();
        // A fresh list is created because readList only appends into an existing list.
        mPreSampleContainers = new LinkedList<>();
        in.readList(mPreSampleContainers, String.class.getClassLoader());

        mBudgetYear = in.readInt();
        mBudgetVersion = in.readString();
        mBudgetCompanyId = in.readLong();
        mBudgetOfferId = in.readString();
        mBudgetSectionId = in.readString();
        mSamplingPointId = in.readLong();
        mSampleTypeId = in.readString();
    }

    /**
     * Quotes around the slashes make them literal characters. The formatter belongs to each
     * instance, so a Sample used from several threads shares this one SimpleDateFormat.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy", StaticResources.APP_LOCALE);

    public String getStatusString() {
        // Any code outside 1..5, including 0 from a Sample that never had a status set, falls into
        // default and shows the received label. STATUS_ALERTS shares the analyzing label.
        switch (mStatus) {
            case STATUS_RECEIVED:
            default:
                return I18nUtils.getTranslatedResource(R.string.TR_STATUS_RECIBIDA);
            case STATUS_ANALYZING:
            case STATUS_ALERTS:
                return I18nUtils.getTranslatedResource(R.string.TR_STATUS_ANALIZANDO);
            case STATUS_FINISHED:
                return I18nUtils.getTranslatedResource(R.string.TR_STATUS_VALIDADA);
            case Sample.STATUS_IN_PROGRESS:
                return I18nUtils.getTranslatedResource(R.string.TR_IN_PROGRESS);

        }
    }

    private boolean isDraft() {
        // Needs mType to be non-null; the JSON constructor sets it through optString, which yields
        // "" when the key is missing.
        return mType.equals(TYPE_DRAFT);
    }

    public boolean isUrgente() {
        return urgente;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setStatus(String string) {
        // Only the two literal texts below are recognised; any other text, including "", counts as
        // finished, or as in progress for drafts.
        switch (string) {
            case "REGISTRADA":
                setStatus(STATUS_RECEIVED);
                break;
            case "ANALIZANDO":
                // problems detected
                if (mNumNotifications > 0)
                    setStatus(STATUS_ALERTS);
                else
                    setStatus(STATUS_ANALYZING);
                break;
            default:
                // Example: status "VALIDADA" with type "A" gives STATUS_FINISHED (4).
                setStatus(isDraft() ? STATUS_IN_PROGRESS : STATUS_FINISHED);
        }
    }

    public String getEndDateString() {
        if (mEndDate == null)
            return "";
        return dateFormatter.format(mEndDate);
    }

    public void setEndDateString(String value) {
        // Empty input is ignored; unparsable input is logged and the previous end date is kept.
        if (StringUtils.isEmpty(value))
            return;

        try {
            this.setEndDate(JsonResources.getWSDateTimeFormat().parse(value));
        } catch (ParseException e) {
            LogUtils.d("Sample -> Error parsing date " + value);
        }
    }

    public String getSampleDateString() {
        if (mSampleTakenDate == null)
            return "";
        return dateFormatter.format(mSampleTakenDate);
    }

    public String getDateString() {
        // If mDate is null or does not parse, safeDateParse yields null, Optional.map turns that
        // into an empty Optional, and the result is "".
        return Optional
                .ofNullable(mDate)
                .map(this::safeDateParse)
                .map(dateFormatter::format)
                .orElse("");
    }

    public Long getDateTimestamp() {
        // Returns the epoch milliseconds of mDate, or null when it is missing or does not parse.
        return Optional
                .ofNullable(mDate)
                .map(this::safeDateParse)
                .map(Date::getTime)
                .orElse(null);
    }

    /**
     * Returns null instead of throwing, so the Optional chains above can drop unparsable dates.
     */
    private Date safeDateParse(String value) {
        try {
            return JsonResources.getWSDateTimeFormat().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setSampleTakenDateString(String value) {
        if (StringUtils.isEmpty(value))
            return;

        try {
            this.setSampleTakenDate(JsonResources.getWSDateTimeFormat().parse(value));
        } catch (ParseException e) {
            LogUtils.d("Sample -> Error parsing date " + value);
        }
    }

    /**
     * Gives the same result as getSampleDateString; both format mSampleTakenDate.
     */
    public String getTakenDAteString() {
        if (mSampleTakenDate == null)
            return "";
        return dateFormatter.format(mSampleTakenDate);
    }

    public String getStartDateString() {
        if (mStartDate == null)
            return "";
        return dateFormatter.format(mStartDate);
    }

    public void setStartDateString(String value) {
        if (StringUtils.isEmpty(value))
            return;

        try {
            this.setStartDate(JsonResources.getWSDateTimeFormat().parse(value));
        } catch (ParseException e) {
            LogUtils.d("Sample -> Error parsing date " + value);
        }
    }

    public void setEstimatedDateString(String value) {
        if (StringUtils.isEmpty(value))
            return;
        try {
            this.setEstimatedDate(JsonResources.getWSDateTimeFormat().parse(value));
        } catch (ParseException e) {
            LogUtils.d("Sample -> Error parsing date " + value);
        }
    }

    public String getEstimatedDateString() {
        if (mEstimatedDate == null)
            return "";
        return dateFormatter.format(mEstimatedDate);
    }

    public Date getEstimatedDate() {
        return mEstimatedDate;
    }

    public void setEstimatedDate(Date estimatedDate) {
        mEstimatedDate = estimatedDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }


    public int getSampleImageResource() {
        // Unknown codes fall into default and show the validated icon, while getStatusString shows
        // the received label for them.
        switch (mStatus) {
            case STATUS_RECEIVED:
                return R.drawable.ic_sample_state_received;
            case STATUS_ANALYZING:
                return R.drawable.ic_sample_state_analyzing;
            case STATUS_ALERTS:
                return R.drawable.ic_sample_state_alert;
            case STATUS_IN_PROGRESS:
                return R.drawable.ic_sample_state_in_progress;
            case STATUS_FINISHED:
            default:
                return R.drawable.ic_sample_state_validated;
        }
    }

    public int getNumNotifications() {
        return this.mNumNotifications;
    }

    public int getNumAlerts() {
        return this.mNumAlerts;
    }

    public int getNumIncidents() {
        return this.mNumIncidents;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCompleteDescription() {
        return getDescription();
    }

    /**
     * This getter and its setter read and write mStartDate, the analysis start date, which is the
     * same field as getStartDate and setStartDate, not mSampleTakenDate.
     */
    public Date getTakenDate() {
        return mStartDate;
    }

    public void setTakenDate(Date takenDate) {
        mStartDate = takenDate;
    }

    public Date getSampleTakenDate() {
        return mSampleTakenDate;
    }

    public void setSampleTakenDate(Date sampleTakenDate) {
        this.mSampleTakenDate = sampleTakenDate;
    }

    public boolean isEstimated() {
        // True only when an estimated date was parsed or set.
        return mEstimatedDate != null;
    }

    public String getReportFile() {
        return mReportFile;
    }

    public void setReportFile(String reportFile) {
        mReportFile = reportFile;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }

    public String getIdNumber() {
        return mIdNumber;
    }

    public void setIdNumber(String idNumber) {
        mIdNumber = idNumber;
    }

    public String getIdNumberFull() {
        return mIdNumberFull;
    }

    public void setIdNumberFull(String idNumberFull) {
        mIdNumberFull = idNumberFull;
    }

    public int getStatus() {
        return mStatus;
    }


    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long customerId) {
        this.mCustomerId = customerId;
    }

    public long getSamplingPointCode() {
        return mSamplingPointCode;
    }

    public void setSamplingPointCode(long samplingPointCode) {
        this.mSamplingPointCode = samplingPointCode;
    }

    public void setNumAlerts(int numAlerts) {
        this.mNumAlerts = numAlerts;
    }

    public void setNumIncidents(int numIncidents) {
        this.mNumIncidents = numIncidents;
    }

    public void setUrgente(boolean urgente) {
        this.urgente = urgente;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        this.mCompanyId = companyId;
    }

    public String getObservations() {
        return mObservations;
    }

    public void setObservations(String observations) {
        // CR and LF characters are removed with no space put in their place, so "a\r\nb" becomes
        // "ab". A null argument throws.
        mObservations = observations.replaceAll("\\r", "").replaceAll("\\n", "");
    }

    private String getType() {
        return mType;
    }

    private void setType(String type) {
        mType = type;
    }

    public long getId() {
        return mId;
    }

    /**
     * The boxed Long is unboxed here; a null argument would throw.
     */
    private void setId(Long id) {
        this.mId = id;
    }

    public String getSamplingPointDescription() {
        return mSamplingPointDescription;
    }

    public void setUrgencyReason(String urgencyReason) {
        mUrgencyReason = urgencyReason;
    }

    public String getUrgencyReason() {
        return mUrgencyReason;
    }

    private void setPreSampleParameters(SampleParameter[] sampleParameters) {
        this.mSampleParameters = sampleParameters;
    }

    public SampleParameter[] getSampleParameters() {
        // Returns the internal array itself, so changes made by the caller affect this Sample.
        return mSampleParameters;
    }

    private void setInSituParameters(HashMap<SampleParameter, Object> inSituParameters) {
        this.mInSituParameters = inSituParameters;
    }

    public HashMap<SampleParameter, Object> getInSituParameters() {
        return mInSituParameters;
    }

    private void setPreSampleContainers(List<String> preSampleContainers) {
        this.mPreSampleContainers = preSampleContainers;
    }

    public List<String> getPreSampleContainers() {
        return mPreSampleContainers;
    }

    public void setBudgetYear(int budgetYear) {
        mBudgetYear = budgetYear;
    }

    public int getBudgetYear() {
        return mBudgetYear;
    }

    public void setBudgetVersion(String budgetVersion) {
        mBudgetVersion = budgetVersion;
    }

    public String getBudgetVersion() {
        return mBudgetVersion;
    }

    public void setBudgetCompanyId(long budgetCompanyId) {
        mBudgetCompanyId = budgetCompanyId;
    }

    public long getBudgetCompanyId() {
        return mBudgetCompanyId;
    }

    public void setBudgetOfferId(String budgetOfferId) {
        mBudgetOfferId = budgetOfferId;
    }

    public String getBudgetOfferId() {
        return mBudgetOfferId;
    }

    public void setBudgetSectionId(String budgetSectionId) {
        mBudgetSectionId = budgetSectionId;
    }

    public String getBudgetSectionId() {
        return mBudgetSectionId;
    }

    public void setSamplingPointId(long samplingPointId) {
        mSamplingPointId = samplingPointId;
    }

    public long getSamplingPointId() {
        return mSamplingPointId;
    }

    public void setSampleTypeId(String sampleTypeId) {
        mSampleTypeId = sampleTypeId;
    }

    public String getSampleTypeId() {
        return mSampleTypeId;
    }

    public SampleParameter[] getPreSampleParameters() {
        // Uses the negation of the predicate in getBudgetSampleParameters, so each parameter ends
        // up in exactly one of the two results.
        return Arrays.stream(mSampleParameters)
                .filter(SampleParameter.Predicate.sectionId(StringUtils::isEmpty).negate())
                .toArray(SampleParameter[]::new);
    }

    public SampleParameter[] getBudgetSampleParameters() {
        return Arrays.stream(mSampleParameters)
                .filter(SampleParameter.Predicate.sectionId(StringUtils::isEmpty))
                .toArray(SampleParameter[]::new);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Dates below are written as epoch milliseconds, with -1 for null, matching the checks in
        // the Parcel constructor.
        dest.writeLong(mId);
        dest.writeString(mDate);
        dest.writeString(mType);
        dest.writeString(mIdNumber);
        dest.writeString(mIdNumberFull);
        dest.writeString(mUrgencyReason);
        dest.writeString(mSamplingPointDescription);
        dest.writeInt(mStatus);
        dest.writeString(mDescription);
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : -1L);
        dest.writeLong(mSampleTakenDate != null ? mSampleTakenDate.getTime() : -1L);
        dest.writeLong(mEndDate != null ? mEndDate.getTime() : -1L);
        dest.writeLong(mEstimatedDate != null ? mEstimatedDate.getTime() : -1L);
        dest.writeString(mReportFile);
        dest.writeString(mObservations);
        dest.writeInt(mNumNotifications);
        dest.writeInt(mNumAlerts);
        dest.writeInt(mNumIncidents);
        dest.writeLong(mCustomerId);
        dest.writeLong(mSamplingPointCode);
        dest.writeInt(mYear);
        dest.writeLong(mCompanyId);
        dest.writeByte((byte) (urgente ? 1 : 0));
        dest.writeTypedArray(mSampleParameters, 0);
        // The map travels through Java serialization, so its keys and values must be serializable
        // for this to succeed.
        dest.writeSerializable(mInSituParameters);
        dest.writeList(mPreSampleContainers);
        dest.writeInt(mBudgetYear);
        dest.writeString(mBudgetVersion);
        dest.writeLong(mBudgetCompanyId);
        dest.writeString(mBudgetOfferId);
        dest.writeString(mBudgetSectionId);
        dest.writeLong(mSamplingPointId);
        dest.writeString(mSampleTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPaddedId() {
        // Pads the id to seven characters with leading zeros: 42 becomes "     42" and then
        // "0000042". An id with seven or more digits is left unchanged.
        return String.format("%1$7s", mId)
                .replace(' ', '0');
    }


    /**
     * type(p) wraps a String test into a Sample test applied to the private getType value, so code
     * outside the class can filter samples by type.
     */
    public interface Predicate {
        static java9.util.function.Predicate<Sample> type(java9.util.function.Predicate<String> predicate) {
            return sample -> predicate.test(sample.getType());
        }
    }
}
