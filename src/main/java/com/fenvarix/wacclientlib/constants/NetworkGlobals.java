/*
 * Offers blocking helpers for a connectivity check, an HTTP GET, a form-encoded POST and a
 * raw-body POST; each request helper returns the response body as a string, or null when it
 * catches an error. PerformAsyncTaskProcess runs one of these off the UI thread. It registers the
 * caller's receiver for an event name before starting and picks the request by its flag.
 * Afterwards it broadcasts the body locally under that event name, showing an error alert first
 * when the result is null.
 */
package com.fenvarix.wacclientlib.constants;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkGlobals {
    /**
     * Checks to see if the device is connected to the internet.
     */
    public static boolean haveInternet(Context c) {
        // getActiveNetworkInfo returns null when no network is active, so the check below yields
        // false instead of throwing.
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    /**
     * Performs a GET request to the server then returns the response as a string
     */
    public static String performHttpGet(String passedurl) {
        // Stays null if creating the client, executing the request or reading the body throws,
        // which callers treat as failure.
        String finalResult = null;
        try {
            // A fresh client is built per call, so nothing is shared between requests.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(passedurl));
            // The body is read whatever the status code, so an error page comes back as an
            // ordinary string.
            finalResult = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            Log.d("[GET REQUEST]", "Network exception", e);
        }

        return finalResult;
    }

    /**
     * Performs a POST request to the server then returns the response as a string
     */
    public static String postParams(String passedurl, List<NameValuePair> values) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(passedurl);
        String finalResult = null;

        // Only ClientProtocolException and IOException are caught here, giving null; runtime
        // exceptions such as those from bad pairs propagate to the caller, unlike in the other two
        // helpers.
        try {
            // Encodes the pairs as UTF-8 form fields, so a=1 and b="x y" become a=1&b=x+y.
            httppost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            finalResult = EntityUtils.toString(response.getEntity());

        } catch (ClientProtocolException e) {
            Log.d("[POST REQUEST]", "Network exception", e);
        } catch (IOException e) {
            Log.d("[POST REQUEST]", "Network exception", e);
        }
        return finalResult;
    }

    /**
     * Performs a POST request with postdata as the raw body (UTF-8), then returns the response as a
     * string, or null on any error
     */
    public static String postData(String passedurl, String postdata) {
        try {
            HttpPost httppost = new HttpPost(passedurl);
            httppost.setEntity(new StringEntity(postdata, HTTP.UTF_8));
            return EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs one HTTP helper off the UI thread and delivers its body as the "message" extra of a
     * local broadcast named eventName.
     */
    public static class PerformAsyncTaskProcess extends AsyncTask<Void, Void, String> {

        int flag;
        Context ctx;
        String url;
        String postData;
        List<NameValuePair> values;
        ProgressDialog pd;
        /**
         * Governs both creating and dismissing pd, so pd exists in onPostExecute exactly when this
         * is true.
         */
        boolean shouldShowProgress;
        String eventName;
        BroadcastReceiver receiver;

        public PerformAsyncTaskProcess(int flag, Context ctx, String url, String postData, List<NameValuePair> values, String eventName, BroadcastReceiver receiver, boolean shouldShowProgress) {
            this.flag = flag;
            this.ctx = ctx;
            this.url = url;
            this.postData = postData;
            this.values = values;
            this.shouldShowProgress = shouldShowProgress;
            this.eventName = eventName;
            this.receiver = receiver;
        }//end AsyncTaskProcess


        @Override
        protected String doInBackground(Void... params) {
            // Any flag other than 1, 2 or 3 leaves this empty string, which is not null, so no
            // alert appears and listeners receive just "\n\n".
            String resp = "";

            // 1: GET, 2: POST with params, 3: POST raw data
            if (flag == 1) resp = performHttpGet(url);
            else if (flag == 2) resp = postParams(this.url, this.values);
            else if (flag == 3) resp = postData(this.url, this.postData);
            return resp;
        }//end doInBackground

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Matches the check in onPreExecute, the only place pd is created.
            if (shouldShowProgress) pd.dismiss();
            String finalMsg = "";

            // Only null counts as failure. Flags 1, 2 and 3 return null on error.
            if (result == null) {
                finalMsg = "";
                // Listeners still get a broadcast after the alert, with "\n\n" as its message.
                LibGlobals.showAlert(ctx, "Error", "Please check your network connection and try again.");
            } else finalMsg = result;

            Intent intent = new Intent(eventName);
            // Two newlines are always appended, so a body of {"status":true} arrives as
            // {"status":true}\n\n and readers may need to trim it.
            intent.putExtra("message", finalMsg + "\n\n");
            // Sent whether or not a receiver was registered in onPreExecute.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }


        //onPreExecute
        protected void onPreExecute() {
            super.onPreExecute();

            if (shouldShowProgress) {
                pd = new ProgressDialog(ctx);
                pd.setMessage("Loading..");
                pd.show();
            }

            // Registering here, before the request starts, puts the receiver in place before
            // onPostExecute broadcasts; with a null or empty name, or no receiver, nothing is
            // registered.
            if (eventName != null && eventName.length() > 0 && receiver != null)
                LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(eventName));
        }//end onPreExecute


    }//end PerformAsyncTaskProcess
}
