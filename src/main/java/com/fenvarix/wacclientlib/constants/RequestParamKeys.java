/*
 * Literal parameter names put into requests; a value changed here changes the name every request
 * using it sends.
 */
package com.fenvarix.wacclientlib.constants;

public interface RequestParamKeys {
    String SLC_ID = "slc_id";
    String CLIENT_ID = "client_id";
    String FIRSTNAME = "firstname";
    String LASTNAME = "lastname";
    String EMAIL = "email";
    String PHONE = "phone";
    String TYPE = "type";
    String OLD_PASSWORD = "old_password";
    String NEW_PASSWORD = "new_password";
    String DEVICE_ID = "device_id";
    String SALON_ID = "salon_id";
}
