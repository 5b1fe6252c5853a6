/*
 * Base for every parsed webservice reply. The JSON constructor reads the common success, total and
 * message fields, and it hands the data value to the subclass's parse only when the reply reports
 * success. A JSONException from parse turns the response into a failure that carries the
 * exception's message. The second constructor builds a result directly, without JSON, for errors
 * produced locally.
 */
package com.zenmeren.iproma.webservice.base;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    private String errorMessage;
    private int total = 0;
    private boolean success;
    private boolean authError;

    public BaseResponse(JSONObject responseJSON) {
        /*
         *  For responses with errors
         */
        if (responseJSON.has("message")) {
            // A message that StringUtils.isJSONEmpty counts as empty leaves errorMessage null, so
            // getErrorMessage falls back to the generic translated text.
            if (!StringUtils.isJSONEmpty(responseJSON.optString("message", ""))) {
                this.errorMessage = responseJSON.optString("message");
            }
        }

        // A missing success key reads as false and a missing total as 0, so a reply without them
        // is treated as failed.
        success = responseJSON.optBoolean("success");
        total = responseJSON.optInt("total");

        if (success && responseJSON.has("data")) {
            try {
                parse(responseJSON.get("data"));
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
                success = false;
                this.errorMessage = e.getMessage();
            }
        }
    }

    public BaseResponse(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        // Never returns an empty message: a null or empty errorMessage falls back to the generic
        // translated error.
        if (!StringUtils.isEmpty(errorMessage)) {
            return errorMessage;
        } else {
            return I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION);
        }
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isAuthError() {
        return authError;
    }

    public void setAuthError(boolean authError) {
        this.authError = authError;
    }

    /**
     * Called from the constructor, before subclass field initializers run, with whatever value the
     * data key holds.
     */
    protected abstract void parse(Object object) throws JSONException;
}
