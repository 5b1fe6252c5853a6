package com.zenmeren.iproma.alarms;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.iproma.utils.LoginUtils;

import org.json.JSONObject;

/**
 * Steps of the alarm and incidence jobs: reaching a sample's detail from the results tab, adding an alarm from the alarms tab, picking a row's option.
 */
public abstract class SampleScreensPhoneTest extends PhoneTest {

    /** From Main's results tab, pulls the list and taps the sample's row: the app rests on its detail. */
    protected void openSample(String sampleNumber) {
        openMain(USER, PASSWORD);
        pullToRefresh(R.id.srl_frgm_main_results_refresh);
        tapRow(R.id.rv_frgm_main_results_list, sampleNumber);
    }

    /** From Main's alarms tab, adds an alarm on the parameter: the app rests on the new alarm's screen. */
    protected void newAlarmFromTheTab(String parameter) {
        openMain(USER, PASSWORD);
        selectTab(R.id.action_alarma);
        click(R.id.fab_alarms_add);
        tapRow(R.id.rv_search_base_list, parameter);
    }

    /** Opens the options of the row that shows the text and picks the option with the given title. */
    protected void chooseOption(int listId, String rowText, String option) {
        row(listId, rowText).findViewById(R.id.img_alarm_list_item_more_option).performClick();
        settle();
        pickInPopupMenu(option);
        settle();
    }

    /** Stores an alarm for the logged-in user on the stand-in, as another of the user's devices would. */
    protected void storeAlarm(JSONObject alarm) throws Exception {
        sendFromAnotherPhone("PUT", "/notifications", LoginUtils.getCurrentUsername(), LoginUtils.getInstance().getUserToken(), alarm);
    }
}
