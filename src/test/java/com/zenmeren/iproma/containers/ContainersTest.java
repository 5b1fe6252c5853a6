/*
 * Drives the containers tab with the plain account. It covers the catalogue of container types and
 * analysis kits, choosing quantities, the shopping cart, and the order sent for a chosen customer.
 * Quantities are chosen with plus and minus on the tab, or per size on a type's detail screen. The
 * choices made on the tab, the detail and the cart act as one state: the products count, the
 * cart's rows and the order lines all follow it. A successful order clears that state and a failed
 * one keeps it. Orders reach the web server started for each test, which the tests read back or
 * stop.
 */
package com.zenmeren.iproma.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.containers.ContainerDetailActivity;
import com.zenmeren.iproma.activities.containers.ShoppingCartActivity;
import com.zenmeren.iproma.activities.search.activities.SearchCustomerActivity;
import com.zenmeren.iproma.host.PhoneTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 32-34: the containers tab's catalogue, choosing quantities, the cart and the order.
 */
public class ContainersTest extends PhoneTest {

    /**
     * Row titles as the lists show them; rows are found by a text that starts with one of these.
     */
    private static final String PET = "PET - Botella de plástico";
    private static final String EST = "EST - Frasco estéril con tiosulfato";
    private static final String VID = "VID - Botella de vidrio ámbar";
    private static final String LEGIONELLA = "Kit de análisis de Legionella";
    /**
     * List and view ids the helpers share: TITLE is a catalogue or cart row's title, SIZE a detail
     * row's size text.
     */
    private static final int TAB_LIST = R.id.rv_frgm_main_envases_list;
    private static final int CART_LIST = R.id.rv_shopping_cart_list;
    private static final int SIZES_LIST = R.id.rv_container_detail_list;
    private static final int TITLE = R.id.tv_frgm_envases_item_title;
    private static final int SIZE = R.id.tv_container_detail_size;

    //region Jobs

    @Test
    public void containersTabListsTheContainerTypesWithTheirSizesAndTheAnalysisTypes() {
        openContainersTab();

        assertEquals(List.of(PET, EST, VID, "NEV - Nevera isoterma",
                "Kit de análisis de agua de consumo", LEGIONELLA, "Kit de análisis de vino"), titles(TAB_LIST));
        // With nothing chosen, a type with several sizes shows this description instead of counts.
        assertEquals("Several sizes available", shown(row(TAB_LIST, PET), R.id.tv_frgm_envases_item_description));

        tapRow(TAB_LIST, PET);
        assertTrue(top() instanceof ContainerDetailActivity);
        // The detail screen lists one row per size of the type.
        assertEquals(List.of("250 ml", "500 ml", "1000 ml"), titles(SIZES_LIST, SIZE));
    }

    @Test
    public void plusAndMinusOnTheTabAndCountsPerSizeInTheDetailMakeTheChoice() {
        openContainersTab();
        tap(TAB_LIST, VID, R.id.img_frgm_envases_item_add);
        tap(TAB_LIST, VID, R.id.img_frgm_envases_item_add);
        tap(TAB_LIST, VID, R.id.img_frgm_envases_item_remove);
        // Two pluses and one minus leave VID at 1.
        assertEquals("1", shown(row(TAB_LIST, VID), R.id.tv_frgm_envases_item_num_containers));

        tap(TAB_LIST, PET, R.id.img_frgm_envases_item_add);
        // Plus on a type with several sizes asks for the size first: the dialog lists the type and
        // its sizes.
        assertEquals(List.of(PET, "250 ml", "500 ml", "1000 ml"), dialogTexts());
        pickInDialog("500 ml");
        // The description lists each chosen size with its count, padded by spaces, hence the trim.
        assertEquals("500 ml x1", shown(row(TAB_LIST, PET), R.id.tv_frgm_envases_item_description).trim());

        tapRow(TAB_LIST, EST);
        tap(SIZES_LIST, "100 ml", R.id.img_container_detail_item_add);
        ((TextView) row(SIZES_LIST, "500 ml").findViewById(R.id.et_container_detail_num_items)).setText("3");
        settle();
        // 1 VID, 1 PET of 500 ml, 1 EST of 100 ml and 3 EST of 500 ml make 6 products.
        assertEquals("6 products", text(R.id.tv_frgm_main_num_products));

        back();
        assertTrue(top() instanceof MainActivity);
        // Back on Main, the EST row lists both sizes' counts chosen on its detail.
        assertEquals("100 ml x1     500 ml x3", shown(row(TAB_LIST, EST), R.id.tv_frgm_envases_item_description).trim());
        assertEquals("6 products", text(R.id.tv_frgm_main_num_products));
    }

    @Test
    public void theCartSendsTheOrderForTheChosenCustomerAndTheTabsChoiceIsCleared() {
        openContainersTab();
        tap(TAB_LIST, LEGIONELLA, R.id.img_frgm_envases_item_add);
        tapRow(TAB_LIST, PET);
        // Two taps on the 1000 ml size give PET a count of 2.
        tap(SIZES_LIST, "1000 ml", R.id.img_container_detail_item_add);
        tap(SIZES_LIST, "1000 ml", R.id.img_container_detail_item_add);
        click(R.id.tv_frgm_main_make_order);

        assertTrue(top() instanceof ShoppingCartActivity);
        // The cart holds only the chosen types, PET first.
        assertEquals(List.of(PET, LEGIONELLA), titles(CART_LIST));
        tap(CART_LIST, LEGIONELLA, R.id.img_frgm_envases_item_add);
        // A plus in the cart raises the kit from 1 to 2.
        assertEquals("2", shown(row(CART_LIST, LEGIONELLA), R.id.tv_frgm_envases_item_num_containers));

        click(R.id.tv_shopping_cart_request);
        assertTrue(top() instanceof SearchCustomerActivity);
        tapRow(R.id.rv_search_base_list, "Aguas de Villanueva S.A.  [77]");
        // Choosing a customer opens a dialog with the customer's name and a note field.
        assertTrue(dialogTexts().contains("Aguas de Villanueva S.A."));
        acceptCustomerDialog("Dejar en recepción");

        List<JSONObject> orders = server.orders();
        assertEquals(1, orders.size());
        JSONObject order = orders.get(0);
        assertEquals(77, order.optLong("clientId"));
        assertEquals("Dejar en recepción", order.optString("observations"));
        // Each order line carries its quantity: PET's 2 of one size, and the kit's 2 after the
        // cart's plus.
        assertEquals("[{\"quantity\":2,\"containerId\":13}]", order.optJSONArray("containerOrderLines").toString());
        assertEquals("[{\"quantity\":2,\"analysisTypeId\":2}]", order.optJSONArray("analysisTypeOrderLines").toString());
        // The confirmation quotes the order number the server returned.
        assertEquals("Order no. " + order.optLong("containerOrderId") + " requested", text(R.id.tv_shopping_cart_order_requested));

        back();
        assertTrue(top() instanceof MainActivity);
        // After a successful order, the tab drops the choice: the order status bar is gone, the
        // kit has no count, and PET's description is back to its default.
        assertFalse(view(R.id.layout_frgm_main_envases_order_status).isShown());
        assertFalse(row(TAB_LIST, LEGIONELLA).findViewById(R.id.tv_frgm_envases_item_num_containers).isShown());
        assertEquals("Several sizes available", shown(row(TAB_LIST, PET), R.id.tv_frgm_envases_item_description));
    }

    //endregion

    //region Cart rules

    @Test
    public void anEmptiedCartCannotBeRequested() {
        openContainersTab();
        tap(TAB_LIST, VID, R.id.img_frgm_envases_item_add);
        click(R.id.tv_frgm_main_make_order);
        tap(CART_LIST, VID, R.id.img_frgm_envases_item_remove);

        click(R.id.tv_shopping_cart_request);
        // Removing the only item empties the cart, so the request is refused with a toast and the
        // cart stays open.
        assertEquals("You cannot send the request without any order", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ShoppingCartActivity);
    }

    @Test
    public void aFailedOrderIsReportedAndTheChoiceIsKept() {
        openContainersTab();
        tap(TAB_LIST, VID, R.id.img_frgm_envases_item_add);
        click(R.id.tv_frgm_main_make_order);
        click(R.id.tv_shopping_cart_request);
        tapRow(R.id.rv_search_base_list, "Aguas de Villanueva S.A.  [77]");

        // Stopping the server before accepting makes the order request fail.
        server.stop();
        acceptCustomerDialog("");
        // Passing the dialog's texts as the message shows what was on screen when the failure text
        // is missing.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The order could not be created"));
        assertFalse(view(R.id.fl_shopping_cart_order_requested).isShown());

        back();
        assertTrue(top() instanceof MainActivity);
        // The failed order leaves the tab's choice of 1 VID in place.
        assertEquals("1", shown(row(TAB_LIST, VID), R.id.tv_frgm_envases_item_num_containers));
    }

    //endregion

    //region Helpers

    private void openContainersTab() {
        // Uses logIn rather than openMain, so no privacy-policy dialog is handled here.
        logIn(PLAIN_USER, PLAIN_PASSWORD);
        click(R.id.action_envases);
    }

    private List<String> titles(int listId) {
        return titles(listId, TITLE);
    }

    /** The titles of a list's rows, scrolling through it as a user would. */
    private List<String> titles(int listId, int titleId) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = view(listId);
        // Each row goes through rowAt, which scrolls to it first, because the list lays out only
        // the rows near its visible part. The loop runs to the adapter's count, not the laid-out
        // children.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(shown(rowAt(listId, i), titleId));
        }
        return titles;
    }

    private void tap(int listId, String title, int buttonId) {
        // The button is looked up inside the row whose text starts with title; settle lets counts
        // update and any dialog open.
        row(listId, title).findViewById(buttonId).performClick();
        settle();
    }

    private static String shown(View row, int id) {
        // The cast needs id to name a text view in the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pickInDialog(String size) {
        // A size row is matched when its adapter item equals the size string.
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_select_container_size);
        for (int i = 0; i < sizes.getCount(); i++) {
            if (size.equals(sizes.getItemAtPosition(i))) {
                // The position is passed as the id too; the loop does not stop, so every matching
                // row is clicked.
                sizes.performItemClick(sizes.getChildAt(i), i, i);
            }
        }
        settle();
    }

    private void acceptCustomerDialog(String note) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_dialog_select_customer_note)).setText(note);
        dialog.findViewById(R.id.tv_dialog_select_customer_accept).performClick();
        settle();
    }

    //endregion
}
