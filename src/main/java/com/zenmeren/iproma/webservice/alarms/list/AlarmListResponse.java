/*
 * Holds one page of SampleAlarm items for the alarm list. The list comes either from the server's
 * JSON array through parse or, with the no-argument constructor, from fixed in-memory entries.
 * Callers read it through getRetrievedList, check hasAlarms, and can put a newly created alarm at
 * the front with addAlarmAsFirst.
 */
package com.zenmeren.iproma.webservice.alarms.list;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.SampleAlarm;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmListResponse extends BaseResponse {

    private List<SampleAlarm> mRetrievedList;

    /**
     * Skips parsing by passing true and null to BaseResponse, then builds nine alarms locally, the
     * first with a translated title and no parameter.
     */
    public AlarmListResponse() {
        super(true, null);

        //Dummies pruebas
        mRetrievedList = new ArrayList<>();
        mRetrievedList.add(new SampleAlarm(I18nUtils.getTranslatedResource(R.string.TR_ALERTAS_LEGISLATIVAS), null , 0));
        SampleAlarm sampleAlarm = new SampleAlarm("0987622", new SampleParameter("Cloro", "mg/L", 0.06f, new double[]{0.05f, 0.1f}), 1);
        sampleAlarm.setAddedDate(Calendar.getInstance().getTime());
        mRetrievedList.add(sampleAlarm);
        mRetrievedList.add(new SampleAlarm("0987613", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 2));
        mRetrievedList.add(new SampleAlarm("0987614", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 1));
        mRetrievedList.add(new SampleAlarm("0987615", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 2));
        mRetrievedList.add(new SampleAlarm("0987616", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 1));
        mRetrievedList.add(new SampleAlarm("0987617", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 2));
        mRetrievedList.add(new SampleAlarm("0987618", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 1));
        mRetrievedList.add(new SampleAlarm("0987619", new SampleParameter("Amonio", "mg/L", 0.07f, new double[]{0.05f, 0.06f}), 2));

        // The total is reported as 50 even though only nine entries are held.
        setTotal(50);
    }

    public AlarmListResponse(JSONObject responseJson) {
        super(responseJson);
    }


    @Override
    protected void parse(Object responseJson) throws JSONException {
        // Each parse starts a new list, dropping earlier contents. The payload must be a
        // JSONArray, and each element becomes one SampleAlarm. optJSONObject gives null for an
        // element that is not an object, and that null goes to the SampleAlarm constructor.
        mRetrievedList = new ArrayList<>();

        JSONArray array = (JSONArray) responseJson;
        for(int i = 0; i < array.length(); i++)
            mRetrievedList.add(new SampleAlarm(array.optJSONObject(i)));
    }

    public List<SampleAlarm> getRetrievedList() {
        // Creates an empty list when none was set, so callers always get a list.
        if (mRetrievedList == null)
            mRetrievedList = new ArrayList<>();
        return mRetrievedList;
    }

    public boolean hasAlarms() {
        return mRetrievedList != null && !mRetrievedList.isEmpty();
    }

    public void addAlarmAsFirst(SampleAlarm sampleAlarmCreated) {
        // Index 0 shifts every existing alarm down by one. Unlike getRetrievedList, this does not
        // create the list, so a list must already be set.
        mRetrievedList.add(0, sampleAlarmCreated);
    }
}
