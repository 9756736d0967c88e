/*
 * Shows the salon's contact text. onCreate sets up the header and footer and starts
 * DownloadFilesTask. That task fetches Globals.CONTACT_US and builds the text from two JSON keys
 * in the background, then sets the TextView or shows an error on the main thread.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends Activity {

    Context ctx;
    TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        ctx = this;

        tv = (TextView) findViewById(R.id.textView2);
        Header hd = (Header) findViewById(R.id.header);
        hd.setActivityAndTitle(ContactUs.this, "CONTACT US");

        Footer footer = (Footer) findViewById(R.id.footer);
        footer.setActivity(this);

        new DownloadFilesTask().execute();

    }

    /**
     * Fetches the contact text off the main thread. txt is assigned only if both JSON keys parse;
     * otherwise an error alert shows instead.
     */
    private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog pd;
        /**
         * Written in doInBackground and read in onPostExecute, which runs only after the
         * background step finishes.
         */
        String txt;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closes the progress dialog before either the text or the error alert appears.
            pd.cancel();
            if (txt == null) Globals.showAlert(ContactUs.this, "Error", "Please try again later");
            else tv.setText(txt);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(ContactUs.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String response = ServerMethod.getSourceCode(Globals.CONTACT_US);
            JSONObject jObject;
            try {
                jObject = new JSONObject(response);
                // Example: config_contactus "Open daily" and config_emailid "desk" give "Open
                // daily\nEmail:desk". A missing key throws before assignment, so txt stays null.
                txt = jObject.getString("config_contactus") + "\nEmail:" + jObject.getString("config_emailid");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is always null. onPostExecute decides from txt, not from this value.
            return null;
        }

    }
}
