/*
 * Static string keys such as client_id, status and email, an int request code and three display
 * labels, with no logic.
 */
package com.fenvarix.evesalon.constants;

public class Keys {
    public static final String CLIENT_ID = "client_id";
    public static final String MSG = "msg";
    public static final String STATUS = "status";
    public static final String BOOKING_TYPES = "booking_types";
    public static final String NAME = "name";
    public static final String UNIQUE_CODE = "unique_code";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String IMAGE = "image";
    public static final String SLC_ID = "slc_id";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";


    /**
     * Request code with the value 1; a result is matched to its request only when both sides use
     * this same number.
     */
    public static final int REQUEST_APPT_REFRESH = 1;
    public static String SALON_HOURS = "salonHours";
    public static String BOOK_ONLINE = "Book Online";
    public static String REQUEST_A_NEW_APPT = "Request a new Appt";

}
