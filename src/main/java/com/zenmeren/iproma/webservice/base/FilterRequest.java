/*
 * Base for paged, filtered GET requests. Each request sends the current login and a page size, and
 * adds an offset, sort orders and filters when they are given.
 */
package com.zenmeren.iproma.webservice.base;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.filter.WSFilter;

import org.json.JSONException;

public abstract class FilterRequest<T extends BaseResponse> extends BaseRequest<T> {

    public FilterRequest(Class<T> cls, String id, String url, WSFilter filter, int page) {
        super(cls, id, BaseRequest.GET, url);

        this.addParam("login", LoginUtils.getCurrentUsername());
        this.addParam("limit", String.valueOf(JsonResources.MAX_ITEMS_PER_RESPONSE));

        // Page 0 sends no offset, and page n skips n full pages; for example, page 2 gives offset
        // 2 × MAX_ITEMS_PER_RESPONSE.
        if (page > 0) {
            this.addParam("offset", String.valueOf(page * JsonResources.MAX_ITEMS_PER_RESPONSE));
        }

        try {
            if (filter != null && !StringUtils.isEmpty(filter.getSortField())) {
                this.addParam("sort", filter.getSortOrderJson().toString());
            }

            // A second sort order is added under the same sort key, so the query string carries
            // two sort pairs.
            if (filter != null && filter.hasSecondOrder()) {
                this.addParam("sort", filter.getSecondSortOrderJson().toString());
            }

            if (filter != null && !filter.getFilters().isEmpty()) {
                this.addParam("filter", filter.getFiltersJson().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
