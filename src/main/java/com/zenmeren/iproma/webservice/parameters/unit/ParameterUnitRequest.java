/*
 * Builds a paginated request for the units of one parameter. The reply is read as a
 * ParameterUnitResponse.
 */
package com.zenmeren.iproma.webservice.parameters.unit;

import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

/**
 * Retrieves the units associated with a parameter
 */
public class ParameterUnitRequest extends FilterRequest {

    /**
     * Puts the parameter id into the path and keeps the trailing slash. For example, id 12 gives
     * /parameters/12/units/.
     */
    public ParameterUnitRequest(WSFilter filter, int page, SampleParameter parameter){
        super(ParameterUnitResponse.class, "PARAMETER_UNIT",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() +
                "/parameters/" + parameter.getId() + "/units/", filter, page);
    }
}
