/*
 * Walks the alarm screen's save checks in the order it applies them: end date first, then a limit,
 * then minimum below maximum, then unit. It also checks the unit search that supplies the last
 * one. Each test starts on a new alarm screen, opened from Main's alarms tab with the parameter
 * already picked.
 */
package com.zenmeren.iproma.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.alarms.AlarmActivity;
import com.zenmeren.iproma.activities.search.activities.SearchParameterUnits;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AlarmChecksTest extends SampleScreensPhoneTest {

    @Test
    public void anAlarmIsRefusedUntilItHasAnEndDateALimitAUnitAndMinimumBelowMaximum() {
        newAlarmFromTheTab("Hierro");

        click(R.id.tv_no_toolbar_save);
        // With nothing filled in, the end date is checked first, so its toast comes before any
        // other.
        assertEquals("Set the end date", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.et_alarm_until_date, 2030, 1, 31);

        click(R.id.fl_alarm_type_error);
        click(R.id.tv_no_toolbar_save);
        assertEquals("Enter at least a maximum or a minimum value", ShadowToast.getTextOfLatestToast());

        // The bigger-than field gets 5 and the lower-than field 8, so the minimum 8 is not below
        // the maximum 5. The error dialog appears from typing alone, before any save.
        type(R.id.et_alarm_bigger_than_value, "5");
        type(R.id.et_alarm_lower_than_value, "8");
        type(R.id.et_alarm_denominacion, "Hierro alto");
        assertEquals(List.of("The minimum value must be lower than the maximum", "OK"), dialogTexts());
        acceptDialog();
        // Accepting the error empties the lower-than field, which is why the saved alarm lists
        // only [ > 5.0].
        assertEquals("", text(R.id.et_alarm_lower_than_value));

        click(R.id.tv_no_toolbar_save);
        assertEquals("The unit is required", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the alarm screen on top.
        assertTrue(top() instanceof AlarmActivity);

        click(R.id.rl_alarm_select_unit);
        tapRow(R.id.rv_search_base_list, "mg/L");
        click(R.id.tv_no_toolbar_save);
        acceptDialog();
        assertTrue(top() instanceof MainActivity);
        assertEquals(List.of("Hierro alto", "Until Thursday 31 de January", "Hierro [ > 5.0] mg/L"), rows(R.id.rv_alarms_list).get(0));
    }

    @Test
    public void aUnitSearchListsTheMatchingUnitsForTheUserToChoose() {
        newAlarmFromTheTab("Hierro");
        click(R.id.fl_alarm_type_error);
        click(R.id.rl_alarm_select_unit);

        // a term that matches no unit shows no results; one that matches a single unit lists it
        search(R.id.et_toolbar_search_key, "kg");
        assertTrue(top() instanceof SearchParameterUnits);
        // With the search screen still on top, the shown no-results view is what tells a search
        // with no match apart.
        assertTrue(view(R.id.tv_search_base_no_results).isShown());
        search(R.id.et_toolbar_search_key, "mg");
        assertTrue(top() instanceof SearchParameterUnits);
        tapRow(R.id.rv_search_base_list, "mg/L");
        assertEquals("mg/L", text(R.id.tv_alarm_select_unit_selected));
    }
}
