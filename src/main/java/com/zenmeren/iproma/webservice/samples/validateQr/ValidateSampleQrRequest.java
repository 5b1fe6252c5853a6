package com.zenmeren.iproma.webservice.samples.validateQr;

import android.net.Uri;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class ValidateSampleQrRequest extends BaseRequest<ValidateSampleQrResponse> {

    public ValidateSampleQrRequest(String qrText) {
        // qrText is encoded as one path segment, so slashes, spaces or "?" stay part of the code.
        super(ValidateSampleQrResponse.class, "VALIDATE_SAMPLE_QR", "GET",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/preregister-sample/qr/" + Uri.encode(qrText));
    }
}
