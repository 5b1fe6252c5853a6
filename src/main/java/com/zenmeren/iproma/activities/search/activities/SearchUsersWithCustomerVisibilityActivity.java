/*
 * Runs the shared search screen over the users who can see one customer, and returns the chosen
 * user. The caller must pass the customer id and may pass the user currently assigned, which then
 * shows as selected. Each page is fetched with that id and a filter sorted by requester name,
 * descending. A search replaces the filter's terms with a single name match.
 */
package com.zenmeren.iproma.activities.search.activities;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.search.bases.SearchBaseActivity;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.users.GetUsersWithCustomerVisibilityRequest;

import java9.util.Optional;
import java9.util.function.Predicate;

public class SearchUsersWithCustomerVisibilityActivity extends SearchBaseActivity {

    public static final String ARG_CURRENTLY_ASSIGNED_USER = "ARG_CURRENTLY_ASSIGNED_LOGIN";
    public static final String ARG_CUSTOMER_ID = "ARG_CUSTOMER_ID";

    public static final String RES_USER = "RES_USER";

    private long mCustomerId;
    /**
     * Final and shared, so the term set by onSearchSubmit carries into every later page request.
     */
    private final WSFilter mWSFilter = new WSFilter("and", "requesterName", "desc");

    @Override
    protected String getToolbarHintText() {
        return I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_RESPONSABLE);
    }

    @Override
    protected void manageSubToolbarText(FrameLayout flSubToolbarContainer, TextView tvSubToolbarText) {
        // The sub-toolbar is always hidden on this screen.
        flSubToolbarContainer.setVisibility(View.GONE);
    }

    @Override
    protected void manageArguments(Intent intent) {
        // The preselected user is optional; when it is absent, nothing is marked.
        Optional.ofNullable(intent.<ISearchableItem>getParcelableExtra(ARG_CURRENTLY_ASSIGNED_USER)).ifPresent(getAdapter()::setSelectedValue);
        // -1 is the default when no customer id was passed, and then the screen finishes instead
        // of storing an id. The boxed value is compared with equals against -1L, so an id of 42 is
        // kept and -1 is dropped.
        Optional.of(intent.getLongExtra(ARG_CUSTOMER_ID, -1)).filter(Predicate.not(Predicate.isEqual(-1L)))
                .ifPresentOrElse(this::setCustomerId, this::finish);
    }

    private void setCustomerId(Long customerId) {
        this.mCustomerId = customerId;
    }

    @Override
    protected void retrieveItems(int page) {
        requestWebservice(new GetUsersWithCustomerVisibilityRequest(mCustomerId, mWSFilter, page), this);
    }

    @Override
    protected void onSearchSubmit(String searchKey) {
        // Replaces any earlier term, so each search matches requester names containing the latest
        // key only.
        mWSFilter.clearFilters();
        mWSFilter.addFilter(new Filter("requesterName", searchKey, "contains"));
    }

    @Override
    public void onItemSelected(ISearchableItem item) {
        // Returns the picked item under RES_USER with RESULT_OK and closes.
        setResult(RESULT_OK, new Intent().putExtra(RES_USER, item));
        finish();
    }
}
