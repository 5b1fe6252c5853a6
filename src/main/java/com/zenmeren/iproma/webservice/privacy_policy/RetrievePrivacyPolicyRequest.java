/*
 * Describes a GET request to the privacypolicy endpoint, whose reply is parsed as a
 * RetrievePrivacyPolicyResponse.
 */
package com.zenmeren.iproma.webservice.privacy_policy;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class RetrievePrivacyPolicyRequest extends BaseRequest {

    public RetrievePrivacyPolicyRequest() {
        super(RetrievePrivacyPolicyResponse.class,
                "RETRIEVE_PRIVACY_POLICY",
                "GET",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/privacypolicy");
    }

}
