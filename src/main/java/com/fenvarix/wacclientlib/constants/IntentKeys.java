/*
 * Names for extras passed between screens through Intents. Sender and reader must use the same
 * string, so changing a value breaks any reader that still uses the old one.
 */
package com.fenvarix.wacclientlib.constants;

public interface IntentKeys {
    String FROM_TEAM_MENU = "fromTeamMenu";
    String FROM_STAFF = "fromStaff";
    String FROM_ACCOUNT_SCREEN = "fromAccountScreen";
    /**
     * Its value differs from the field name, so search for the string itself as well when tracing
     * it.
     */
    String HIDE_SPLASH = "getHideSplash";
    String SHOW_CHECK_IN = "SHOW_CHECK_IN";
    String MY_HOURS = "myHours";
    String FROM_CHECK_IN = "fromCheckIn";
    String TITLE = "title";
    String MENU_ID = "menu_id";
    String KEY_1 = "key1";
    String KEY_2 = "key2";
    String SERVICE_NAME = "service_name";
    String REQUESTED_SERVICE_CAT = "requested_service_cat";
    String SLC_ID = "slc_id";
    String SHOW_SUB_FOOTER = "show_sub_footer";
}
