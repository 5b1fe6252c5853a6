/*
 * Robolectric phone tests of sample drafts. They cover saving the new-sample form as a draft
 * assigned to a person, listing drafts sent for this user, continuing and sending one, and the
 * errors for drafts that cannot be resolved or lack a customer. A colleague's draft is a preSample
 * of type "B" with draftAssignedToLogin, sent through colleagueSends before this user logs in.
 * Sending a draft makes it come back through held as type "P". The private helpers locate views by
 * a depth-first walk from the top activity's decor view.
 */
package com.zenmeren.iproma.newsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.pre_sample_drafts.PreSampleDraftsActivity;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.activities.search.activities.SearchUsersWithCustomerVisibilityActivity;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test runs on a 360 by 900 dp screen, so the phone layouts are used.
 */
@Config(qualifiers = "w360dp-h900dp")
public class SampleDraftsTest extends NewSamplePhoneTest {

    @Test
    public void aSampleIsSavedAsADraftForAPersonOfTheCustomer() throws Exception {
        logInWithCamera();
        openNewSampleForm("QR-0100");
        // The point field opens a search list, and tapping a row fills the field.
        click(R.id.et_new_sample_denominacion);
        tapRow(R.id.rv_search_base_list, "Depósito de cabecera");

        // Saving as a draft first asks, in a search list, for the person the draft is assigned to.
        click(R.id.tv_new_sample_save_as_draft);
        assertTrue(top() instanceof SearchUsersWithCustomerVisibilityActivity);
        tapRow(R.id.rv_search_base_list, "Usuario Demo");
        // Picking a person opens a confirmation dialog. button_select_responsible goes back to the
        // list, so the dialog then names the newer choice.
        assertEquals("Confirm the person the draft is assigned to Person in charge Usuario Demo Cancel OK ", dialogText());
        clickInDialog(R.id.button_select_responsible);
        tapRow(R.id.rv_search_base_list, "Laura Gil");
        assertEquals("Confirm the person the draft is assigned to Person in charge Laura Gil Cancel OK ", dialogText());
        clickInDialog(R.id.button_accept);

        assertTrue(top() instanceof MainActivity);
        assertEquals("Draft saved", ShadowToast.getTextOfLatestToast());
        JSONObject draft = held(PLAIN_USER, "QR-0100");
        // The draft goes out as type "B", assigned to the login of the second person chosen, with
        // the chosen point.
        assertEquals(List.of("B", PLAIN_USER, "Depósito de cabecera"),
                List.of(draft.getString("type"), draft.getString("draftAssignedToLogin"), draft.getString("samplingPointDescription")));
    }

    @Test
    public void aDraftIsListedAndSendingItCompletesIt() throws Exception {
        // The draft is sent before login, so the main screen shows the continue-draft row.
        colleagueSends(preSample("B", "QR-0500").put("draftAssignedToLogin", USER));
        logInWithCamera();

        // the row shows its white text on the primary colour, under the touch ripple
        View row = view(R.id.ll_button_continue_draft);
        assertTrue(row.isShown());
        // The background is a layer list: a plain colour layer at index 0 and a ripple layer at
        // index 1.
        LayerDrawable background = (LayerDrawable) row.getBackground();
        assertEquals(row.getContext().getColor(R.color.primary), ((ColorDrawable) background.getDrawable(0)).getColor());
        assertTrue(background.getDrawable(1) instanceof RippleDrawable);
        click(R.id.ll_button_continue_draft);
        assertTrue(top() instanceof PreSampleDraftsActivity);
        // The first four texts are the screen title, the row's number and status, its code and its
        // point.
        assertEquals(List.of("Pending pre-registrations", "0001001 - In progress", "QR-0500", "Depósito de cabecera"), texts().subList(0, 4));
        colleagueSends(preSample("B", "QR-0501").put("draftAssignedToLogin", USER));
        // A draft sent while the list is open appears only after pulling to refresh the first
        // SwipeRefreshLayout in the window.
        pullToRefresh(findFirst(top().getWindow().getDecorView(), SwipeRefreshLayout.class));
        assertEquals(2, draftList().getChildCount());

        tapRow(draftList(), "QR-0500");
        assertTrue(top() instanceof CreateNewSampleActivity);
        assertTrue(texts().containsAll(List.of("Aguas de Villanueva S.A.  [77]", "Depósito de cabecera", "Scanned containers: 1")));
        // Sending a draft returns to the drafts list rather than the main screen.
        click(R.id.tv_new_sample_accept);

        assertTrue(top() instanceof PreSampleDraftsActivity);
        assertEquals("Sample added", ShadowToast.getTextOfLatestToast());
        // The sent draft has left the list, and only the later one remains.
        assertEquals(1, draftList().getChildCount());
        assertTrue(rowText(draftList().getChildAt(0)).contains("QR-0501"));
        JSONObject sent = held(PLAIN_USER, "QR-0500");
        // The draft is completed by sending it as type "P" with a draftEndDate.
        assertEquals("P", sent.getString("type"));
        assertTrue(sent.has("draftEndDate"));
        // The toolbar's up button leads back to the main screen.
        clickToolbarBack();
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void aDraftThatCannotBeResolvedShowsAnError() throws Exception {
        // Offer "9999" points the draft at a budget that is not resolved, so opening it shows an
        // error dialog and stays on the drafts list.
        openColleaguesDraft(preSample("B", "QR-0600").put("draftAssignedToLogin", USER).put("budgetOfferId", "9999"), "QR-0600");

        assertTrue(top() instanceof PreSampleDraftsActivity);
        assertEquals("Error getting the information OK ", dialogText());
    }

    @Test
    public void aDraftNeedsACustomer() throws Exception {
        openColleaguesDraft(draftWithoutCustomer("QR-0700"), "QR-0700");

        // With no customer, saving as a draft is refused with a dialog.
        click(R.id.tv_new_sample_save_as_draft);
        assertEquals("The customer is required OK ", dialogText());
        acceptDialog();
        // Picking a customer makes the draft saveable.
        click(R.id.tv_new_sample_client);
        tapRow(R.id.rv_search_base_list, "Aguas de Villanueva S.A.");
        click(R.id.tv_new_sample_save_as_draft);
        assertTrue(top() instanceof SearchUsersWithCustomerVisibilityActivity);

        // the draft keeps the customer chosen for it
        tapRow(R.id.rv_search_base_list, "Usuario Demo");
        // Accepting the confirmation straight away assigns the draft to the first person picked.
        clickInDialog(R.id.button_accept);
        assertTrue(top() instanceof PreSampleDraftsActivity);
        tapRow(draftList(), "QR-0700");
        // Reopening the saved draft shows the customer picked for it, not the empty one it arrived
        // with.
        assertTrue(texts().toString(), texts().contains("Aguas de Villanueva S.A.  [77]"));
    }

    @Test
    public void aDraftWithoutParametersOpens() throws Exception {
        JSONObject withoutParameters = preSample("B", "QR-0900").put("draftAssignedToLogin", USER);
        // The parameters key is removed entirely, not set to an empty array.
        withoutParameters.remove("preSampleParameters");
        openColleaguesDraft(withoutParameters, "QR-0900");

        assertTrue(top() instanceof CreateNewSampleActivity);
        assertTrue(texts().containsAll(List.of("Aguas de Villanueva S.A.  [77]", "Depósito de cabecera")));
    }

    @Test
    public void aDraftSentWithoutCustomerIsKeptWithItsOriginOnThisPhone() throws Exception {
        openColleaguesDraft(draftWithoutCustomer("QR-0701"), "QR-0701");

        // Even without a customer, the draft can be sent.
        click(R.id.tv_new_sample_accept);
        assertEquals("Sample added", ShadowToast.getTextOfLatestToast());
        // The first registered sample in the cache keeps the draft's point name.
        InsertSampleRequest registered = IpromaApplicationCache.getInstance().getRegisteredSamplesArray().get(0);
        assertEquals("Depósito de cabecera", registered.getSampleOrigin().getSamplePointName());
    }

    /** A colleague sends the draft for this user, who logs in and opens it from the drafts list. */
    private void openColleaguesDraft(JSONObject draft, String qr) throws Exception {
        // The draft must exist before login so that the continue-draft row is shown.
        colleagueSends(draft);
        logInWithCamera();
        click(R.id.ll_button_continue_draft);
        tapRow(draftList(), qr);
    }

    /** A draft for this user with a sampling point's name only: no customer, budget, section, type or point id. */
    private static JSONObject draftWithoutCustomer(String qr) throws Exception {
        // Keeps the sampling point's name and this user's assignment, and strips every id key
        // listed below.
        JSONObject draft = preSample("B", qr).put("draftAssignedToLogin", USER);
        for (String key : List.of("customerId", "budgetYear", "budgetVersion", "budgetCompanyId", "budgetOfferId", "budgetSectionId", "sampleTypeId", "samplingPointId")) {
            draft.remove(key);
        }
        return draft;
    }

    private RecyclerView draftList() {
        // The drafts list is taken as the first RecyclerView found in the top window.
        return findFirst(top().getWindow().getDecorView(), RecyclerView.class);
    }

    private void clickToolbarBack() {
        Toolbar toolbar = findFirst(top().getWindow().getDecorView(), Toolbar.class);
        // The first ImageButton inside the toolbar is taken as its up button.
        findFirst(toolbar, ImageButton.class).performClick();
        settle();
    }

    /**
     * Pre-order depth-first search. It returns the view itself if it matches, otherwise the first
     * match among its children in index order, or null when nothing matches.
     */
    private static <V extends View> V findFirst(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check in the condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = findFirst(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
