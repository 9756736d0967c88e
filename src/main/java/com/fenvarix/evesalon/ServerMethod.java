/*
 * Wraps the app's web-service calls as blocking helpers that build a request, send it and return
 * the response body as a string. Most helpers make an Apache HttpClient form post through a fresh
 * DefaultHttpClient and read the body with generateString. prodCheckout, doStripePayment,
 * getOrdersList and postOrder go through postParams instead, which uses HttpURLConnection and
 * getQuery. Request failures are caught inside the helpers, so callers get an empty string rather
 * than an exception (false for the boolean postData, null for putMyProfile). Several helpers add a
 * device token from getUdid; only makeServiceCall moves its work off the calling thread, so the
 * other network helpers must run on a worker thread.
 */
package com.fenvarix.evesalon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.nearables.interfaces.ServiceResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Has no fields, so the instance methods keep no state between calls; an instance exists only to
 * reach them, and static and instance helpers can be mixed freely.
 */
public class ServerMethod {

    /**
     * Sends a GET to the given URL and returns the response body, or "" if the request or the read
     * fails. The status code is not checked, so an error page's body comes back like any other.
     * Run it off the main thread, where Android throws NetworkOnMainThreadException; the catch
     * below would turn that into an empty result.
     */
    public static String getSourceCode(String urllist) {
        String str = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urllist);
        Log.d("Server Response", urllist);
        try {
            HttpResponse response = httpClient.execute(request);
            final InputStream in = response.getEntity().getContent();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            final StringBuilder body = new StringBuilder();
            String line = null;
            // Lines are appended with no separator, unlike generateString, so a body of "a\nb"
            // comes back as "ab" and parsing that relies on line breaks will not see them.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            in.close();
            str = body.toString();
            Log.d("Server Response", str);
        } catch (Exception e) {
            Log.d("EX", "" + e.getMessage());
        }

        // Runs after the try, so the URL and result reach Globals.logWsDetails even when the
        // request failed and str is still ""; null stands in the place of form parameters, which a
        // GET does not have.
        Globals.logWsDetails(urllist, null, str);

        return str;
    }

    /**
     * Instance entry point for callers holding a ServerMethod; it adds nothing to getSourceCode.
     */
    public String methodGetSourceCode(String urllist) {
        return getSourceCode(urllist);
    }

    /**
     * Posts a single form field, email, and returns the body read by generateString, with each
     * line ending in a newline. Any exception while building, sending or reading leaves the result
     * at "".
     */
    public static String postFB(Context context, String urllist, String email) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        // Stays "" when the post failed anywhere before generateString returned; a successful call
        // with an empty body also yields "", so the two cases look alike to callers.
        return stringresponse;

    }

    /**
     * Posts the uniqueAddress field and drops the reply after logging it, so the caller cannot
     * tell success from failure.
     */
    public static void postAndroidId(String urllist, String uniqueid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("uniqueAddress", uniqueid));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            String stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }


    }

    /**
     * The field names here are SlcId and ClientId, capitalised, unlike the slc_id spelling most
     * other helpers send; keep that spelling when changing the request.
     */
    public static String getClientRefInfo(Context context, String urllist, String slcid, String clientid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            // The capacity of 1 is only a starting size; the list grows as further pairs are
            // added, here and in every helper that repeats this pattern.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("SlcId", slcid));
            nameValuePairs.add(new BasicNameValuePair("ClientId", clientid));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * Same request shape as postFB: one email field, the response text returned, "" on failure;
     * only the URL the caller passes tells the two apart.
     */
    public static String postNewsLetter(Context context, String urllist, String email) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * Posts product_id, slc_id and staff_id in that order. The values go through unchanged, so the
     * caller must pass ids already in the form the server expects.
     */
    public static String pickProd(String urllist, String presc_prodid, String slcid, String staffId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("product_id", presc_prodid));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            nameValuePairs.add(new BasicNameValuePair("staff_id", staffId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);
        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Posts only slc_id and returns the raw body; an empty string means either a failed request or
     * an empty reply.
     */
    public static String postMembership(String urllist, String slcid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);
        } catch (Exception e) {
        }
        return stringresponse;
    }

    /**
     * The datetime field carries the date string exactly as given; no formatting is applied here,
     * unlike cancelAppt, which builds its own timestamp.
     */
    public static String pickAllProds(String urllist, String slcid, String date) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            nameValuePairs.add(new BasicNameValuePair("datetime", date));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);
        } catch (Exception e) {
        }
        return stringresponse;
    }

    /**
     * Sends the email under login_email rather than email, which is what sets this request apart
     * from postFB and postNewsLetter.
     */
    public static String getPassword(Context context, String urllist, String email) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("login_email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }


    /**
     * Posts slc_id and, only when the whole exchange succeeded, passes the URL, the sent pairs and
     * the reply to Globals.logWsDetails.
     */
    public static String getStylist(Context context, String urllist, String slcid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);
            // Sits inside the try, so a failed request skips this call, unlike getSourceCode,
            // which logs even on failure.
            Globals.logWsDetails(urllist, nameValuePairs, stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * Creates an appointment and reports the outcome as a boolean taken from the reply text. Any
     * exception, including one thrown by getUdid, gives false, and so does a reply without the
     * expected word, so the caller cannot tell the two apart.
     */
    public boolean postData(String urllist, String name, String email, String phone, String service, String appdate, String info, String provid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";
        Log.d("Trying to send", "Trying to send data");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("action", "Add"));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", appdate));
            nameValuePairs.add(new BasicNameValuePair("info", info));
            // Fixed values: action is Add here, where editAppt sends Edit, and the device type is
            // the literal Android.
            nameValuePairs.add(new BasicNameValuePair("user_device_type", "Android"));
            nameValuePairs.add(new BasicNameValuePair("service_providers", provid));
            // getUdid runs while the list is being built, so if it fails the post is abandoned
            // before anything is sent.
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);

            // A case-sensitive substring test over the whole reply: "Inserted" anywhere in the
            // text gives true, while a lower-case "inserted" gives false.
            return stringresponse.contains("Inserted");

        } catch (Exception e) {
        }

        // Reached only through the catch, since the try returns on every other path.
        return false;
    }


    /**
     * Posts email, zipcode and token to the fixed Globals.INTEGRATION_APPT_LIST endpoint instead
     * of a caller-given URL; the token is the one the caller passes, not getUdid's.
     */
    public String postLogin(String email, String zip, String token) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.INTEGRATION_APPT_LIST);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zip));
            nameValuePairs.add(new BasicNameValuePair("token", token));

            // HTTP.UTF_8 is the library's constant for the same "UTF-8" name the other helpers
            // spell out, so the encoding is identical.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * Iris registration; the login field sent depends on type
     * (1 email/password, 2 Facebook, 3 Google, 4 Twitter).
     */
    public String IrisRegister(String email_iris, String zip, int type,
                               String email, String password, String fbid, String gmail, String twitter) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.INTEGRATION_REGISTRATION);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The account email travels as email, separate from the login_email that type 1 adds,
            // so a type 1 request can carry two different addresses.
            nameValuePairs.add(new BasicNameValuePair("email", email_iris));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zip));
            nameValuePairs.add(new BasicNameValuePair("type", "" + type));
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
            // The token goes last, after any login field, and is sent for every type, including
            // values outside 1 to 4.
            nameValuePairs
                    .add(new BasicNameValuePair("token", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * Sends the login field that matches type: 1 sends email and password, 2 the Facebook id, 3
     * the Google value and 4 the Twitter value. Any other type sends only type and token. The
     * token comes from getUdid(), so it follows the registration-id-or-ANDROID_ID rule.
     */
    public String IrisLogin(int type,
                            String email, String password, String fbid, String gmail, String twitter) {
        HttpClient httpclient = new DefaultHttpClient();
        // The endpoint is fixed in Globals.INTEGRATION_USERLOGIN; unlike IrisRegister, no email or
        // zipcode is sent, only type, the login field and the token.
        HttpPost httppost = new HttpPost(Globals.INTEGRATION_USERLOGIN);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("type", "" + type));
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
            nameValuePairs
                    .add(new BasicNameValuePair("token", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * Posts slc_id plus the device token from getUdid, so this call depends on
     * Globals.RegistrationId or SpaHome.ctx being available.
     */
    public String getSlcAppts(String urllist, String slcid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * Posts name, phone and email only; no token or salon id is added, so the URL alone must
     * identify the target.
     */
    public static String postAddAppt(String urllist, String name, String phone, String email) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);
        } catch (Exception e) {
        }

        return stringresponse;

    }


    /**
     * One email field to a caller-supplied URL; the body is logged and returned, or "" on failure.
     */
    public static String postGetRefList(String urllist, String email) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * A GET that reads the body the same way as getSourceCode, with lines joined without
     * separators, but it writes nothing to Globals.logWsDetails and logs nothing on success.
     */
    public static String postGetAvailableAppts(String urllist) {
        String str = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urllist);
        try {
            HttpResponse response = httpClient.execute(request);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder body = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            in.close();
            str = body.toString();
        } catch (Exception e) {
            Log.d("EX", "" + e.getMessage());
        }
        return str;
    }

    /**
     * Posts email and zipcode to Globals.IRIS_APT and returns the reply without logging it.
     */
    public String postIrisLogin(String email, String zip) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.IRIS_APT);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zip));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * The same request as postGetRefList, one email field to the given URL, without logging the
     * reply.
     */
    public static String postReferedList(String urllist, String email) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * Reads the stream to its end and appends a newline after every line, the last one included,
     * so a body of "a\r\nb" becomes "a\nb\n" and an empty body stays "". The stream is closed
     * afterwards whether or not reading failed. Bytes are decoded with the platform default
     * charset, which on Android is UTF-8.
     */
    public static String generateString(InputStream stream) {

        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffer = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();

        try {

            String cur;
            while ((cur = buffer.readLine()) != null) {
                // readLine strips \n, \r and \r\n alike, so all line endings come out as \n;
                // callers parsing JSON see the same text with at most a trailing newline.
                sb.append(cur + "\n");
            }

        } catch (IOException e) {
            // A read failure keeps the lines read so far, so a cut-off reply can come back as
            // partial text rather than "".
            e.printStackTrace();
        }

        try {
            // Closing here releases the response stream for every caller, so nothing may read from
            // that stream after this returns.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }


    /**
     * Returns Globals.RegistrationId when it is non-null and non-empty. Otherwise it falls back to
     * the device's ANDROID_ID, read through SpaHome.ctx. The fallback needs SpaHome.ctx to be set,
     * or this throws. Every caller invokes it inside its try block, so such a failure ends the
     * request with "" (or false in the boolean postData).
     */
    public static String getUdid() {

        String mac = "";
        if (Globals.RegistrationId != null && Globals.RegistrationId.length() > 0) {
            mac = Globals.RegistrationId;
        } else {
            // The Wi-Fi MAC reads 02:00:00:00:00:00 on every device from Android 6, so the
            // fallback is the device's ANDROID_ID.
            mac = Globals.getDeviceId(SpaHome.ctx);
        }

        return mac;

    }

    /**
     * Lists appointments for the salon held in Globals.SALON_ID, tagged with the device id from
     * getUdid, and logs the exchange through Globals.logWsDetails on success.
     */
    public String getAppointmentsList(String urllist) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";
        Log.d("Trying to send", "Trying to send data");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // Appending "" turns SALON_ID into its text form, so a salon id of 42 is sent as "42".
            nameValuePairs.add(new BasicNameValuePair("salonId", Globals.SALON_ID + ""));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Globals.logWsDetails(urllist, nameValuePairs, stringresponse);
        } catch (Exception e) {
        }
        return stringresponse;
    }

    /**
     * Looks up a beacon by its major and minor values, both sent as given; "" comes back on any
     * failure.
     */
    public static String getBeaconInfo(String urllist, String major, String minor) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("major", major));
            nameValuePairs.add(new BasicNameValuePair("minor", minor));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * Sends the caller's list unchanged and logs the exchange on success; the list order is the
     * order of the form fields in the body.
     */
    public String addEditAppt(String urllist, List<NameValuePair> nameValuePairs) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Globals.logWsDetails(urllist, nameValuePairs, stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * String-returning overload of postData that posts the caller's list as it is, with no success
     * test and no logging; it is separate from the boolean postData, which builds its own fields.
     */
    public String postData(String urllist, List<NameValuePair> nameValuePairs) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Edits an appointment at an endpoint whose last path segment is Globals.SALON_ID, then
     * returns the msg field of the JSON reply. It returns "" when the request fails, when the
     * reply is not a JSON object, or when msg is missing, because getString throws in that case.
     */
    public String editAppt(String userid, String name, String email, String phone, String service, String appdate, String info, String status, String provid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://backend.example/wsappoinments/wsAppoinmentSaveEdit/"
                + Globals.SALON_ID);
        String stringresponse = "";
        String message = "";
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
            nameValuePairs.add(new BasicNameValuePair("userid", userid));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", appdate));
            nameValuePairs.add(new BasicNameValuePair("info", info));
            nameValuePairs.add(new BasicNameValuePair("service_providers", provid));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            nameValuePairs.add(new BasicNameValuePair("status_reservation", status));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();

            stringresponse = generateString(inputStream);
            Log.d("DevLog", stringresponse);

            // The reply must be a single JSON object; the trailing newline that generateString
            // adds does not stop the parse.
            JSONObject json = new JSONObject(stringresponse);

            message = json.getString("msg");

            return message;

        } catch (Exception e) {
        }
        // Reached only after an exception, when message is still "".
        return message;
    }

    /**
     * Cancels an appointment by posting the caller's pairs plus a currentDate stamp taken from the
     * device clock. The stamp is added to the caller's own list, so a list reused for a second
     * call carries two currentDate entries.
     */
    public String cancelAppt(String urllist, List<NameValuePair> nameValuePairs) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {

            // Calendar.getInstance uses the device's default time zone, so the stamp is local time
            // with no zone marker.
            Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH) + 1;
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            // Calendar.MONTH counts from 0, hence the + 1. Every field but the year is zero-padded,
            // so 5 March at 9:07 is sent as "-03-05 09:07" after the year.
            nameValuePairs.add(new BasicNameValuePair("currentDate", String.format(Locale.US, "%d-%02d-%02d %02d:%02d",
                    mYear, mMonth, mDay, mHour, mMinute)));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);


        } catch (Exception e) {
        }
        return stringresponse;
    }

    /**
     * Reports whether the device has GPS hardware, not whether location is switched on or
     * permitted; it makes no network call.
     */
    public static boolean isGpsAvailable(Context c) {
        return c.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Posts a category id under the field name category_iid and returns the reply, or "" on
     * failure.
     */
    public static String getServices(String urllist, String categoryId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("category_iid", categoryId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
        } catch (Exception e) {
        }
        return stringresponse;
    }

    /**
     * Posts a service id under service_iid; like getServices, it logs nothing.
     */
    public static String getProviders(String urllist, String serviceId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("service_iid", serviceId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
        } catch (Exception e) {
        }
        return stringresponse;
    }

    /**
     * Posts a list built by the caller and returns the reply without logging; the caller owns the
     * field names and their order.
     */
    public static String scanAvailableAppts(String urllist, List<NameValuePair> nameValuePairs) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Works like scanAvailableAppts apart from the name: the caller's pairs are posted and the raw
     * reply is returned.
     */
    public static String bookAppt(String urllist, List<NameValuePair> postValues) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            httppost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
        } catch (Exception e) {
        }

        return stringresponse;
    }

    /**
     * Registers a client by posting each argument under its own field, with the device token from
     * getUdid added last. Values pass through unchanged, so flags such as emailconfirm must
     * already be in the form the server expects.
     */
    public static String doMillRegister(String urllist, String firstname, String lastname, String gender, String mobile, String homephone, String email,
                                        String birthday, String password, String emailconfirm, String textconfirm, String special, String callme) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
            nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
            nameValuePairs.add(new BasicNameValuePair("gender", gender));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
            nameValuePairs.add(new BasicNameValuePair("homephone", homephone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("emailconfirm", emailconfirm));
            nameValuePairs.add(new BasicNameValuePair("textconfirm", textconfirm));
            nameValuePairs.add(new BasicNameValuePair("special", special));
            nameValuePairs.add(new BasicNameValuePair("callme", callme));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * Posts the five contact fields in a fixed order and returns the reply; nothing is added
     * beyond what the caller passes.
     */
    public static String contactForm(String urllist, String name, String email, String phone, String subject, String message) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("subject", subject));
            nameValuePairs.add(new BasicNameValuePair("message", message));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);

            Log.d("Server response", stringresponse);

        } catch (Exception e) {
        }

        return stringresponse;

    }

    /**
     * Orders a drink by posting the salon, beverage, client and slc ids, all as strings from the
     * caller.
     */
    public static String orderBeverage(String postUrl, String salon_id, String beverage_id, String client_id, String slc_id) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(postUrl);
        String response = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("salon_id", salon_id));
            nameValuePairs.add(new BasicNameValuePair("beverage_id", beverage_id));
            nameValuePairs.add(new BasicNameValuePair("client_id", client_id));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse execute = httpClient.execute(post);
            InputStream inputStream = execute.getEntity().getContent();
            response = generateString(inputStream);
            Log.d("Server response", response);

        } catch (Exception ex) {

        }
        return response;
    }

    /**
     * Builds the checkout form and hands it to postParams, so only an HTTP 200 reply yields text.
     * This method has no try of its own: slc_id must be non-null, because a null makes the length
     * check throw to the caller.
     */
    public static String prodCheckout(String postURL, String customer_id, String email, String f_name, String l_name, String phone,
                                      String address, String city, String state, String zipcode, String cardNumber, String expDate, String CVV, String total_amount,
                                      String date_time, String tax, String slc_id, String clientId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        // The slc_id, clientid and salon_id trio is sent only for a non-empty slc_id; with slc_id
        // "" the form starts at customer_id.
        if (slc_id.length() > 0) {
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            nameValuePairs.add(new BasicNameValuePair("clientid", clientId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
        }
        // customer_id is sent as the literal "0" and description as an empty value.
        nameValuePairs.add(new BasicNameValuePair("customer_id", "0"));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("description", ""));
        nameValuePairs.add(new BasicNameValuePair("business_firstname", f_name));
        nameValuePairs.add(new BasicNameValuePair("business_lastname", l_name));
        nameValuePairs.add(new BasicNameValuePair("business_address", address));
        nameValuePairs.add(new BasicNameValuePair("business_city", city));
        nameValuePairs.add(new BasicNameValuePair("business_state", state));
        nameValuePairs.add(new BasicNameValuePair("business_zipcode", zipcode));
        nameValuePairs.add(new BasicNameValuePair("business_telephone", phone));
        // The shipping fields repeat the name, address, city, state and zip given for the business
        // fields, so both addresses are always the same.
        nameValuePairs.add(new BasicNameValuePair("shipping_firstname", f_name));
        nameValuePairs.add(new BasicNameValuePair("shipping_lastname", l_name));
        nameValuePairs.add(new BasicNameValuePair("shipping_address", address));
        nameValuePairs.add(new BasicNameValuePair("shipping_city", city));
        nameValuePairs.add(new BasicNameValuePair("shipping_state", state));
        nameValuePairs.add(new BasicNameValuePair("shipping_zipcode", zipcode));
        nameValuePairs.add(new BasicNameValuePair("creditcard", cardNumber));
        nameValuePairs.add(new BasicNameValuePair("expiration", expDate));
        nameValuePairs.add(new BasicNameValuePair("cvv", CVV));
        nameValuePairs.add(new BasicNameValuePair("total", total_amount));
        // The invoice field carries date_time, so its format is whatever the caller passes.
        nameValuePairs.add(new BasicNameValuePair("invoice", date_time));
        nameValuePairs.add(new BasicNameValuePair("tax", tax));
        return postParams(postURL, nameValuePairs);

    }


    /**
     * Posts the payment token and grand total through postParams, so any status other than 200
     * yields "".
     */
    public static String doStripePayment(String postURL,
                                         String stripeToken, String grand_total) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("stripeToken", stripeToken));
        nameValuePairs.add(new BasicNameValuePair("grand_total", grand_total));
        return postParams(postURL, nameValuePairs);
    }

    /**
     * Posts salon_id and slc_id through postParams; it takes the salon id as an argument instead
     * of reading Globals.SALON_ID.
     */
    public static String getOrdersList(String postURL, String salonid, String slcid) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("salon_id", salonid));
        nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
        return postParams(postURL, nameValuePairs);
    }

    /**
     * Sends the pairs as a UTF-8 form body over HttpURLConnection and returns the reply only when
     * the status is 200; any other status gives "". Reply lines are joined with no separator, so
     * "a\nb" becomes "ab". An exception during the read returns the lines read so far, because
     * response is built up in place.
     */
    public static String postParams(String requestURL,
                                    List<NameValuePair> postDataParams) {
        String response = "";
        try {
            URL url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 15 seconds, and each read may wait up to 15 seconds for
            // data; a timeout throws and ends the call with whatever text has been gathered.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // getOutputStream starts the request, so the method and flags must be set before this
            // line; setDoOutput(true) is what allows a body to be written.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // getQuery has already percent-encoded every name and value, so the text written
            // through the UTF-8 writer is plain ASCII.
            writer.write(getQuery(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            // getResponseCode waits for the status line and is read before the body, which is
            // fetched only for a 200.
            int responseCode = conn.getResponseCode();

            // Only exactly 200 counts; a 201 or 204 is handled like an error and gives "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
            } else {
                // Leaves response at "" for every non-200 status, and the error body is not read.
                response = "";

            }
        } catch (Exception e) {
            // Failures are printed, not rethrown; the caller sees only the text gathered before
            // the failure, often "".
            e.printStackTrace();
            System.out.println("error response: " + e.getMessage());
        }

        return response;
    }


    /**
     * Joins the pairs into a form-urlencoded string, encoding each name and value as UTF-8 with
     * URLEncoder. For [("a","x y"),("b","1&2")] it returns "a=x+y&b=1%262", and an empty list
     * returns "".
     */
    public static String getQuery(List<NameValuePair> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            // The first flag puts an & between pairs but never before the first, so n pairs
            // produce n-1 separators.
            if (first)
                first = false;
            else
                result.append("&");

            // URLEncoder turns a space into + and escapes characters such as & and =, so a value
            // cannot break the name=value structure.
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Records an order through postParams, with the transaction id sent in the token field; all
     * amounts pass through as the caller's strings.
     */
    public static String postOrder(String postURL, String totalAmount,
                                   String clientid, String s_salonId, String slcid,
                                   String c_fname, String c_lname, String c_email,
                                   String c_phone, String product, String ship_addr,
                                   String grand_total, String tax, String taxvalue,
                                   String shippingcost, String subtotal, String transaction_id) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

        nameValuePairs.add(new BasicNameValuePair("total", totalAmount));
        // As in prodCheckout, clientid, slc_id and salon_id are added only for a non-empty slcid,
        // and a null slcid throws to the caller before any request is made.
        if (slcid.length() > 0) {
            nameValuePairs.add(new BasicNameValuePair("clientid", clientid));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
        }
        nameValuePairs.add(new BasicNameValuePair("fname", c_fname));
        nameValuePairs.add(new BasicNameValuePair("lname", c_lname));
        nameValuePairs.add(new BasicNameValuePair("email", c_email));
        nameValuePairs.add(new BasicNameValuePair("phone", c_phone));
        nameValuePairs.add(new BasicNameValuePair("product", product));
        nameValuePairs.add(new BasicNameValuePair("shipping_address", ship_addr));
        nameValuePairs.add(new BasicNameValuePair("grand_total", grand_total));
        nameValuePairs.add(new BasicNameValuePair("tax", tax));
        nameValuePairs.add(new BasicNameValuePair("tax_value", taxvalue));
        nameValuePairs.add(new BasicNameValuePair("shipping", shippingcost));
        nameValuePairs.add(new BasicNameValuePair("sub_total", subtotal));
        // The token field here holds the transaction id argument, not the device token from
        // getUdid that other helpers send under that name.
        nameValuePairs.add(new BasicNameValuePair("token", transaction_id));

        return postParams(postURL, nameValuePairs);
    }

    /**
     * Records a check-in with the client, slc and salon ids and the check-in time as given. The
     * salon id comes from the int argument, turned into text by appending "", so 7 is sent as "7".
     */
    public static String locationCheckInn(String postURL, String clientId, String slcId, String date, int SALON_ID, String major, String minor) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        String stringresponse = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("checkInTime", date));
            nameValuePairs.add(new BasicNameValuePair("salon_id", SALON_ID + ""));
            // The beacon values are sent only when both are non-empty; if either is "", neither
            // goes out. A null major or minor throws here, inside the try, so the call returns "".
            if (major.length() > 0 && minor.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("major", major));
                nameValuePairs.add(new BasicNameValuePair("minor", minor));
            }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("VRV", "response!!!!!!!!" + stringresponse);
        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Asks for the last beverage a client ordered, posting client_id, slc_id and the salon id from
     * the int argument; the reply is logged and returned.
     */
    public static String lastOrderedBevarage(String postURL, String clientId, String slcId, int SALON_ID) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        String stringresponse = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", SALON_ID + ""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("VRV", "response!!!!!!!!" + stringresponse);

        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Posts the caller's pairs unchanged and returns the reply; unlike cancelAppt, it adds no
     * currentDate.
     */
    public static String cancelBizAppt(String urllist, List<NameValuePair> postValues) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urllist);
        String stringresponse = "";

        try {
            httppost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Fetches the client's points using the client, slc and salon ids. SALON_ID is already a
     * String here, so appending "" leaves it unchanged, except that a null becomes the text
     * "null".
     */
    public static String getMyPoints(String postURL, String clientId, String slcid, String SALON_ID) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        String stringresponse = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            nameValuePairs.add(new BasicNameValuePair("salon_id", SALON_ID + ""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("VRV", "response!!!!!!!!" + stringresponse);

        } catch (Exception e) {

        }
        return stringresponse;
    }

    /**
     * Updates the profile with a multipart post made of an optional JPEG image part plus seven
     * text parts. It returns the reply with lines joined without separators, or null on any
     * exception rather than the "" most helpers return, so callers must check for null.
     */
    public static String putMyProfile(String postURL, String clientid, String slcid, String SALON_ID, String firstname, String lastname,
                                      String email, String phone, Bitmap bm) {
        try {
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            // With bm null, the image part is left out and only the text fields are sent.
            if (bm != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 gives the largest JPEG; the part is named image, with the file name
                // temp.jpg.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                ByteArrayBody bab = new ByteArrayBody(data, "temp.jpg");
                reqEntity.addPart("image", bab);
            }

            // The text parts are added after the image, so when an image is present it comes first
            // in the body.
            reqEntity.addPart("client_id", new StringBody(clientid));
            reqEntity.addPart("slc_id", new StringBody(slcid));
            reqEntity.addPart("salon_id", new StringBody(SALON_ID));
            reqEntity.addPart("firstname", new StringBody(firstname));
            reqEntity.addPart("lastname", new StringBody(lastname));
            reqEntity.addPart("email", new StringBody(email));
            reqEntity.addPart("phone", new StringBody(phone));

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(postURL);
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    (response.getEntity().getContent()), "UTF-8"));
            String sResponse;
            StringBuilder s1 = new StringBuilder();

            while ((sResponse = reader.readLine()) != null) {
                // Lines are joined with no separator, as in getSourceCode.
                s1 = s1.append(sResponse);
            }
            System.out.println("Response: " + s1);
            return s1.toString();
        } catch (Exception e) {
            Log.e(e.getClass().getName(), "" + e.getMessage());
        }
        // Returned only after an exception.
        return null;
    }

    /**
     * Fetches the profile by slc_id and salon_id; a null SALON_ID is sent as the text "null"
     * because of the appended "".
     */
    public static String getMyProfile(String postURL, String slcid, String SALON_ID) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        String stringresponse = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            nameValuePairs.add(new BasicNameValuePair("salon_id", SALON_ID + ""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("VRV", "response!!!!!!!!" + stringresponse);
        } catch (Exception e) {

        }
        return stringresponse;
    }


    /**
     * Runs a form post in a background AsyncTask and hands the reply to the listener on the main
     * thread, which makes it the one network helper callers can use from UI code. execute must be
     * called from the main thread, and the default serial executor runs such tasks one after
     * another. The task keeps the URL, map and listener alive until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public static void makeServiceCall(final String url, final HashMap<String, String> hashMap, final ServiceResponseListener serviceResponseListener) {
        new AsyncTask<Void, Void, String>() {
            // Adds nothing beyond the base behaviour.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Turns each map entry into a form pair. HashMap gives no iteration order, so the
            // field order in the body may differ from the order in which entries were put.
            @Override
            protected String doInBackground(Void... voids) {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                String stringresponse = "";
                try {


                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpResponse response = httpclient.execute(httppost);
                    InputStream inputStream = response.getEntity().getContent();
                    stringresponse = generateString(inputStream);
                    Log.d("Server response", stringresponse);
                    // Logs only after a successful exchange, since it sits inside the try.
                    Globals.logWsDetails(url, nameValuePairs, stringresponse);

                } catch (Exception ex) {

                }
                // Returns "" if any step failed, so the listener receives "" rather than an error.
                return stringresponse;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Globals.log(this, "s : " + s);

                // The listener is called without a null check, so it must be non-null; this call
                // runs on the main thread.
                serviceResponseListener.onServiceResponse(s);
            }
        }.execute();


    }

    /**
     * Prints the URL and the pairs to standard output before sending, then returns the reply, or
     * "" on failure.
     */
    public static String getClientServiceProvider(String postURL, String slcid, String clientid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        String stringresponse = "";
        System.out.println("url: " + postURL);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcid));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            System.out.println("nameValuePairs " + nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream inputStream = response.getEntity().getContent();
            stringresponse = generateString(inputStream);
            Log.d("Server response", stringresponse);
        } catch (Exception e) {

        }
        return stringresponse;
    }
}
