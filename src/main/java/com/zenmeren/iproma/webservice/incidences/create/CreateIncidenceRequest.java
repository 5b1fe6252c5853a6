/*
 * Builds a PUT request to the incidents endpoint that creates an incidence. The constructor fills
 * the JSON body from the sample incidence and the current username, then adds the company id.
 */
package com.zenmeren.iproma.webservice.incidences.create;

import com.zenmeren.iproma.model.SampleIncidence;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class CreateIncidenceRequest extends BaseRequest {

    public CreateIncidenceRequest(SampleIncidence sampleIncidence, long companyId) {
        super(CreateIncidenceResponse.class,
                "INCIDENCES_CREATE",
                "PUT",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/incidents");
        createJsonParams(sampleIncidence);
        addJSONContent("companyId", companyId);
    }

    /**
     * The description goes under the key "content", next to the current user's login, the title,
     * the full sample number and the year.
     */
    private void createJsonParams(SampleIncidence sampleIncidence) {
        addJSONContent("login", LoginUtils.getCurrentUsername());
        addJSONContent("content", sampleIncidence.getDescription());
        addJSONContent("title", sampleIncidence.getTitle());
        addJSONContent("sampleNumberFull", sampleIncidence.getSampleNumberFull());
        addJSONContent("year", sampleIncidence.getYear());
    }
}
