/*
 * Reads the server's answer to a sample QR check and takes the boolean "result" field of the JSON
 * object as whether the QR code already exists. A missing field yields false, so the getter
 * returns a boxed flag that is never null.
 */
package com.zenmeren.iproma.webservice.samples.validateQr;

import android.util.Log;

import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateSampleQrResponse extends BaseResponse {

    private boolean mQrCodeAlreadyExists;

    public ValidateSampleQrResponse(JSONObject json) {
        super(json);
    }

    @Override
    protected void parse(Object response) throws JSONException {
        JSONObject json = (JSONObject) response;
        Log.d("ValidateQR", " is: "+ json.optBoolean("result", false));
        mQrCodeAlreadyExists = json.optBoolean("result", false);
    }

    public Boolean getQrCodeAlreadyExists() {
        return mQrCodeAlreadyExists;
    }
}
