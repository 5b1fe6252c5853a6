/*
 * Builds the request that preregisters a sample or saves a draft, and can turn itself into local
 * JSON and back. The no-argument constructor sets up a POST to "/preregister-sample". setDraftId
 * switches the request to a PUT on that path with the id appended. Callers fill the fields through
 * the setters or the JSON constructor, then call createNewSampleJsonData, which reads the fields
 * as they are at that moment and writes the wire body through addJSONContent. toJson and the JSON
 * constructor use their own key layout, with whole nested objects, while the wire body flattens
 * those objects into ids.
 */
package com.zenmeren.iproma.webservice.samples.addNew;

import android.os.Parcelable;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.base.JsonResources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BaseRequest} implementation for the "/preregister-sample" method.
 */

public class InsertSampleRequest extends BaseRequest<InsertSampleResponse> {

    /**
     * Sent as "type" whenever setRequestType was never called; setRequestType is meant to take one
     * of these two constants.
     */
    public static final String REQUEST_TYPE_SAMPLE = "P";
    public static final String REQUEST_TYPE_DRAFT  = "B";

    /**
     * SOURCE retention means this marker exists only in source, on setRequestType's parameter;
     * nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {}

    // Request values
    private Calendar mDate;
    private boolean mUrgent;
    /**
     * Held as Parcelable, but every reader casts each non-null element to SampleParameter, so only
     * SampleParameter instances may be stored here.
     */
    private Parcelable[] mParameters;
    private List<String> mScannedContainers;
    private SampleType mSampleType;
    private SampleOrigin mSampleOrigin;
    private BudgetSection mBudgetSection;
    private Budget mBudget;
    private String mUrgentReason, mRequestType;
    private List<SampleParameter> mBudgetParameters;
    /**
     * Values are Long or Double when filled by the JSON constructor; a key equal to an existing
     * one replaces that entry under HashMap rules.
     */
    private HashMap<SampleParameter, Object> mInSituParameters;
    /**
     * Boxed so that null means "not set"; createNewSampleJsonData skips null values, and toJson
     * skips them through putOpt.
     */
    private Long mDraftEndDate, mDraftId;
    private String mDraftAssignedToLogin;
    private Customer mCustomer;

    public InsertSampleRequest() {
        super(InsertSampleResponse.class, "INSERT_SAMPLE",
                "POST", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/preregister-sample");
    }

    /**
     * Reads the key layout that toJson writes; this() must run first so that setDraftId can
     * override the default method and URL.
     */
    public InsertSampleRequest(JSONObject requestJson) {
        this();

        // optLong returns 0 for a missing key, so without this check a request with no id would
        // become a PUT for id 0.
        if(requestJson.has("id")){
            setDraftId(requestJson.optLong("id"));
        }

        // optString returns "" for a missing key, so an absent login becomes an empty string, not
        // null.
        setDraftAssignedToLogin(requestJson.optString("draftAssignedToLogin"));

        // A missing "date" gives 0 millis, so mDate is never null after this constructor.
        setDate(requestJson.optLong("date"));

        setUrgent(requestJson.optBoolean("urgent"));
        // The fallback is mUrgentReason, which is still null here, so a missing reason stays null.
        setUrgentReason(requestJson.optString("urgencyReason", mUrgentReason));

        // Checked for the same reason as "id": it keeps the field null instead of 0.
        if(requestJson.has("draftEndDate")){
            setDraftEndDate(requestJson.optLong("draftEndDate"));
        }

        JSONArray preSampleParameters = requestJson.optJSONArray("preSampleParameters");
        if(preSampleParameters!=null){
            mParameters = new Parcelable[preSampleParameters.length()];
            for(int i=0; i<preSampleParameters.length() ; i++){
                mParameters[i] = new SampleParameter(preSampleParameters.optJSONObject(i));
            }
        }

        JSONArray budgetSampleParameters = requestJson.optJSONArray("budgetSampleParameters");
        if(budgetSampleParameters!=null){
            mBudgetParameters = new LinkedList<>();
            for(int i=0; i< budgetSampleParameters.length() ; i++){
                mBudgetParameters.add(new SampleParameter(budgetSampleParameters.optJSONObject(i)));
            }
        }

        JSONArray preSampleContainers = requestJson.optJSONArray("preSampleContainers");
        if(preSampleContainers!=null){
            mScannedContainers = new ArrayList<>();
            for(int i=0 ; i<preSampleContainers.length() ; i++){
                mScannedContainers.add(preSampleContainers.optString(i));
            }
        }

        JSONArray preSampleInSituParameters = requestJson.optJSONArray("preSampleInSituParameters");
        if(preSampleInSituParameters!=null){
            mInSituParameters = new HashMap<>();
            for(int i=0 ; i<preSampleInSituParameters.length() ; i++){
                JSONObject parameter = preSampleInSituParameters.optJSONObject(i);
                if(parameter != null){
                    try {
                        SampleParameter sampleParameter = new SampleParameter(parameter);
                        // Results with unit "µS/cm" are stored as long and all others as double.
                        // getLong and getDouble throw when "result" is missing or not numeric. A
                        // null unit also throws here, and any exception silently drops that one
                        // parameter.
                        if(sampleParameter.getUnit().equals("µS/cm")){
                            mInSituParameters.put(sampleParameter, parameter.getLong("result"));
                        }else{
                            mInSituParameters.put(sampleParameter, parameter.getDouble("result"));
                        }
                    }catch (Exception ignored){}
                }
            }
        }

        // These four fields are always non-null after this constructor, because each gets a new
        // object even when its key is absent and optJSONObject returns null.
        setBudget(new Budget(requestJson.optJSONObject("budget")));
        setBudgetSection(new BudgetSection(requestJson.optJSONObject("budgetSection")));
        setSampleOrigin(new SampleOrigin(requestJson.optJSONObject("sampleOrigin")));
        setSampleType(new SampleType(requestJson.optJSONObject("sampleType")));

    }

    /**
     * Fills the request body with the sample data.
     */

    public void createNewSampleJsonData(){
        // The hour is not padded and the minute is padded to two digits, e.g. 9:05 gives "9:05"
        // and 14:30 gives "14:30".
        if(mDate!=null){
            String hora = String.valueOf(mDate.get(Calendar.HOUR_OF_DAY));
            String minuts = String.valueOf(mDate.get(Calendar.MINUTE));
            if(minuts.length() == 1) minuts = "0" + minuts;

            addJSONContent("timeInHours", hora + ":" + minuts);
        }
        addJSONContent("urgent", mUrgent);
        // The reason is sent only for urgent samples, even if one was set while mUrgent is false.
        if(mUrgent && mUrgentReason!=null) addJSONContent("urgencyReason", mUrgentReason);

        // Only the section id is sent, not the whole section.
        if(mBudgetSection !=null) addJSONContent("budgetSectionId", mBudgetSection.getSectionId());

        //de parametros
        try{

            JSONArray parameters = new JSONArray();
            if (mParameters != null) {
                for (Parcelable mParameter : mParameters) {
                    if(mParameter == null) continue;

                    SampleParameter parameter = (SampleParameter) mParameter;
                    JSONObject jsonObject = new JSONObject();

                    // The budget link is sent only when the section id is non-empty and the line
                    // number is neither -1 nor 0; otherwise the entry carries just parameterId.
                    if(!StringUtils.isEmpty(parameter.getSectionId()) && parameter.getBudgetLineNumber()!=-1 && parameter.getBudgetLineNumber()!=0){
                        jsonObject.putOpt("sectionId", parameter.getSectionId());
                        jsonObject.putOpt("budgetLineNumber", parameter.getBudgetLineNumber());
                    }

                    jsonObject.putOpt("parameterId", parameter.getParameterId());
                    parameters.put(jsonObject);
                }
            }

            // Budget parameters go into the same array, after the pre-sample ones, and carry only
            // their parameterId.
            if(mBudgetParameters!=null && !mBudgetParameters.isEmpty()){
                for(SampleParameter parameter : mBudgetParameters){
                    if(parameter == null) continue;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("parameterId", parameter.getParameterId());
                    parameters.put(jsonObject);
                }
            }

            // Always written, as an empty array when both parameter sources are null or empty.
            addJSONContent("preSampleParameters", parameters);
            if(mScannedContainers!=null){
                JSONArray containers = new JSONArray();
                for(String container : mScannedContainers){
                    // Each non-empty code becomes {"qr": code}; codes that StringUtils.isEmpty
                    // reports as empty are dropped.
                    if(!StringUtils.isEmpty(container)){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("qr", container);
                        containers.put(jsonObject);
                    }
                }

                addJSONContent("preSampleContainers", containers);
            }
            if(mInSituParameters !=null){
                JSONArray inSituParameters = new JSONArray();
                // HashMap iteration order is unspecified, so the order of in-situ entries in the
                // array can vary.
                for(Map.Entry<SampleParameter, Object> entry : mInSituParameters.entrySet()){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("parameterId", entry.getKey().getParameterId());
                    jsonObject.put("result", entry.getValue());
                    jsonObject.put("unit", entry.getKey().getUnit());
                    inSituParameters.put(jsonObject);
                }
                addJSONContent("preSampleInSituParameters", inSituParameters);
            }
        }catch (JSONException e){
            // A JSONException here skips the remaining array keys of this block, but the keys
            // written after the block are still added.
            LogUtils.d("InsertSampleRequest -> error parsing new sample data parameters " + e.getLocalizedMessage());
        }

        //de fecha
        if(mDate != null) addJSONContent("date", JsonResources.getWSDateTimeFormat().format(mDate.getTime()));

        //de Budget
        if(mBudget!=null){
            addJSONContent("customerId", mBudget.getCustomerId());
            addJSONContent("budgetYear", mBudget.getYear());
            addJSONContent("budgetVersion", mBudget.getVersion());
            addJSONContent("budgetCompanyId", mBudget.getCompanyId());
            addJSONContent("budgetOfferId", mBudget.getOfferId());
        } else if(mCustomer!=null) addJSONContent("customerId", mCustomer.getCustomerId());

        //de SampleOrigin
        if(mSampleOrigin!=null){
            addJSONContent("samplingPointId", mSampleOrigin.getSamplingPointCode());
            addJSONContent("samplingPointDescription", mSampleOrigin.getSamplePointName());
        }

        //de SampleType
        if(mSampleType!=null) addJSONContent("sampleTypeId", mSampleType.getId());

        if(mDraftId!=null){
            // The id is sent in the body as well as in the PUT URL that setDraftId set.
            addJSONContent("id", mDraftId);
        }

        addJSONContent("type", Optional.ofNullable(mRequestType).orElse(REQUEST_TYPE_SAMPLE));

        // Unlike the other optional values, this one is written without a null check.
        addJSONContent("draftAssignedToLogin", mDraftAssignedToLogin);

        if(mDraftEndDate!=null){
            // Passes the millis value straight to format, while "date" passes a Date.
            addJSONContent("draftEndDate", JsonResources.getWSDateTimeFormat().format(mDraftEndDate));
        }
    }

    //region SETTERS

    /**
     * @param date Sample's date.
     */
    public void setDate(Calendar date) {
        mDate = date;
    }

    /**
     * @param dateMillis Long value of millis.
     */
    public void setDate(long dateMillis){
        // Creates a new Calendar in the default time zone and locale; any Calendar set earlier is
        // not changed.
        mDate = Calendar.getInstance();
        mDate.setTimeInMillis(dateMillis);
    }

    /**
     * @param urgent Sample's urgency.
     */
    public void setUrgent(boolean urgent) {
        mUrgent = urgent;
    }

    /**
     * @param parameters Sample parameters.
     */
    public void setParameters(Parcelable[] parameters) {
        mParameters = parameters;
    }

    /**
     * Copies into a new array, so later changes to the list don't reach the request; a null list
     * throws NullPointerException.
     */
    public void setParameters(List<SampleParameter> parameters){
        setParameters(parameters.toArray(new Parcelable[0]));
    }

    /**
     * Set the scanned containers.
     */
    public void setScannedContainers(List<String> containers) {
        // Keeps the caller's list itself, so later changes to it show up in the request body.
        mScannedContainers = containers;
    }

    /**
     * @param budget Sample Budget.
     */
    public void setBudget(Budget budget) {
        mBudget = budget;
    }

    /**
     * @param budgetSection BudgetSection.
     */
    public void setBudgetSection(BudgetSection budgetSection) {
        mBudgetSection = budgetSection;
    }

    /**
     * @param sampleOrigin Sample Origin.
     */
    public void setSampleOrigin(SampleOrigin sampleOrigin) {
        mSampleOrigin = sampleOrigin;
    }

    /**
     * @param sampleType Sample type.
     */
    public void setSampleType(SampleType sampleType) {
        mSampleType = sampleType;
    }

    /**
     * @param mDraftAssignedToLogin The login for sample's draft 'assigned to' status.
     */
    public void setDraftAssignedToLogin(String mDraftAssignedToLogin) {
        this.mDraftAssignedToLogin = mDraftAssignedToLogin;
    }

    public String getDraftAssignedToLogin() {
        return mDraftAssignedToLogin;
    }

    /**
     * A LinkedList argument resolves to this overload and is stored directly, without a copy.
     */
    public void setBudgetParameters(LinkedList<SampleParameter> parameters) {
        mBudgetParameters = parameters;
    }

    public void setBudgetParameters(List<SampleParameter> parameters){
        // Copies the list, so later changes to the caller's list don't affect the request; a null
        // list throws NullPointerException.
        setBudgetParameters(new LinkedList<>(parameters));
    }

    public void setUrgentReason(String urgentReason) {
        mUrgentReason = urgentReason;
    }

    public void setRequestType(@RequestType String requestType){
        this.mRequestType = requestType;
    }

    //endregion SETTERS

    //region GETTERS

    public Calendar getDate() {
        return this.mDate;
    }

    public boolean isUrgent() {
        return this.mUrgent;
    }

    public Parcelable[] getParameters() {
        return this.mParameters;
    }

    public boolean hasBudgetParameters(){
        return mBudgetParameters != null && !mBudgetParameters.isEmpty();
    }

    public SampleParameter[] getBudgetParameters() {
        // Returns null rather than an empty array; hasBudgetParameters checks the same condition.
        if(mBudgetParameters==null || mBudgetParameters.isEmpty()) return null;
        SampleParameter[] params = new SampleParameter[mBudgetParameters.size()];
        for(int i=0 ; i< mBudgetParameters.size() ; i++){
            params[i] = mBudgetParameters.get(i);
        }
        return params;
    }

    public Map<SampleParameter, Object> getInSituParameters() {
        return mInSituParameters;
    }

    public List<String> getScannedContainers() {
        return mScannedContainers;
    }

    public Budget getBudget() {
        return this.mBudget;
    }

    public BudgetSection getBudgetSection() {
        return this.mBudgetSection;
    }

    public SampleOrigin getSampleOrigin() {
        return this.mSampleOrigin;
    }

    public SampleType getSampleType() {
        return this.mSampleType;
    }

    public String getUrgentReason() {
        return this.mUrgentReason;
    }

    /**
     * @param mDraftEndDate Sample's draft end date.
     */
    public void setDraftEndDate(Long mDraftEndDate) {
        this.mDraftEndDate = mDraftEndDate;
    }

    public Long getDraftEndDate() {
        return mDraftEndDate;
    }

    /**
     * A null id is ignored and leaves the request a POST. Otherwise the request becomes a PUT,
     * e.g. id 42 gives the base URL followed by "/preregister-sample/42".
     */
    public void setDraftId(Long draftId) {
        if(draftId !=null){
            mDraftId = draftId;
            setMethod("PUT");
            setUrl(AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/preregister-sample/"+draftId);
        }
    }

    public Long getDraftId() {
        return mDraftId;
    }

    /**
     * Writes the layout the JSON constructor reads. mDate is read first, so if it is null the
     * exception is caught below and an empty object is returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.putOpt("date", mDate.getTimeInMillis());
            json.putOpt("urgent", mUrgent);
            // putOpt skips null values, so an unset reason, login or end date is left out and
            // later reads back as null.
            json.putOpt("urgencyReason", mUrgentReason);
            json.putOpt("draftAssignedToLogin", mDraftAssignedToLogin);
            json.putOpt("draftEndDate", mDraftEndDate);
            if(mParameters!=null && mParameters.length>0){
                JSONArray preSampleParameters = new JSONArray();
                for(int i=0 ; i<mParameters.length ; i++){
                    if(mParameters[i]==null) continue;
                    preSampleParameters.put(((SampleParameter)mParameters[i]).toJson());
                }
                json.putOpt("preSampleParameters", preSampleParameters);
            }

            if(mBudgetParameters!=null && !mBudgetParameters.isEmpty()){
                JSONArray budgetSampleParameters = new JSONArray();
                for(SampleParameter parameter : mBudgetParameters){
                    budgetSampleParameters.put(parameter.toJson());
                }
                json.putOpt("budgetSampleParameters", budgetSampleParameters);
            }

            if(mInSituParameters!=null){
                JSONArray preSampleInSituParameters = new JSONArray();
                for(Map.Entry<SampleParameter, Object> entry : mInSituParameters.entrySet()){
                    JSONObject obj = new JSONObject();
                    obj.put("parameterId", entry.getKey().getParameterId());
                    obj.put("result", entry.getValue());
                    obj.put("unit", entry.getKey().getUnit());
                    preSampleInSituParameters.put(obj);
                }
                json.putOpt("preSampleInSituParameters", preSampleInSituParameters);
            }

            if(mScannedContainers!=null && !mScannedContainers.isEmpty()){
                JSONArray containers = new JSONArray();
                // Containers are stored as plain strings here, empty ones included, while the wire
                // body wraps each one as {"qr": ...}.
                for(String container : mScannedContainers) containers.put(container);
                json.putOpt("preSampleContainers", containers);
            }

            if(mBudget!=null){
                json.putOpt("budget", mBudget.toJson());
            }

            if(mBudgetSection!=null){
                json.putOpt("budgetSection", mBudgetSection.toJson());
            }

            if(mSampleOrigin != null){
                JSONObject sampleOrigin = mSampleOrigin.toJson();
                // When the origin has no customer, the customer is written into the origin.
                // mCustomer gives the id and name; without it, the budget gives the id when its
                // parent client id is 0 or more; otherwise the id is -1. The name is added only
                // when it is non-empty.
                if(mSampleOrigin.getCustomer()==null) {
                    long customerId = -1;
                    String customerName = "";
                    if(mCustomer!=null){
                        customerId = mCustomer.getCustomerId();
                        customerName = mCustomer.getCustomerName();
                    } else if(mBudget!=null && mBudget.getParentClientId()>=0){
                        customerId = mBudget.getCustomerId();
                    }
                    sampleOrigin.putOpt("customerId", customerId);
                    if(!customerName.isEmpty()){
                        sampleOrigin.putOpt("customerName", customerName);
                    }
                }

                json.putOpt("sampleOrigin", sampleOrigin);
            }
            if(mSampleType!=null){
                json.putOpt("sampleType", mSampleType.toJson());
            }
            if(mDraftId!=null){
                json.putOpt("id", mDraftId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
    }

    public Customer getCustomer() {
        // The origin's customer wins. mCustomer is returned only when there is no origin or the
        // origin has no customer.
        return Optional.ofNullable(mSampleOrigin).map(SampleOrigin::getCustomer).orElse(mCustomer);
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if(obj instanceof InsertSampleRequest){
            InsertSampleRequest object = (InsertSampleRequest) obj;
            boolean mParamsEquals = true;
            // Starts true when both lists are null or both are present; the loop below can only
            // turn it false.
            boolean mBudgetParamsEquals = (object.mBudgetParameters == null && mBudgetParameters == null) ||
                    (object.mBudgetParameters!=null && mBudgetParameters!=null);
            if(object.mParameters!=null){
                for(int k=0 ; k < object.mParameters.length ; k++){
                    boolean igual = false;
                    // A null array on this side counts as empty, so any parameter on the other
                    // side makes mParamsEquals false.
                    for(Parcelable p : mParameters != null ? mParameters : new Parcelable[0]){
                        if(object.mParameters[k].equals(p)){
                            igual = true;
                            break;
                        }
                    }
                    if(!igual) {
                        mParamsEquals = false;
                        break;
                    }
                }
            }
            if(object.mBudgetParameters != null && mBudgetParameters!=null){
                for(SampleParameter param : object.mBudgetParameters){
                    boolean igual = false;
                    for(SampleParameter param2 : mBudgetParameters){
                        if(param.equals(param2)){
                            igual = true;
                            break;
                        }
                    }
                    if(!igual){
                        mBudgetParamsEquals = false;
                        break;
                    }

                }
            }
            if(mParamsEquals && mBudgetParamsEquals && object.mUrgent == mUrgent && object.mBudget.equals(mBudget) && object.mBudgetSection.equals(mBudgetSection) &&
                    object.mSampleOrigin.equals(mSampleOrigin) && object.mSampleType.equals(mSampleType)){
                res = true;
            }
        }

        return res;
    }

    /**
     * Stores the caller's map itself, without a copy.
     */
    public void setInSituParameters(HashMap<SampleParameter, Object> hashMap) {
        mInSituParameters = hashMap;
    }
}
