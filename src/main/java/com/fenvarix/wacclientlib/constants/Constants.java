/*
 * Holds shared constants: log prefixes, integer codes, labels, JSON and request key names, and
 * preference keys, grouped into nested interfaces. Fields declared in an interface are implicitly
 * public static final, so callers read them as, for example, Constants.Keys.STATUS.
 */
package com.fenvarix.wacclientlib.constants;

public class Constants {
    /**
     * Prefixes that label a request's parameters, URL and response in log lines.
     */
    public static final String REQUEST_PARAMS = "RequestParams : ";
    public static final String REQUEST_URL = "RequestUrl : ";
    public static final String RESPONSE = "Response : ";

    /**
     * Seven distinct values from 1007 to 1013, so an == comparison tells any two apart; a new code
     * needs an unused value.
     */
    public static final int AUTH_NET_CONST = 1007;
    public static final int PAYPAL_CONST = 1008;
    public static final int CPAY_CONST = 1009;
    public static final int TEST_CONST = 1010;
    public static final int PRODUCTION_CONST = 1011;
    public static final int BLUEFIN_CONST = 1012;
    public static final int STRIPE_CONST = 1013;
    public static final String SHARE = "Share";
    public static final String VIEW_ATTACHMENT = "View Attachment";


    /**
     * These are Strings, not ints, so comparisons need equals rather than ==.
     */
    public static final String _11720 = "11720";
    public static final String _22740 = "22740";
    public static final String _22741 = "22741";
    /**
     * Splitting on this separator turns "A;B" into "A" and "B", and joining with it reverses that.
     */
    public static final String SERVICE_NAMES_DELIMITER = ";";
    public static final String SHARE_VIA = "Share Via";
    public static final String MOBILE_APP = "Mobile App";

    public interface CharSets {
        String UTF_8 = "UTF-8";
    }
    public interface ModuleNames {
        String SERVICES = "Services";
    }

    /**
     * 2001 and 2002 differ, so a result handler can tell which of the two was passed.
     */
    public interface LoginRequestCodes {
        int LOYALTY = 2001;
        int ACCOUNT = 2002;
    }

    public interface Keys {
        String BOOK_ONLINE = "Book Online";
        String REQUEST_A_NEW_APPT = "Request a new Appt";
        String LOGIN_REQUEST_CODE = "loginRequestCode";
        String MSG = "msg";
        String STATUS = "status";
        String CUSTOMER_ID = "customer_id";
        String CLIENT_ID = "client_id";
        String SLC_ID = "slc_id";
        String EMAIL = "email";

        String NAME = "name";
        String PHONE = "phone";
        String LOGIN_NAME = "login_name";
        String UNIQUE_CODE = "unique_code";
        String SPECIALS_IMAGE = "specials_image";

        String LAST = "last";
        String TITLE = "title";
        String URL = "url";
        String CATID = "catid";
        String CLIENTID = "ClientId";
        String SLCID = "SlcId";
        String CONTENT = "content";
        String IMAGE = "image";

        String BEACONS_DATA = "BeaconsData";
        int REQUEST_APPT_REFRESH = 1;
    }

    public interface ResponseKeys {
        String STAFF_BACK_IMAGE = "staff_back_image";
    }

    public interface SpKeys {
        String SALON_INFORMATION_MODULES = "salon_information_modules";
        String BOOKING_TYPES = "booking_types";
    }

}
