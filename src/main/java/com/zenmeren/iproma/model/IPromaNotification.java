/*
 * Holds one sample notification from the server, built from JSON, and looks up that sample through
 * the web service when the notification is tapped. onNotificationClick stores the context and,
 * when a sample number is present, retrieveSampleData shows a progress dialog and sends a filtered
 * samples request. The service then calls onCallObtained on this same object. That method closes
 * the dialog and either opens the sample detail screen or shows a message with the search values.
 * The context and dialog fields carry state between the tap and the callback, so onCallObtained
 * depends on retrieveSampleData having run first.
 */
package com.zenmeren.iproma.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.base.IServiceResponse;
import com.zenmeren.iproma.webservice.base.JsonResources;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class IPromaNotification implements IServiceResponse {

    /**
     * Matched against the lowercased subject to choose the alert icon.
     */
    private static final String ALERTA = "alerta";
    /**
     * Day number and abbreviated month name in the app locale, used by getFormattedDate.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd' 'MMM",
            StaticResources.APP_LOCALE);
    // Sample notification
    private int mYear;
    private long mSentTypeId;
    private long mCustomerId;
    private long mCompanyId;
    private long mNotificationId;
    private String mSubject;
    private String mContent;
    private Date mEntryDate;
    private long mId;
    private String mSample;
    private long mLineNumber;
    private int mNotificationType;

    // Progress dialog to show download data
    private ProgressDialog mProgressDialog;
    private Context mContext;

    /**
     * Sets only the type and date; every server field keeps its Java default (0, or null for
     * strings).
     */
    public IPromaNotification(int notificationType, Date entryDate) {
        mNotificationType = notificationType;
        mEntryDate = entryDate;
    }

    /**
     * A null object leaves all fields at defaults. Missing ids, company and year become -1, the
     * line number becomes 0, and missing strings become "". A missing entryDate parses "" and
     * fails, so the date stays null.
     */
    public IPromaNotification(JSONObject notificationObject) {
        if (notificationObject != null) {
            setLineNumber(notificationObject.optLong("sampleLineNumber"));
            setSample(notificationObject.optString("sampleNumberFull"));
            setSubject(notificationObject.optString("subject", ""));
            setEntryDateString(notificationObject.optString("entryDate"));
            setCustomerId(notificationObject.optLong("clientId", -1));
            setId(notificationObject.optLong("id", -1));
            setContent(notificationObject.optString("content", ""));
            setNotificationId(notificationObject.optLong("notificationId", -1));
            setCompanyId(notificationObject.optLong("companyId", -1));
            setYear(notificationObject.optInt("year", -1));
        }
    }

    public int getNotificationImage() {
        // Lowercasing makes the check case-insensitive: a subject "ALERTA pH" becomes "alerta ph",
        // which contains the keyword and gets the alert icon; every other subject gets the
        // validated icon.
        if (getSubject().toLowerCase().contains(ALERTA)) {
            return R.drawable.ic_not_sample_alert;
        } else {
            return R.drawable.ic_not_sample_validated;
        }
    }

    /**
     * The context is kept for the async callback. A null or empty sample number means no request
     * is made and nothing happens.
     */
    public void onNotificationClick(Context context) {
        mContext = context;
        if (!StringUtils.isEmpty(mSample)) {
            retrieveSampleData();
        }
    }

    private void retrieveSampleData() {
        // The dialog is indeterminate and not cancelable (the last two arguments), so only
        // onCallObtained closes it.
        mProgressDialog = ProgressDialog.show(mContext, "", I18nUtils.getTranslatedResource(R.string.TR_DESCARGANDO_DATOS_DE_LA_MUESTRA), true, false);
        BaseService service = new BaseService();
        // "and" means a returned sample must match all three filters. Year and company are sent as
        // text, so the -1 defaults from missing JSON keys are sent as "-1".
        WSFilter filters = new WSFilter("and");
        filters.addFilter(new Filter("sampleNumberFull", mSample, "eq"));
        filters.addFilter(new Filter("year", String.valueOf(mYear), "eq"));
        filters.addFilter(new Filter("companyId", String.valueOf(mCompanyId), "eq"));
        SamplesRequest request = new SamplesRequest(filters, 0);
        // Runs asynchronously; the result comes back through this object's onCallObtained.
        service.getGetAsync(request, this);
    }

    @Override
    public void onCallObtained(String callTag, BaseResponse response) {
        // Dismissed before branching so that every outcome, success or not, removes the dialog.
        mProgressDialog.dismiss();
        // Only a SamplesResponse holding exactly one sample opens the detail screen. Zero or
        // several samples, or any other response type, land in the else branch.
        if (mContext != null && response instanceof SamplesResponse && ((SamplesResponse) response).hasOnlyOneSample()) {
            // Open Sample detail
            SampleDetailActivity.start(mContext, ((SamplesResponse) response).getSearchedSample());
        } else {
            // The message placeholders are filled with the sample number, year and company id that
            // were used as filters.
            DialogUtils.showDialog(mContext, String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_HA_DEVUELTO_MAS_DE_UNA_MUESTRA_PLACEHOLDER), mSample, mYear, mCompanyId));
        }
    }

    public String getTitle() {
        return mSubject;
    }

    public String getDescription() {
        return mContent;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Parses with the web service date-time format. On failure it only logs, so the previous entry
     * date, null during construction, is kept.
     */
    private void setEntryDateString(String date) {
        try {
            setEntryDate(JsonResources.getWSDateTimeFormat().parse(date));
        } catch (ParseException e) {
            LogUtils.d("IPromaNotification -> Error parsing add date " + date);
        }
    }

    public Date getEntryDate() {
        return mEntryDate;
    }

    public void setEntryDate(Date entryDate) {
        mEntryDate = entryDate;
    }

    public long getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(long notificationId) {
        mNotificationId = notificationId;
    }

    /**
     * Returns "" when there is no entry date, for example after a failed parse.
     */
    public String getFormattedDate() {
        if (getEntryDate() == null) {
            return "";
        }
        return mDateFormat.format(getEntryDate());
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public long getSentTypeId() {
        return mSentTypeId;
    }

    public void setSentTypeId(long sendTypeId) {
        mSentTypeId = sendTypeId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public String getSample() {
        return mSample;
    }

    public void setSample(String sample) {
        mSample = sample;
    }

    public long getLineNumber() {
        return mLineNumber;
    }

    public void setLineNumber(long lineNumber) {
        mLineNumber = lineNumber;
    }

    public int getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(int notificationType) {
        mNotificationType = notificationType;
    }
}
