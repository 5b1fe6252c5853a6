/*
 * Read-only pre-sample built from one JSON object. It holds scalar fields, container and parameter
 * collections, a map from in-situ parameters to their results, and nested budget, sample type,
 * origin and budget section objects. Each JSON array is routed through optJsonArrayStream, which
 * streams it, keeps only elements of the expected kind and collects them; a missing array leaves
 * the field null rather than empty. All setters are private, so the fields are set only during
 * construction. The nested Predicate builds filters on the type string.
 */
package com.zenmeren.iproma.model;

import android.os.Parcelable;

import com.zenmeren.iproma.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import java9.util.Optional;
import java9.util.function.Function;
import java9.util.function.IntFunction;
import java9.util.stream.Collectors;
import java9.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class PreSample {
    private String mType;
    private long mDate;
    private boolean mIsUrgent;
    private String mUrgentReason;
    private List<String> mScannedContainers;
    /**
     * Declared as Parcelable[], but filled with a SampleParameter[] by the constructor.
     */
    private Parcelable[] mPreSampleParameters;
    private List<SampleParameter> mBudgetSampleParameters;
    /**
     * Keys are the parsed parameters and values their "result" numbers.
     */
    private Map<SampleParameter, Long> mPreSampleInSituParameters;
    private Budget mBudget;
    private SampleType mSampleType;
    private SampleOrigin mSampleOrigin;
    private BudgetSection mBudgetSection;
    private List<String> mPreSampleContainers;

    /**
     * A null object throws NullPointerException on the first opt call. mUrgentReason is still null
     * when used as the default, so a missing "urgencyReason" gives null, while a missing "type"
     * gives "".
     */
    public PreSample(JSONObject preSampleObject) {
        //type
        setType(preSampleObject.optString("type"));
        //date
        setDate(preSampleObject.optLong("date"));
        //urgent
        setUrgent(preSampleObject.optBoolean("urgent"));
        //urgentReason
        setUrgentReason(preSampleObject.optString("urgencyReason", mUrgentReason));
        //scannedContainers
        JSONArray containersArray = preSampleObject.optJSONArray("preSampleContainers");
        // Stored as scanned containers, which getPreSampleContainers returns.
        setScannedContainers(parseStringArray(containersArray));
        //preSampleParameter
        JSONArray presampleParametersArray = preSampleObject.optJSONArray("preSampleParameters");
        // Non-object elements are dropped and the rest become SampleParameter objects in array
        // order.
        setPreSampleParameters(parseObjectArray(presampleParametersArray, SampleParameter::new, SampleParameter[]::new));
        //budgetSampleParameter
        JSONArray budgetParametersArray = preSampleObject.optJSONArray("budgetSampleParameters");
        setBudgetSampleParameters(parseObjectList(budgetParametersArray, SampleParameter::new));

        JSONArray inSituParametersArray = preSampleObject.optJSONArray("preSampleInSituParameters");
        // Each in-situ object is parsed twice: once into a SampleParameter key, and once for its
        // own "result" field (0 when absent) as the value. For example, {"result": 12, …} gives
        // key → 12L.
        setPreSampleInSituParameters(parseObjectMapArray(inSituParametersArray, SampleParameter::new, parameter -> parameter.optLong("result")));

        // Nested objects are passed as they are, so a missing key hands null to these
        // constructors.
        setBudget(new Budget(preSampleObject.optJSONObject("budget")));

        setSampleType(new SampleType(preSampleObject.optJSONObject("sampleType")));

        setSampleOrigin(new SampleOrigin(preSampleObject.optJSONObject("sampleOrigin")));

        setBudgetSection(new BudgetSection(preSampleObject.optJSONObject("budgetSection")));

    }

    /**
     * Casting of {@link Optional<JSONArray>} to {@link Stream<Object>} to the given function
     *
     * @param jsonArray the JSONArray
     * @return {@code null} if {@code jsonArray} is null
     */
    private <T> T optJsonArrayStream(JSONArray jsonArray, Function<Stream<Object>, T> mapper) {
        // Optional.ofNullable skips the mapper for a null array and returns null, so callers
        // receive null, not an empty collection.
        return  Optional.ofNullable(jsonArray)
                .map(JsonUtils::stream)
                .map(mapper)
                .orElse(null);
    }

    private <T, Q> Map<T, Q> parseObjectMapArray(JSONArray jsonArray, Function<JSONObject, T> keyMapper, Function<JSONObject, Q> valueMapper) {
        // Collectors.toMap throws IllegalStateException when two elements produce equal keys.
        return optJsonArrayStream(jsonArray, stream -> stream
                .filter(JSONObject.class::isInstance)
                .map(JSONObject.class::cast)
                .collect(Collectors.toMap(keyMapper, valueMapper))
        );
    }



    /**
     * Keeps only string elements: ["C1", 5, "C2"] gives ["C1", "C2"].
     */
    private List<String> parseStringArray(JSONArray jsonArray) {
        return optJsonArrayStream(jsonArray, stream -> stream
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .toList()
        );
    }

    /**
     * The generator sizes the typed array to the count left after filtering out non-objects.
     */
    private <T> T[] parseObjectArray(JSONArray jsonArray, Function<JSONObject, T> mapper, IntFunction<T[]> generator) {
        return optJsonArrayStream(jsonArray, stream -> stream
                .filter(JSONObject.class::isInstance)
                .map(JSONObject.class::cast)
                .map(mapper)
                .toArray(generator)
        );
    }

    private <T> List<T> parseObjectList(JSONArray jsonArray, Function<JSONObject, T> mapper) {
        return optJsonArrayStream(jsonArray, stream -> stream
                .filter(JSONObject.class::isInstance)
                .map(JSONObject.class::cast)
                .map(mapper)
                .toList()
        );
    }

    public long getDate() {
        return mDate;
    }

    private void setDate(long date) {
        mDate = date;
    }

    public Budget getBudget() {
        return mBudget;
    }

    private void setBudget(Budget budget) {
        mBudget = budget;
    }

    public boolean isUrgent() {
        return mIsUrgent;
    }

    private void setUrgent(boolean urgent) {
        mIsUrgent = urgent;
    }

    public SampleType getSampleType() {
        return mSampleType;
    }

    private void setSampleType(SampleType sampleType) {
        mSampleType = sampleType;
    }

    public SampleOrigin getSampleOrigin() {
        return mSampleOrigin;
    }

    private void setSampleOrigin(SampleOrigin sampleOrigin) {
        mSampleOrigin = sampleOrigin;
    }

    public String getUrgentReason() {
        return mUrgentReason;
    }

    private void setUrgentReason(String urgentReason) {
        mUrgentReason = urgentReason;
    }

    public BudgetSection getBudgetSection() {
        return mBudgetSection;
    }

    private void setBudgetSection(BudgetSection budgetSection) {
        mBudgetSection = budgetSection;
    }

    public Parcelable[] getPreSampleParameters() {
        return mPreSampleParameters;
    }

    private void setPreSampleParameters(SampleParameter[] preSampleParameters) {
        mPreSampleParameters = preSampleParameters;
    }

    public Map<SampleParameter, Long> getPreSampleInSituParameters() {
        return this.mPreSampleInSituParameters;
    }

    private void setPreSampleInSituParameters(Map<SampleParameter, Long> preSampleInSituParameters) {
        this.mPreSampleInSituParameters = preSampleInSituParameters;
    }

    public List<SampleParameter> getBudgetSampleParameters() {
        return mBudgetSampleParameters;
    }

    private void setBudgetSampleParameters(List<SampleParameter> budgetSampleParameters) {
        mBudgetSampleParameters = budgetSampleParameters;
    }

    /**
     * Returns the list filled from "preSampleContainers" through setScannedContainers.
     */
    public List<String> getPreSampleContainers() {
        return mScannedContainers;
    }

    private void setScannedContainers(List<String> scannedContainers) {
        mScannedContainers = scannedContainers;
    }

    public String getType() {
        return mType;
    }

    private void setType(String type) {
        mType = type;
    }


    public interface Predicate {
        /**
         * The wildcard lets the filter apply to streams of PreSample or any subtype, e.g.
         * type("WATER"::equals).
         */
        static java9.util.function.Predicate<? super PreSample> type(final java9.util.function.Predicate<String> stringPredicate) {
            return sample -> stringPredicate.test(sample.getType());
        }
    }
}
