/*
 * Gathers the library's endpoint URLs, salon identity and mutable push settings, plus static
 * helpers for logging, alerts, preferences, Gson parsing and beacon storage. All preference
 * helpers use the default SharedPreferences, so a key written here is visible to any code reading
 * that store. Beacon data is kept as one Gson-serialized map from salon id to BeaconData under a
 * single key. getBeaconsDataHM reads that map, and saveBeaconsDataToSp reads it, updates one entry
 * and writes the whole map back. The image helpers delegate to Header and toast delegates to
 * Utils.
 */
package com.fenvarix.wacclientlib.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;

import com.fenvarix.evesalon.header.Header;
import com.fenvarix.wacclientlib.Utils;
import com.fenvarix.wacclientlib.pojos.BeaconData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;

/**
 * The library's salon settings and helpers. The app's Globals extends this class, so both read and
 * write the same fields (RegistrationId, SALON_ID, ...) and the same SharedPreferences.
 */
public class LibGlobals {
    public static final String ALL_SALON_DATA = "https://api.example/all_salon_data/";
    public static final String GET_BEACON_INFO = "https://api.example/get_beacon_info/";
    public static final String APPT_ADD = "https://api.example/appt_add/";
    public static final String APPT_LIST = "https://api.example/appt_list/";
    public static final String INTEGRATION_APPT_LIST = "https://api.example/integration_appt_list/";
    public static final String INTEGRATION_REGISTRATION = "https://api.example/integration_registration/";
    public static final String INTEGRATION_USERLOGIN = "https://api.example/integration_userlogin/";
    public static final String IRIS_APT = "https://api.example/iris_apt/";
    public static final String PROD_REGISTER = "https://api.example/prod_register/";
    public static final String URL_PRODUCTS_USER_LOGIN = "https://api.example/url_products_user_login/";
    public static final String WSPLUS_INFORMATION = "https://api.example/wsplus_information/";
    public static final String CHECK_IN = "https://api.example/check_in/";

    public static final String SALON_NAME = "Eve Salon";
    /**
     * getSalonId turns this into the string "826" for request parameters.
     */
    public static final int SALON_ID = 826;

    /**
     * The push registration id, "" until GCM hands one out. Globals.RegistrationId is this field.
     */
    public static String RegistrationId = "";
    /**
     * Product sale lists: true asks by category ids, false by manufacturer ids.
     */
    public static boolean Is_Category = false;

    public static String getSalonId() {
        return String.valueOf(SALON_ID);
    }

    /**
     * Tags the line with the caller's simple class name, so caller must not be null.
     */
    public static void log(Object caller, String msg) {
        Log.d(caller.getClass().getSimpleName(), msg);
    }

    /**
     * params are logged only when non-null; the response line is always written, printing "null"
     * for a null response.
     */
    public static void logWsDetails(String url, List<NameValuePair> params, String response) {
        Log.d("WS", Constants.REQUEST_URL + url);
        if (params != null) Log.d("WS", Constants.REQUEST_PARAMS + params);
        Log.d("WS", Constants.RESPONSE + response);
    }

    public static void toast(Context ctx, String msg) {
        Utils.toast(ctx, msg);
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog and the activity stays open.
     */
    public static void showAlert(Context ctx, String title, String msg) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
    }

    /**
     * Passes cancelable true, so Back dismisses the dialog without finishing the activity.
     */
    public static AlertDialog showAlertAndGoBack(Context ctx, String title, String msg) {
        return showAlertAndGoBack(ctx, title, msg, true);
    }

    /**
     * OK closes the alert and finishes ctx, which must be an Activity. cancelable lets Back close the
     * alert alone.
     */
    public static AlertDialog showAlertAndGoBack(final Context ctx, String title, String msg, boolean cancelable) {
        // Returns the dialog already shown, so a caller can dismiss it. OK casts ctx to Activity,
        // so any other Context throws ClassCastException on the tap.
        return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) ctx).finish();
                    }
                }).show();
    }

    /**
     * Returns "" for a key never saved.
     */
    public static String loadPreferences(Context ctx, String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
    }

    public static void savePreferences(Context ctx, String key, String value) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a loadPreferences right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static String getSlcId(Context ctx) {
        // Gives "" until an SLC id has been saved; the same holds for getClientId.
        return loadPreferences(ctx, Constants.Keys.SLC_ID);
    }

    public static String getClientId(Context ctx) {
        return loadPreferences(ctx, Constants.Keys.CLIENT_ID);
    }

    /**
     * Parses a reply. An empty or malformed reply gives an object with default values, never null.
     */
    public static <T> T getSpecificVo(String json, Class<T> cls) {
        Gson gson = new Gson();
        try {
            // Gson returns null for an empty string, and malformed JSON lands in the catch. Both
            // fall through to the default object below.
            T vo = gson.fromJson(json, cls);
            if (vo != null) return vo;
        } catch (JsonSyntaxException e) {
            Log.d("WS", "getSpecificVo : " + e);
        }
        // Parsing "{}" gives an instance whose fields keep Java defaults, for example null
        // strings, false and 0.
        return gson.fromJson("{}", cls);
    }

    public static HashMap<String, BeaconData> getBeaconsDataHM(Context ctx) {
        // Before anything is saved the stored value is "", which Gson turns into null, so the next
        // line returns an empty map.
        HashMap<String, BeaconData> beaconDataHM = new Gson().fromJson(loadPreferences(ctx, Constants.Keys.BEACONS_DATA),
                new TypeToken<HashMap<String, BeaconData>>() {
                }.getType());
        return beaconDataHM != null ? beaconDataHM : new HashMap<String, BeaconData>();
    }

    /**
     * Adds or replaces the beacons of beaconData's salon.
     */
    public static void saveBeaconsDataToSp(Context ctx, BeaconData beaconData) {
        HashMap<String, BeaconData> beaconDataHM = getBeaconsDataHM(ctx);
        // The whole map is reloaded first, so other salons' entries survive the rewrite, and an
        // existing entry for the same salon id is replaced.
        beaconDataHM.put(beaconData.getSalonId(), beaconData);
        savePreferences(ctx, Constants.Keys.BEACONS_DATA, new Gson().toJson(beaconDataHM));
    }

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter gives null on a device without Bluetooth, and that counts as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isNullOrEmpty(String s) {
        // A string of only spaces is not empty here.
        return s == null || s.length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // Matches against the platform's EMAIL_ADDRESS pattern; null is never valid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Bitmap getBitmapFromURL(String src) {
        return Header.getBitmapFromURL(src);
    }

    public static Uri saveBitmapImage(Bitmap bitmap) {
        return Header.saveBitmapImage(bitmap);
    }
}
