/*
 * Wraps the app's web-service calls. Each request method creates a DefaultHttpClient, targets a
 * URL that is either passed in or held in LibGlobals, and sends its inputs as UTF-8 form fields,
 * or as a plain GET. It returns the response body as text, and most of them read that text through
 * generateString. The blocking methods catch Exception, so a failure comes back as an empty string
 * or false rather than as a throw. Fields named udid or token come from getUdid, which reads
 * LibGlobals.RegistrationId and MyApplication's context. makeServiceCall and
 * makeWsInformationServiceCall run the same kind of POST on an AsyncTask and deliver the result to
 * a listener on the UI thread.
 */
package com.fenvarix.wacclientlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.fenvarix.wacclientlib.application.MyApplication;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.customviews.CustomProgressDialog;
import com.fenvarix.wacclientlib.interfaces.ServiceResponseListener;
import com.fenvarix.wacclientlib.interfaces.WsPlusInformationResponseListener;
import com.fenvarix.wacclientlib.pojos.WsPlusInformationResponseVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * The class has no fields, and its methods read shared values only from LibGlobals and
 * MyApplication, so creating an instance just to reach the instance methods costs nothing. Every
 * method here except makeServiceCall blocks the thread that calls it. Android throws
 * NetworkOnMainThreadException for network use on the main thread, and because these methods catch
 * Exception, such a call would show up only as an empty result.
 */
public class LibServerMethod {

    /**
     * Issues a GET and joins the body's lines with no separator, unlike generateString, which ends
     * each line with a newline: a body of "a\nb" comes back here as "ab". It returns "" on any
     * exception. LibGlobals.logWsDetails receives the URL and body only after the whole read has
     * finished.
     */
    public static String getSourceCode(String strUrl) {

        String str = "";
        // A fresh client is built for every call, so cookies and connections from one request are
        // never reused by the next.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(strUrl);
        Log.d("EX", strUrl);
        try {
            HttpResponse response = httpClient.execute(request);
            InputStream in = response.getEntity().getContent();
            // The reader decodes with the platform default charset, not with a charset taken from
            // the response headers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            str = sb.toString();
            LibGlobals.logWsDetails(strUrl, null, sb.toString());
        } catch (Exception ex) {
            // String.valueOf turns a null message into the text "null", because Log.d rejects a
            // null message and many exceptions carry none.
            Log.d("EX", String.valueOf(ex.getMessage()));
        }
        return str;
    }

    /**
     * Posts twelve profile fields, each under the same name as its parameter, plus a token, and
     * returns the raw body. LibGlobals.logWsDetails is told about the exchange only when the whole
     * round trip succeeds.
     */
    public static String doMillRegister(String ws, String firstname, String lastname, String gender, String mobile, String homephone,
                                        String email, String birthday, String password, String emailconfirm, String textconfirm, String special, String callme) {

        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("firstname",firstname));
            nameValuePairs.add(new BasicNameValuePair("lastname",lastname));
            nameValuePairs.add(new BasicNameValuePair("gender",gender));
            nameValuePairs.add(new BasicNameValuePair("mobile",mobile));
            nameValuePairs.add(new BasicNameValuePair("homephone",homephone));
            nameValuePairs.add(new BasicNameValuePair("email",email));
            nameValuePairs.add(new BasicNameValuePair("birthday",birthday));
            nameValuePairs.add(new BasicNameValuePair("password",password));
            nameValuePairs.add(new BasicNameValuePair("emailconfirm",emailconfirm));
            nameValuePairs.add(new BasicNameValuePair("textconfirm",textconfirm));
            nameValuePairs.add(new BasicNameValuePair("special",special));
            nameValuePairs.add(new BasicNameValuePair("callme",callme));

            // The token comes from getUdid, so it is the registration id when one is set and the
            // ANDROID_ID otherwise.
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));

            // The UTF-8 form encoding percent-encodes non-ASCII values as UTF-8 bytes, so an
            // accented first name reaches the server as multi-byte escapes that it must decode
            // with the same charset.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            // generateString closes the stream and appends a newline after every line, so a
            // non-empty reply always ends in "\n"; trim it before comparing it with an exact
            // value.
            responseString = generateString(isr);
            Log.d("Server response", responseString);
            LibGlobals.logWsDetails(ws, nameValuePairs, responseString);
        } catch (Exception ex) {
            // A throw from Log.d or logWsDetails can come after responseString was already filled;
            // resetting here makes every failure return "".
            responseString = "";
        }
        return responseString;
    }

    /**
     * Instance entry point that delegates to getSourceCode: the same GET, the same line-joined
     * body and "" on failure.
     */
    public String methodGetSourceCode(String url) {
        return getSourceCode(url);
    }

    /**
     * Posts a single email field to ws and returns the body. On failure the initial "" stays, and
     * unlike doMillRegister nothing is passed to logWsDetails.
     */
    public static String postFB(Context context, String ws, String email) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * The code travels under the key coupon. The reply is returned unparsed, so callers decide
     * from the text whether the coupon applied.
     */
    public static String applyCoupon(String ws, String coupon_code) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("coupon", coupon_code));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * The two ids keep the capitalised keys SlcId and ClientId, while other calls here send the
     * lowercase slc_id; the key case has to match the endpoint.
     */
    public static String getClientRefInfo(Context context, String ws, String SlcId, String ClientId) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("SlcId", SlcId));
            nameValuePairs.add(new BasicNameValuePair("ClientId", ClientId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Posts the caller's pairs unchanged, so the caller controls every field name and its order.
     * No token, salon id or logging is added. Returns "" if encoding, sending or reading throws.
     */
    public static String sendOrder(String ws, List<NameValuePair> nameValuePairs) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);


        } catch (Exception ex) {

        }

        return responseString;
    }

    /**
     * Same flow as sendOrder: the given pairs are encoded as they are sent, and the body or "" is
     * returned.
     */
    public static String saveOrder(Context context, String product_ws, List<NameValuePair> nameValuePairs) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(product_ws);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {
        }
        return responseString;
    }

    /**
     * Sends RegistrationId as it is for user_mac, without the ANDROID_ID fallback that getUdid
     * applies, so it may be empty or null.
     */
    public static String prodLogin(String email, String password) {

        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        // The endpoint is fixed by LibGlobals.URL_PRODUCTS_USER_LOGIN rather than passed in.
        HttpPost httppost = new HttpPost(LibGlobals.URL_PRODUCTS_USER_LOGIN);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // The salon id is read from LibGlobals.getSalonId() at the moment of the call, so it
            // must already hold the intended salon before login.
            nameValuePairs.add(new BasicNameValuePair("salon_id", LibGlobals.getSalonId()));
            nameValuePairs.add(new BasicNameValuePair("user_mac", LibGlobals.RegistrationId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            // Only a fixed message is logged here, so neither the credentials nor the reply reach
            // the log from this method.
            Log.v("ProdLogin", "login request sent");


        } catch (Exception ex) {

        }

        return responseString;
    }

    /**
     * The value passed as customer_id is sent under the key slc_id, next to the current salon id
     * from LibGlobals.
     */
    public static String getOrders(Context context, String ws, String customer_id) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("slc_id", customer_id));
            nameValuePairs.add(new BasicNameValuePair("salon_id", LibGlobals.getSalonId()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }

        return responseString;
    }

    /**
     * LibGlobals.Is_Category decides which id list is sent. When it is true, category_id carries
     * cat_ids; otherwise manufacturer_id carries mac_ids, and the other list is dropped. sale_id
     * is always the literal "true". Example: with Is_Category false, cat_ids "5" and mac_ids "9",
     * the body is manufacturer_id=9&sale_id=true.
     */
    public static String OnSale(String ws, String cat_ids, String mac_ids) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);
        // Logs the URL and cat_ids before the branch is taken, whichever id list ends up being
        // sent.
        Log.d("Server response", ws + "  " + cat_ids);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            if (LibGlobals.Is_Category) {
                nameValuePairs.add(new BasicNameValuePair("category_id", cat_ids));
                nameValuePairs.add(new BasicNameValuePair("sale_id", "true"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("manufacturer_id", mac_ids));
                nameValuePairs.add(new BasicNameValuePair("sale_id", "true"));
            }

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);


        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Branches like OnSale, but sale_id comes from the boolean by string concatenation, giving
     * "true" or "false". OnSale2(ws, c, m, true) sends exactly what OnSale(ws, c, m) sends.
     */
    public static String OnSale2(String ws, String cat_ids, String mac_ids, boolean sale_id) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);
        Log.d("Server response", ws + "  " + cat_ids);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            if (LibGlobals.Is_Category) {
                nameValuePairs.add(new BasicNameValuePair("category_id", cat_ids));
                nameValuePairs.add(new BasicNameValuePair("sale_id", sale_id + ""));
            } else {
                nameValuePairs.add(new BasicNameValuePair("manufacturer_id", mac_ids));
                nameValuePairs.add(new BasicNameValuePair("sale_id", sale_id + ""));
            }

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);


        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Posts email alone to the caller's URL and returns the body, in the same shape as postFB.
     */
    public static String postNewsLetter(Context context, String ws, String email) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Posts to the fixed LibGlobals.PROD_REGISTER endpoint. The parameters salonname and
     * currentaccount go out as salon_name and current_account.
     */
    public static String prodRegister(String firstname, String lastname, String salonname, String currentaccount,
                                      String telephone, String email, String password) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.PROD_REGISTER);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
            nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
            nameValuePairs.add(new BasicNameValuePair("salon_name", salonname));
            nameValuePairs.add(new BasicNameValuePair("current_account", currentaccount));
            nameValuePairs.add(new BasicNameValuePair("telephone", telephone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // Like prodLogin, user_mac takes RegistrationId directly rather than the getUdid
            // value, so there is no ANDROID_ID fallback here.
            nameValuePairs.add(new BasicNameValuePair("user_mac", LibGlobals.RegistrationId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * The datetime string is sent exactly as given; this method applies no formatting and no
     * current time, unlike cancelAppt, which stamps its own date.
     */
    public static String pickProd(String ws, String slc_id, String product_id, String datetime) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            nameValuePairs.add(new BasicNameValuePair("product_id", product_id));
            nameValuePairs.add(new BasicNameValuePair("datetime", datetime));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Sends a single slc_id field and returns the body, or "" on failure.
     */
    public static String postMembership(String ws, String slc_id) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Builds the request like pickProd but without product_id, so only slc_id and datetime are
     * sent.
     */
    public static String pickAllProds(String ws, String slc_id, String datetime) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            nameValuePairs.add(new BasicNameValuePair("datetime", datetime));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * The email goes out under login_email, the same key IrisLogin uses for type 1.
     */
    public static String getPassword(Context context, String ws, String email) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("login_email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Posts slc_id alone and returns the reply text unparsed.
     */
    public static String getStylist(Context context, String ws, String slc_id) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);

            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Adds an appointment through LibGlobals.APPT_ADD with action "Add" and judges success by a
     * substring test. It returns true only when the reply contains "Inserted" anywhere, and false
     * for any other reply or any exception.
     */
    public boolean postData(String name, String mail, String phone, String service,
                            String date, String message, String providerName) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.APPT_ADD);
        Log.d("Trying to send", "Trying to send data");

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("action", "Add"));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", mail));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            // The date argument is sent as appdate and message as info; the server sees these
            // names, not the parameter names.
            nameValuePairs.add(new BasicNameValuePair("appdate", date));
            nameValuePairs.add(new BasicNameValuePair("info", message));
            nameValuePairs.add(new BasicNameValuePair("user_device_type",
                    "Android"));
            nameValuePairs
                    .add(new BasicNameValuePair("service_providers", providerName));

            // The udid ties the appointment to this device through getUdid, the same value
            // getAppointmentsList sends when listing appointments.
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            String responseString = generateString(isr);
            Log.d("Server response", responseString);
            // contains is case-sensitive, so a reply holding only "inserted" in lower case counts
            // as failure.
            return responseString.contains("Inserted");
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Posts to LibGlobals.INTEGRATION_APPT_LIST with email, zipcode and the caller's token. No
     * getUdid value is added, so the token is whatever the caller supplies.
     */
    public String postLogin(String LoginId, String ZipCode, String token) {
        String strResponse = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.INTEGRATION_APPT_LIST);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", LoginId));
            nameValuePairs.add(new BasicNameValuePair("zipcode", ZipCode));
            nameValuePairs.add(new BasicNameValuePair("token", token));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            strResponse = generateString(isr);
            Log.d("Server response", strResponse);
        } catch (Exception ex) {

        }

        return strResponse;
    }

    /**
     * Always sends email (from email_iris), zipcode and type, then adds credentials chosen by
     * type. Type 1 adds login_email and login_password, 2 adds login_fb, 3 adds login_google and 4
     * adds login_twitter; any other type adds none. Arguments for the types not chosen are
     * ignored. Example: type 3 with gmail "g" sends email, zipcode, type=3, login_google=g and
     * token.
     */
    public String IrisRegister(String email_iris, String zip, int type, String email, String password, String fbid, String gmail, String twitter) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.INTEGRATION_REGISTRATION);
        String str = "";
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email_iris));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zip));
            nameValuePairs.add(new BasicNameValuePair("type", type + ""));

            if (type == 1) {
                nameValuePairs.add(new BasicNameValuePair("login_email", email));
                nameValuePairs.add(new BasicNameValuePair("login_password", password));
            } else if (type == 2) {
                nameValuePairs.add(new BasicNameValuePair("login_fb", fbid));
            } else if (type == 3) {
                nameValuePairs.add(new BasicNameValuePair("login_google", gmail));
            } else if (type == 4) {
                nameValuePairs.add(new BasicNameValuePair("login_twitter", twitter));
            }

            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            str = generateString(isr);
            Log.d("Server response", str);

        } catch (Exception ex) {

        }
        return str;
    }

    /**
     * Uses the same type switch as IrisRegister but leaves out email and zipcode, so the request
     * carries type, at most one credential set, and token.
     */
    public String IrisLogin(int type, String email, String password, String fbid, String gmail, String twitter) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.INTEGRATION_USERLOGIN);
        String str = "";
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("type", type + ""));

            if (type == 1) {
                nameValuePairs.add(new BasicNameValuePair("login_email", email));
                nameValuePairs.add(new BasicNameValuePair("login_password", password));
            } else if (type == 2) {
                nameValuePairs.add(new BasicNameValuePair("login_fb", fbid));
            } else if (type == 3) {
                nameValuePairs.add(new BasicNameValuePair("login_google", gmail));
            } else if (type == 4) {
                nameValuePairs.add(new BasicNameValuePair("login_twitter", twitter));
            }

            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            str = generateString(isr);
            Log.d("Server response", str);

        } catch (Exception ex) {

        }
        return str;
    }

    /**
     * Sends slc_id with the getUdid token and returns the body, or "" on failure.
     */
    public String getSlcAppts(String strUrl, String slcId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(strUrl);
        String responseString = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);
        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Sends only name, phone and email. No date, service or udid is included, unlike the instance
     * postData.
     */
    public static String postAddAppt(String ws, String name, String phone, String email) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Posts a single email field and logs the reply before returning it.
     */
    public static String postGetRefList(String ws, String email) {
        String str = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            str = generateString(isr);
            Log.d("Server response", str);

        } catch (Exception ex) {

        }
        return str;
    }

    /**
     * Despite the name, this issues a GET with no parameters and joins the body's lines with no
     * separator, as getSourceCode does. The return inside the try yields the same value as the one
     * after it.
     */
    public static String postGetAvailableAppts(String ws) {
        String str = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(ws);
        try {
            HttpResponse response = httpClient.execute(request);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            str = sb.toString();
            return str;
        } catch (Exception ex) {
            Log.d("EX", String.valueOf(ex.getMessage()));
        }
        return str;
    }

    /**
     * Posts email and zipcode to the fixed LibGlobals.IRIS_APT endpoint. No token is added and the
     * reply is not logged.
     */
    public String postIrisLogin(String mEmailId, String mZip) {

        String str = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.IRIS_APT);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", mEmailId));
            nameValuePairs.add(new BasicNameValuePair("zipcode", mZip));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            str = generateString(isr);

        } catch (Exception ex) {

        }
        return str;
    }

    /**
     * Has the same request shape as postGetRefList, a single email field, but does not log the
     * reply.
     */
    public static String postReferedList(String ws, String email) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);

        } catch (Exception ex) {

        }
        return responseString;
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n"
     * and an empty stream gives "". A read error stops the loop and returns whatever was read so
     * far instead of throwing. The stream is closed in both cases. Decoding uses the platform
     * default charset.
     */
    public static String generateString(InputStream stream) {

        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffer = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();

        try {
            String cur;
            while ((cur = buffer.readLine()) != null) {
                sb.append(cur + "\n");
            }

        } catch (IOException e) {
            // Because this prints and carries on, a connection that breaks partway through hands
            // the caller a truncated, non-empty string instead of an error.
            e.printStackTrace();
        }

        try {
            // The close still runs after a read error, because the first catch does not return.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * The returned id is used as the udid or token parameter by several requests. A non-empty
     * RegistrationId always wins, and the ANDROID_ID is only a fallback.
     */
    public static String getUdid() {
        String uniqueID = "";

        // The null test comes first, so length() never runs on null. An empty RegistrationId is
        // treated the same as null and falls through to ANDROID_ID.
        if ((LibGlobals.RegistrationId != null) && LibGlobals.RegistrationId.length() > 0) {
            uniqueID = LibGlobals.RegistrationId;
        } else {
            // MyApplication.getAppContext() must already be set before this runs, because no
            // Activity context is passed in here. The Wi-Fi MAC reads 02:00:00:00:00:00 on every
            // device from Android 6, so the fallback is the device's ANDROID_ID.
            uniqueID = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return uniqueID;
    }

    /**
     * Lists appointments from LibGlobals.APPT_LIST for the current salon and this device's udid.
     * The salon key here is salonId, not the salon_id used by prodLogin and getOrders. Returns ""
     * on failure and never logs the reply.
     */
    public String getAppointmentsList() {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(LibGlobals.APPT_LIST);
        Log.d("Trying to send", "Trying to send data");
        String responseString = "";
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("salonId", LibGlobals.getSalonId()));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
        } catch (Exception ex) {
        }
        return responseString;
    }

    /**
     * Posts major and minor as given. On success the exchange goes to logWsDetails. Any failure
     * returns "", including a throw from the logging call after the body was already read.
     */
    public static String getBeaconInfo(String strUrl, String major, String minor) {
        String str = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(strUrl);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("major", major));
            nameValuePairs.add(new BasicNameValuePair("minor", minor));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            str = generateString(isr);
            LibGlobals.logWsDetails(strUrl, nameValuePairs, str);
        } catch (Exception ex) {
            str = "";
        }
        return str;
    }

    /**
     * Parses the reply as a JSON object and reads msg; success means msg contains "Inserted" or
     * "Updated". A reply that is not a JSON object, or has no msg, throws JSONException inside the
     * try and gives false. Example: {"msg":"Record Updated"} gives true, and {"msg":"Error"} gives
     * false.
     */
    public boolean addEditAppt(String ws, List<NameValuePair> nameValuePairs) {
        boolean isSucess = false;
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            String serverResponse = generateString(isr);
            JSONObject jsonObject = new JSONObject(serverResponse);
            String strMessage = jsonObject.getString("msg");
            if (strMessage.contains("Inserted") || strMessage.contains("Updated")) {
                isSucess = true;
            }
        } catch (Exception ex) {
        }
        return isSucess;
    }

    /**
     * This static overload is told apart from the instance postData by its parameter types. It
     * posts the caller's pairs to strproviderUrl and returns the raw body, with no logging and ""
     * on failure.
     */
    public static String postData(String strproviderUrl, List<NameValuePair> nameValuePairs) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(strproviderUrl);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);

        } catch (Exception ex) {
        }
        return responseString;

    }

    /**
     * Has the same generic shape as sendOrder: the caller's pairs are posted unchanged. It also
     * logs the reply.
     */
    public static String doPayment(String ws, List<NameValuePair> nameValuePairs) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ws);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);

        } catch (Exception ex) {
        }
        return responseString;
    }

    /**
     * Builds the endpoint by appending the current salon id to a fixed base path, then sends
     * action "Edit" with the appointment id under userid. It returns the reply's msg value, so ""
     * means either the request failed or the reply could not be parsed.
     */
    public String editAppt(String appt_id, String name, String email, String phone, String service, String datetime,
                           String info, String appStatus, String service_providers) {
        String editError = "";
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://api.example/wsappoinments/wsAppoinmentSaveEdit/"
                + LibGlobals.getSalonId());
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
            nameValuePairs.add(new BasicNameValuePair("userid", appt_id));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", datetime));
            nameValuePairs.add(new BasicNameValuePair("info", info));
            nameValuePairs.add(new BasicNameValuePair("service_providers",
                    service_providers));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            // appStatus goes out under status_reservation.
            nameValuePairs.add(new BasicNameValuePair("status_reservation",
                    appStatus));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("EditAppt", responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            editError = jsonObject.getString("msg");
        } catch (Exception ex) {
        }
        return editError;
    }

    /**
     * Adds currentDate to the caller's list before posting, so the list passed in is changed.
     * Reusing that list for a second call would send two currentDate pairs. The time is the
     * device's local time from Calendar.getInstance().
     */
    public String cancelAppt(String url, List<NameValuePair> nameValuePairs) {
        String responseString = "";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            // Add your data
                        /* Get Current Date */
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            // Calendar.MONTH counts January as 0, so 1 is added: March reads as 2 and is sent as
            // 3.
            int mMonth = c.get(Calendar.MONTH) + 1;
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            // Neither part is zero-padded. Nine past nine on the fifth of March comes out as "-3-5
            // 9:9" after the year, not "-03-05 09:09".
            String currentDate = mYear + "-" + mMonth + "-" + mDay + " "
                    + mHour + ":" + mMinute;
            nameValuePairs.add(new BasicNameValuePair("currentDate",
                    currentDate));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream isr = response.getEntity().getContent();
            responseString = generateString(isr);
            Log.d("Server response", responseString);
        } catch (Exception ex) {
        }
        return responseString;
    }


    /**
     * Reports whether the hardware declares a GPS feature. It says nothing about whether location
     * is switched on or permitted.
     */
    public static boolean isGpsAvailable(Context c) {
        PackageManager pm = c.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Runs one POST on an AsyncTask. The dialog is shown first, the request with paramsHm as form
     * fields runs on a worker thread, and the listener receives the body on the UI thread. A null
     * context skips the dialog, and a null paramsHm sends an empty form. The listener is called in
     * every case, so it must not be null, and on failure it receives "". execute must be called
     * from the main thread.
     */
    public static void makeServiceCall(final Context activityContext, final String url, final HashMap<String, String> paramsHm, final ServiceResponseListener serviceResponseListener) {
        new AsyncTask<Void, Void, String>() {
            // Set only in onPreExecute and read in onPostExecute, both on the UI thread. It stays
            // null when no context was given, which is why the dismiss is guarded.
            CustomProgressDialog customProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (activityContext != null) {
                    customProgressDialog = new CustomProgressDialog(activityContext);
                    customProgressDialog.setMessage("Please wait...");
                    customProgressDialog.show();
                }

            }

            @Override
            protected String doInBackground(Void... voids) {
                String responseString = "";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    if (paramsHm != null) {
                        // HashMap iteration order is not defined, so the fields can appear in any
                        // order in the body; a server that reads fields by name is unaffected.
                        for (Map.Entry<String, String> entry : paramsHm.entrySet()) {
                            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }
                    }

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream isr = response.getEntity().getContent();
                    responseString = generateString(isr);
                    Log.d("Server response", responseString);
                    LibGlobals.logWsDetails(url, nameValuePairs, responseString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Resetting here means a failure after the body was read, such as in the
                    // logging call, still hands the listener "".
                    responseString = "";
                }
                return responseString;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (customProgressDialog != null) {
                    customProgressDialog.dismiss();
                }
                LibGlobals.log(this, "s : " + s);
                // The dialog is already dismissed when the listener runs. The listener cannot tell
                // an empty reply from a failed request, because both arrive as "".
                serviceResponseListener.onServiceResponse(s);
            }
        }.execute();
    }

    /**
     * Posts to LibGlobals.WSPLUS_INFORMATION with no fields through makeServiceCall, so the
     * Activity shows the progress dialog. The reply, even when it is "", is passed with
     * WsPlusInformationResponseVo.class to LibGlobals.getSpecificVo, and that result goes to the
     * listener.
     */
    public static void makeWsInformationServiceCall(final Activity activityContext, final WsPlusInformationResponseListener wsPlusInformationResponseListener) {
        makeServiceCall(activityContext, LibGlobals.WSPLUS_INFORMATION, null, new ServiceResponseListener() {
            @Override
            public void onServiceResponse(String response) {
                wsPlusInformationResponseListener.onWsPlusInformationResponse(LibGlobals.getSpecificVo(response, WsPlusInformationResponseVo.class));
            }
        });
    }

}
