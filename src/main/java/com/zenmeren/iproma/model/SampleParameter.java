/*
 * Holds one analysis parameter of a sample: its identity, display name and unit, the entered
 * result, the expected min/max range and whether that result falls outside an alert range. The
 * JSON constructor reads a server record, accepting several alternative key names, and then checks
 * the last notification log against the entered value to build mRangeError. toJson writes it back
 * under one fixed set of keys, and the Parcel methods carry every field, the computed range error
 * included, between Android components. ISearchableItem support sorts and titles parameters by
 * name, falling back to the description.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;

import java.util.Objects;

import java9.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleParameter implements ISearchableItem {

	/**
	 * Marks a bound or entry value as unset. A real value of exactly -1 is therefore read as "no
	 * value" everywhere in this class.
	 */
	public static final double DEFAULT_VALUE = -1d;
	/**
	 * MIN_RANGE and MAX_RANGE index mExpectedValueRange; getFormattedCompleteName also takes them
	 * as range-type arguments.
	 */
	public static final int MIN_RANGE = 0;
	public static final int MAX_RANGE = 1;

	public static final String BIGGER_THAN = " > ";
	public static final String LOWER_THAN = " < ";

	/**
	 * Kept as received so toJson and the Parcel round trip can pass the logs on unchanged.
	 */
	private JSONArray notificationsLogsJsonArray;

	/**
	 * Starts with both bounds unset and marks the parameter as accepting any value. The JSON
	 * constructor relies on these defaults for keys it does not find.
	 */
	public SampleParameter(){
		this.mName = "";
		this.mUnit = "";
		this.mExpectedValueRange = new double[2];
		this.mExpectedValueRange[MIN_RANGE] = DEFAULT_VALUE;
		this.mExpectedValueRange[MAX_RANGE] = DEFAULT_VALUE;
		this.mAnyValue = true;
	}

	public SampleParameter(final String name, final String unit){
		this();
		this.mName = name;
		this.mUnit = unit;
	}

	/**
	 * Copies the two bounds into a fresh array, so later changes to the caller's array do not
	 * reach this object. mAnyValue is left at its field default of false.
	 */
	public SampleParameter(final String name, final String unit, final double[] expectedValueRange){
		this.mName = name;
		this.mUnit = unit;
		this.mExpectedValueRange = new double[2];
		this.mExpectedValueRange[MIN_RANGE] = expectedValueRange[MIN_RANGE];
		this.mExpectedValueRange[MAX_RANGE] = expectedValueRange[MAX_RANGE];
	}

	public SampleParameter(final String name, final String unit, final double entriedValue, final double[] expectedValueRange){
		this.mName = name;
		this.mUnit = unit;
		this.mExpectedValueRange = new double[2];
		this.mExpectedValueRange[MIN_RANGE] = expectedValueRange[MIN_RANGE];
		this.mExpectedValueRange[MAX_RANGE] = expectedValueRange[MAX_RANGE];
	}

	/**
	 * A null JSON object yields the default-constructed state. The order of setters matters:
	 * checkForTriggeredNotification runs last because it reads mFormattedEntry and mUnit.
	 */
	public SampleParameter(final JSONObject param) {
		this();
		if (param != null) {
			// Without componentId the id comes from parameterId, then from idParameter, and is 0
			// when neither is present.
			if(param.optLong("componentId", -1)==-1)
				this.setParameterId(param.optLong("parameterId",param.optLong("idParameter")));
			else
				this.setParameterId(param.optLong("componentId", -1));
			if(StringUtils.isEmpty(param.optString("component", "")))
				this.setName(param.optString("parameterName"));
			else
				this.setName(param.optString("component", ""));
			this.setIdForAlarm(param.optLong("id"));

			this.setLimits(param.optString("limits", ""));
			// Takes the unit from the first key present among displayString, units and unit.
			this.setUnit(param.optString("displayString", param.optString("units", param.optString("unit", ""))));
			this.setFormattedEntry(param.optString("formattedEntry", ""));
			this.setSampleNumberFull(param.optString("sampleNumberFull",""));
			this.setSampleNumber(param.optLong("sampleNumber", -1));
			this.setLineNumber(param.optLong("lineNumber", -1));
			this.setYear(param.optInt("year", -1));
			this.setCompanyId(param.optLong("companyId", -1));
			this.setAnalysisMethod(param.optString("analysisMethod", ""));
			// Overrides the no-argument constructor's true with false when the key is absent.
			this.setAnyValue(param.optBoolean("anyValue", false));
			this.setDescription(param.optString("description"));

			// Bounds arrive as strings that may use a decimal comma. "2,5" becomes 2.5, and text
			// that cannot be parsed leaves the bound at DEFAULT_VALUE.
			String maxValue = param.optString("maxValue");
			if(!StringUtils.isEmpty(maxValue)){
				maxValue = maxValue.replace(",", ".");
				try {
					this.setMaxExpectedRangeValue(Double.parseDouble(maxValue));
				}
				catch (Exception e){

				}
			}

			String minValue = param.optString("minValue");
			if(!StringUtils.isEmpty(minValue)){
				minValue = minValue.replace(",", ".");
				try {
					this.setMinExpectedRangeValue(Double.parseDouble(minValue));
				}
				catch (Exception e){

				}
			}

			this.setSectionId(param.optString("sectionId", ""));
			this.setOrderId(param.optLong("order", -1));
			this.setSampleTypeId(param.optLong("sampleTypeId", -1));
			this.setBudgetLineNumber(param.optLong("budgetLineNumber", -1));
			this.setOfferId(param.optString("offerId", ""));
			this.setVersion(param.optString("version", ""));
			this.setPrintInBudget(param.optString("printInBudget","S"));
			this.checkForTriggeredNotification(param.optJSONArray("notificationLogs"));
		}
	}

	/**
	 * Aquí se comprueba si hay alertas para aplicar en el valor de despliegue
	 */
	private void checkForTriggeredNotification(final JSONArray notificationLogs) {

		this.notificationsLogsJsonArray = notificationLogs;


		if (notificationLogs != null && notificationLogs.length() > 0) {
			mRangeError = "";

			final JSONObject notificationLog = notificationLogs.optJSONObject(notificationLogs.length() - 1);
			final double minValue = notificationLog.optDouble("minValue", DEFAULT_VALUE);
			final double maxValue = notificationLog.optDouble("maxValue", DEFAULT_VALUE);
			double entryValue = DEFAULT_VALUE;

			// A numeric string is parsed directly. Anything else first has every character other
			// than digits and dots removed, so "<0.5" parses as 0.5. Text with no digits fails to
			// parse and leaves the entry unset.
			if (!StringUtils.isEmpty(mFormattedEntry)) {
				try {
					if (!StringUtils.isNumeric(mFormattedEntry)) {
						entryValue = Double.parseDouble(mFormattedEntry.replaceAll("[^0-9.]", ""));
					} else {
						entryValue = Double.parseDouble(mFormattedEntry);
					}
				} catch (NumberFormatException e) {
					entryValue = DEFAULT_VALUE; //Default value for string entered values
				}
			} else {
				// With no entered result there is nothing to check, so the message stays empty.
				return;
			}

			if (entryValue == DEFAULT_VALUE) {
				return;
			}

			// If the log carries neither bound, no message is produced.
			if (minValue != DEFAULT_VALUE || maxValue != DEFAULT_VALUE) {

				// With only one bound present, the entry is flagged only when it lies beyond that
				// bound.
				if (minValue == DEFAULT_VALUE) {
					if (entryValue > maxValue)
						mRangeError = BIGGER_THAN + maxValue + " " + mUnit;
				} else if (maxValue == DEFAULT_VALUE) {
					if (entryValue < minValue)
						mRangeError = LOWER_THAN + minValue + " " + mUnit;
				} else {

					// Both bounds present: for min 2, max 8, unit "mg" and entry 10, the message
					// becomes " > 8.0 mg". When both checks fire, the two messages are joined by a
					// newline.
					if (entryValue < minValue) {
						mRangeError = LOWER_THAN + " " + minValue + " " + mUnit;
					}

					if (entryValue > maxValue) {
						if (!StringUtils.isEmpty(mRangeError)) {
							mRangeError += "\n";
						}
						mRangeError += BIGGER_THAN + maxValue + " " + mUnit;
					}
				}
			}
		}
	}

	private long mParameterId;
	private String mName;
	private String mUnit;
	private String mLimits;
	private String mFormattedEntry;
	private long mSampleNumber;
	private long mLineNumber;
	private String mSampleNumberFull;
	private long mCompanyId;
	private String mAnalysisMethod;
	private String mDescription;
	private double[] mExpectedValueRange;
	private boolean mAnyValue;
	private long mIdForAlarm;

	private String mSectionId;
	private long mOrderId;
	private long mSampleTypeId;
	private long mBudgetLineNumber;
	private String mVersion;
	private String mOfferId;
	private int mYear;
	private boolean mMaxValueDeleted;
	private boolean mMinValueDeleted;
	private String mRangeError;
	private String mPrintInBudget;

	public long getIdForAlarm() {
		return mIdForAlarm;
	}

	public void setIdForAlarm(long mIdForAlarm) {
		this.mIdForAlarm = mIdForAlarm;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * Builds a label from the name, falling back to the unit and then to a translated "unknown
	 * name" text. Any-value parameters get a translated suffix instead of a range. Passing
	 * MIN_RANGE or MAX_RANGE returns only the name with a trailing space; any other value appends
	 * the bracketed range and unit, e.g. "pH [2.0 - 8.0] mg".
	 */
	public String getFormattedCompleteName(int rangeType) {
		String name = this.getName();
		if (StringUtils.isEmpty(name))
			name = this.getUnit();
		if (StringUtils.isEmpty(name))
			name = I18nUtils.getTranslatedResource(R.string.TR_NOMBRE_DESCONOCIDO);

		if(isForAnyValue()){
			name += ": " + I18nUtils.getTranslatedResource(R.string.TR_CUALQUIER_VALOR);
			return name;
		}

		name += " ";

		if (rangeType != MAX_RANGE && rangeType != MIN_RANGE) {
			name += "[";
			if (mExpectedValueRange[MIN_RANGE] == DEFAULT_VALUE)
				name += BIGGER_THAN + mExpectedValueRange[MAX_RANGE] + "] ";
			else if (mExpectedValueRange[MAX_RANGE] == DEFAULT_VALUE)
				name += LOWER_THAN + mExpectedValueRange[MIN_RANGE] + "] ";
			else
				name += mExpectedValueRange[MIN_RANGE] + " - " + mExpectedValueRange[MAX_RANGE] + "] ";

			name += getUnit();
		}

		return name;
	}

	/**
	 * Reflects only the notification check, not mExpectedValueRange.
	 */
	public boolean isInExpectedRange() {
		return StringUtils.isEmpty(mRangeError);
	}

	@SuppressWarnings("WeakerAccess")
	public long getParameterId() {
		return mParameterId;
	}

	public void setParameterId(long parameterId) {
		this.mParameterId = parameterId;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
	}

	/**
	 * A null unit is ignored, and the current unit is kept.
	 */
	public void setUnit(ParameterUnit unit) {
		if (unit != null)
			this.mUnit = unit.getUnitName();
	}

	public String getLimits() {
		return mLimits;
	}

	public void setLimits(String limits) {
		this.mLimits = limits;
	}

	public long getSampleNumber() {
		return mSampleNumber;
	}

	public void setSampleNumber(long sampleNumber) {
		this.mSampleNumber = sampleNumber;
	}

	public String getSampleNumberFull() {
		return mSampleNumberFull;
	}

	public void setSampleNumberFull(String sampleNumberFull) {
		this.mSampleNumberFull = sampleNumberFull;
	}

	public boolean isAnyValue() {
		return mAnyValue;

	}

	public long getLineNumber() {
		return mLineNumber;
	}

	public void setLineNumber(long nLineNumber) {
		this.mLineNumber = nLineNumber;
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

	public String getAnalysisMethod() {
		return mAnalysisMethod;
	}

	public void setAnalysisMethod(String analysisMethod) {
		this.mAnalysisMethod = analysisMethod;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getFormattedEntry() {
		return mFormattedEntry;
	}

	public void setFormattedEntry(String formattedEntry) {
		this.mFormattedEntry = formattedEntry;
	}

	public double getMinExpectedRangeValue() {
		return mExpectedValueRange[MIN_RANGE];
	}

	public void setMinExpectedRangeValue(double minExpectedRangeValue) {
		mExpectedValueRange[MIN_RANGE] = minExpectedRangeValue;
	}

	/**
	 * Strips the spaces from the operator, so a min of 2 gives "<2.0".
	 */
	public String getMinExpectedRangeValueString() {
		return LOWER_THAN.replaceAll(" ", "") + getMinExpectedRangeValue();
	}

	public double getMaxExpectedRangeValue() {
		return mExpectedValueRange[MAX_RANGE];
	}

	public void setMaxExpectedRangeValue(double maxExpectedRangeValue) {
		mExpectedValueRange[MAX_RANGE] = maxExpectedRangeValue;
	}

	/**
	 * Gives ">" followed by the max, e.g. ">8.0".
	 */
	public String getMaxExpectedRangeValueString() {
		return BIGGER_THAN.replaceAll(" ", "") + getMaxExpectedRangeValue();
	}

	public String getSectionId() {
		return mSectionId;
	}

	public void setSectionId(String sectionId) {
		this.mSectionId = sectionId;
	}

	public long getOrderId() {
		return mOrderId;
	}

	public void setOrderId(long orderId) {
		this.mOrderId = orderId;
	}

	public long getSampleTypeId() {
		return mSampleTypeId;
	}

	public void setSampleTypeId(long sampleTypeId) {
		this.mSampleTypeId = sampleTypeId;
	}

	public long getBudgetLineNumber() {
		return mBudgetLineNumber;
	}

	public void setBudgetLineNumber(long budgetLineNumber) {
		this.mBudgetLineNumber = budgetLineNumber;
	}

	public String getOfferId() {
		return mOfferId;
	}

	public void setOfferId(String offerId) {
		this.mOfferId = offerId;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	@SuppressWarnings("WeakerAccess")
	public double[] getExpectedValueRange() {
		// Returns the live array, so writes through it change this parameter's bounds.
		return mExpectedValueRange;
	}

	@SuppressWarnings("unused")
	public void setExpectedValueRange(double[] expectedValueRange) {
		this.mExpectedValueRange = expectedValueRange;
	}

	public boolean isForAnyValue() {
		return mAnyValue;
	}

	public void setAnyValue(boolean anyValue) {
		this.mAnyValue = anyValue;
	}

	/**
	 * True only when both bounds differ from DEFAULT_VALUE.
	 */
	public boolean hasRangeValuesSet(){
		return mExpectedValueRange[MIN_RANGE] != DEFAULT_VALUE && mExpectedValueRange[MAX_RANGE] != DEFAULT_VALUE;
	}

	/**
	 * Also true once the user has deleted the min, so a removed bound still counts as set.
	 */
	public boolean minValueIsSet(){
		return this.mMinValueDeleted || this.mExpectedValueRange[MIN_RANGE] != DEFAULT_VALUE;
	}

	public boolean maxValueIsSet(){
		return this.mMaxValueDeleted || this.mExpectedValueRange[MAX_RANGE] != DEFAULT_VALUE;
	}

	public boolean hasResult() {
		return !StringUtils.isEmpty(this.mFormattedEntry);
	}

	public boolean isMinValueDeleted() {
		return mMinValueDeleted;
	}

	public void setMinValueDeleted(boolean minValueDeleted) {
		this.mMinValueDeleted = minValueDeleted;
	}

	public boolean isMaxValueDeleted() {
		return mMaxValueDeleted;
	}

	public void setMaxValueDeleted(boolean maxValueDeleted) {
		this.mMaxValueDeleted = maxValueDeleted;
	}

	public String getRangeError() {
		return mRangeError;
	}

	public String getPrintInBudget() {
		return mPrintInBudget;
	}

	public void setPrintInBudget(String printInBudget) {
		this.mPrintInBudget = printInBudget;
	}

	/**
	 * A parameter is mandatory when printInBudget is "N". The JSON constructor defaults it to "S".
	 */
	public boolean isMandatory() {
		return "N".equals(this.mPrintInBudget);
	}

	/**
	 * Writes parameterName and displayString, which the JSON constructor reads as fallbacks. The
	 * bounds are written as strings, so an unset bound goes out as "-1.0" and reads back as
	 * DEFAULT_VALUE.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {

			json.putOpt("parameterId", this.getParameterId());
			json.putOpt("parameterName", this.getName());
			json.putOpt("id", this.getIdForAlarm());
			json.putOpt("limits", this.getLimits());
			json.putOpt("displayString", this.getUnit());
			json.putOpt("formattedEntry", this.getFormattedEntry());
			json.putOpt("sampleNumberFull", this.getSampleNumberFull());
			json.putOpt("sampleNumber", this.getSampleNumber());
			json.putOpt("lineNumber", this.getLineNumber());
			json.putOpt("year", this.getYear());
			json.putOpt("companyId", this.getCompanyId());
			json.putOpt("analysisMethod", this.getAnalysisMethod());
			json.putOpt("anyValue", this.isForAnyValue());
			json.putOpt("maxValue", String.valueOf(this.getMaxExpectedRangeValue()));
			json.putOpt("minValue", String.valueOf(this.getMinExpectedRangeValue()));
			json.putOpt("sectionId", this.getSectionId());
			json.putOpt("order", this.getOrderId());
			json.putOpt("sampleTypeId", this.getSampleTypeId());
			json.putOpt("budgetLineNumber", this.getBudgetLineNumber());
			json.putOpt("offerId", this.getOfferId());
			json.putOpt("version", this.getVersion());
			json.putOpt("printInBudget", "S");
			json.putOpt("notificationLogs", this.getNotificationsLogsJsonArray());


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.mParameterId);
		dest.writeLong(this.mIdForAlarm);
		dest.writeString(this.mName);
		dest.writeString(this.mUnit);
		dest.writeByte(this.mAnyValue ? (byte) 1 : (byte) 0);
		dest.writeDoubleArray(this.mExpectedValueRange);
		dest.writeString(this.mLimits);
		dest.writeString(this.mFormattedEntry);
		dest.writeLong(this.mSampleNumber);
		dest.writeString(this.mSampleNumberFull);
		dest.writeLong(this.mLineNumber);
		dest.writeInt(this.mYear);
		dest.writeLong(this.mCompanyId);
		dest.writeString(this.mAnalysisMethod);
		dest.writeString(this.mSectionId);
		dest.writeLong(this.mOrderId);
		dest.writeLong(this.mSampleTypeId);
		dest.writeLong(this.mBudgetLineNumber);
		dest.writeString(this.mOfferId);
		dest.writeString(this.mVersion);
		dest.writeByte(this.mMaxValueDeleted ? (byte) 1 : (byte) 0);
		dest.writeByte(this.mMinValueDeleted ? (byte) 1 : (byte) 0);
		dest.writeString(this.mRangeError);
		dest.writeString(this.mDescription);
		dest.writeString(this.mPrintInBudget);
		// The logs travel as their JSON text, with null kept as a null string.
		dest.writeString(this.notificationsLogsJsonArray != null ? this.notificationsLogsJsonArray.toString() : null);
	}

	public SampleParameter(Parcel in) {
		this.mParameterId = in.readLong();
		this.mIdForAlarm = in.readLong();
		this.mName = in.readString();
		this.mUnit = in.readString();
		this.mAnyValue = in.readByte() != 0;
		// readDoubleArray needs the written array length to equal the 2 allocated here.
		in.readDoubleArray(this.mExpectedValueRange = new double[2]);
		this.mLimits = in.readString();
		this.mFormattedEntry = in.readString();
		this.mSampleNumber = in.readLong();
		this.mSampleNumberFull = in.readString();
		this.mLineNumber = in.readLong();
		this.mYear = in.readInt();
		this.mCompanyId = in.readLong();
		this.mAnalysisMethod = in.readString();
		this.mSectionId = in.readString();
		this.mOrderId = in.readLong();
		this.mSampleTypeId = in.readLong();
		this.mBudgetLineNumber = in.readLong();
		this.mOfferId = in.readString();
		this.mVersion = in.readString();
		this.mMaxValueDeleted = in.readByte() != 0;
		this.mMinValueDeleted = in.readByte() != 0;
		this.mRangeError = in.readString();
		this.mDescription = in.readString();
		this.mPrintInBudget = in.readString();
		// A log string that cannot be parsed leaves the logs null. mRangeError itself is restored
		// from the parcel, not recomputed.
		String notificationLogs = in.readString();
		try {
			this.notificationsLogsJsonArray = notificationLogs != null ? new JSONArray(notificationLogs) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static final Parcelable.Creator<SampleParameter> CREATOR = new Parcelable.Creator<SampleParameter>() {
		public SampleParameter createFromParcel(Parcel source) {
			return new SampleParameter(source);
		}

		public SampleParameter[] newArray(int size) {
			return new SampleParameter[size];
		}
	};

	@Override
	public int compareTo(final ISearchableItem other) {
		// Compares titles ignoring case, so "ph" and "PH" sort together.
		return getItemTitle().toLowerCase().compareTo(other.getItemTitle().toLowerCase());
	}

	@Override
	public String getId() {
		return String.valueOf(this.getParameterId());
	}

	@Override
	public String getItemTitle() {
		// Uses the name unless it is null or empty, and the description otherwise.
		return Optional.ofNullable(this.getName())
				.filter(java9.util.function.Predicate.not(String::isEmpty))
				.orElse(this.getDescription());
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	@Override
	public String getItemSubtitle() {
		return "";
	}

	public JSONArray getNotificationsLogsJsonArray() {
		return notificationsLogsJsonArray;
	}

	@Override
	public boolean showFirstLetterHeader() {
		return true;
	}

	/**
	 * Holds factories for predicates that filter parameters by section id, e.g.
	 * sectionId("A"::equals).
	 */
	public interface Predicate {
		static java.util.function.Predicate<SampleParameter> sectionId(final java.util.function.Predicate<String> idPredicate) {
			return parameter-> idPredicate.test(parameter.getSectionId());
		}
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof SampleParameter) {
			SampleParameter sampleParameter = (SampleParameter) other;
			// Identity is parameter, section and budget line, a null mSectionId included. hashCode
			// uses the same three fields.
			return sampleParameter.mParameterId == this.mParameterId && Objects.equals(sampleParameter.mSectionId, this.mSectionId) && sampleParameter.mBudgetLineNumber == this.mBudgetLineNumber;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.mParameterId, this.mSectionId, this.mBudgetLineNumber);
	}
}
