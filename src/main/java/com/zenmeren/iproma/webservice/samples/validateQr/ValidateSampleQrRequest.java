package com.zenmeren.iproma.webservice.samples.validateQr;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class ValidateSampleQrRequest extends BaseRequest<ValidateSampleQrResponse> {

    public ValidateSampleQrRequest(String qrText) {
        // qrText is appended raw to the path, so characters such as slashes or spaces are not
        // escaped here.
        super(ValidateSampleQrResponse.class, "VALIDATE_SAMPLE_QR", "GET",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/preregister-sample/qr/" + qrText);
    }
}
