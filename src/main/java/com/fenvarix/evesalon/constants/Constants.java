/*
 * Shared constants with no state or logic: a delimiter for joining service names, label prefixes
 * for request and response text, a set of int codes and the key strings for Intent extras.
 */
package com.fenvarix.evesalon.constants;

public class Constants {

    public static final String SERVICE_NAMES_DELIMITER = ";";

    public static final String _22740="22740";
    public static final String _22741="22741";

    public static final String REQUEST_PARAMS="RequestParams : ";
    public static final String REQUEST_URL="RequestUrl : ";
    public static final String RESPONSE="Response : ";

    public static final String _11720="11720";

    /**
     * The seven codes run from 1007 to 1013 with no duplicates, so a plain equality check tells
     * each one apart.
     */
    public static final int AUTH_NET_CONST=1007;
    public static final int PAYPAL_CONST=1008;
    public static final int CPAY_CONST=1009;
    public static final int TEST_CONST=1010;
    public static final int PRODUCTION_CONST=1011;
    public static final int BLUEFIN_CONST=1012;
    public static final int STRIPE_CONST=1013;

    /**
     * An extra is found only when the sender and the receiver of an Intent use the same key string
     * from here.
     */
    public interface IntentKeys{
        String TITLE="title";
        String SERVICE_NAME="service_name";
        String SLC_ID="slc_id";
        String MENU_ID="menu_id";
        String FROM_STAFF="fromStaff";
        String FROM_TEAM_MENU="fromTeamMenu";
        String SHOW_SUB_FOOTER = "show_sub_footer";
        String SHOW_CHECK_IN = "SHOW_CHECK_IN";
    }

}
