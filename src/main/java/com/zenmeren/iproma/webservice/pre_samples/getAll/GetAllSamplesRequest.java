/*
 * Builds a request to the preregister-sample endpoint that hands the given filter and page 0 to
 * FilterRequest. The static helper combines two equality conditions with "and" (type equal to
 * TYPE_DRAFTS, and draftAssignedToLogin equal to the current user's login). It then runs the
 * request asynchronously and maps the parsed response to its sample list.
 */
package com.zenmeren.iproma.webservice.pre_samples.getAll;

import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class GetAllSamplesRequest extends FilterRequest<GetAllSamplesResponse> {

    private static final String TYPE_DRAFTS = "B";

    public GetAllSamplesRequest(WSFilter wsFilter) {
        super(GetAllSamplesResponse.class,
                "RETRIEVE_PRE_SAMPLES",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/preregister-sample",
                wsFilter,
                0);
    }

    public static CompletableFuture<List<Sample>> onlyDraftsAssignedToCurrentUser() {
        return new GetAllSamplesRequest(createOnlyDraftsAssignedToCurrentUserFilter())
                .executeAsFuture()
                .thenApply(GetAllSamplesResponse::getData);
    }

    private static WSFilter createOnlyDraftsAssignedToCurrentUserFilter() {
        final WSFilter wsFilter = new WSFilter("and");
        wsFilter.addFilter(new Filter("type", TYPE_DRAFTS, "eq"));
        // The login is read when the filter is built, so a current user must be set at that
        // moment.
        wsFilter.addFilter(new Filter("draftAssignedToLogin",
                LoginUtils.getInstance().getCurrentUser().getLogin(),
                "eq"));
        return wsFilter;
    }
}
