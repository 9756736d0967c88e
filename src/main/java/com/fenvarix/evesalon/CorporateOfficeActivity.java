/*
 * A home-style screen whose six icons send clicks to static SpaHome helpers. The account path
 * reads the saved slc_id preference. If it is non-blank, DownloadAppointments fetches the
 * appointments for that id and opens ConfirmAppts; otherwise BookLogin opens. slcidStr is set in
 * account() before the task starts and is read in doInBackground.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.HomeFooter;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.evesalon.integration.ConfirmAppts;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporateOfficeActivity extends Activity implements View.OnClickListener {

    View headerBack;
    ImageView contactIcon, aboutIcon, giftCardsIcon, staffIcon, galleryIcon, reviewsIcon;
    HomeFooter homeFooter;
    private String slcidStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_corporate);

        headerBack = findViewById(R.id.finish);

        contactIcon = (ImageView) findViewById(R.id.c_ic1);
        aboutIcon = (ImageView) findViewById(R.id.c_ic2);
        giftCardsIcon = (ImageView) findViewById(R.id.c_ic3);
        staffIcon = (ImageView) findViewById(R.id.c_ic4);
        galleryIcon = (ImageView) findViewById(R.id.c_ic5);
        reviewsIcon = (ImageView) findViewById(R.id.c_ic6);

        homeFooter = (HomeFooter) findViewById(R.id.layoutFooter);
        homeFooter.setActivity(this);

        // Only the six icons are given this listener here. The finish, messages, specials and
        // myaccount cases in onClick run only if those views are wired to it somewhere else.
        contactIcon.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        giftCardsIcon.setOnClickListener(this);
        staffIcon.setOnClickListener(this);
        galleryIcon.setOnClickListener(this);
        reviewsIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.finish:
                onBackPressed();

                break;

            case R.id.c_ic1:
                SpaHome.contactUs(this);
                break;

            case R.id.c_ic2:
                SpaHome.aboutUs(this);
                break;

            case R.id.c_ic3:
                SpaHome.giftCards(this);
                break;
            case R.id.c_ic4:
                // Staff and gallery go through SpaHome.dyService with the module lists kept in
                // Globals.
                SpaHome.dyService("Staff", Globals.staff2);
                break;
            case R.id.c_ic5:
                SpaHome.dyService("Gallery", Globals.gallery);
                break;
            case R.id.c_ic6:
                SpaHome.reviews(this);
                break;

            case R.id.messages:
                SpaHome.messages(this);
                break;

            case R.id.specials:
                SpaHome.specials(this);
                break;

            case R.id.myaccount:
                account();
                break;

            default:
                break;
        }

    }

    void account() {
        // Set before branching, so it holds for both the appointment fetch and the login screen.
        Globals.LOGIN_TYPE = 1;
        slcidStr = Globals.loadPreferences(this, "slc_id");
        // Trimmed first, so a value of only spaces counts as no id and leads to login.
        if (slcidStr.trim().length() > 0) {
            new DownloadAppointments().execute();
        } else {
            login();
        }
    }

    void login() {
        startActivity(new Intent(this, BookLogin.class));
    }

    /**
     * Shows a progress dialog, fetches the appointments for slcidStr from Globals.URL_SLC_APPTS in
     * the background, and reacts to the raw reply in onPostExecute.
     */
    public class DownloadAppointments extends AsyncTask<Void, Integer, String> {

        String txt;
        ProgressDialog pd;

        /**
         * Checks run on the raw text. An empty response shows a connection alert. A response
         * containing "status" opens ConfirmAppts, or shows that alert when it is not JSON. Any
         * other response does nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.cancel();
            String txt = result;
            if (txt.equals(""))
                Globals.showAlert(CorporateOfficeActivity.this, "",
                        "Cannot connect to the server. Please try again later.");
            else if (txt.contains("status")) {
                try {
                    JSONObject obj = new JSONObject(txt);
                    // Checked as a substring of the raw text first. "mill" or "biz" in any case
                    // sets the flag true, for example "MILL", while "spa" sets it false. With no
                    // appt_type, isMillorBiz keeps its previous value.
                    if (txt.contains("appt_type")) {
                        String appt_type = obj.getString("appt_type");
                        if (appt_type.equalsIgnoreCase("mill") || appt_type.equalsIgnoreCase("biz")) {
                            ConfirmAppts.isMillorBiz = true;
                        } else
                            ConfirmAppts.isMillorBiz = false;
                    }
                    // Opens as soon as the reply parses. The value of "status" is never read.
                    Intent i = new Intent(CorporateOfficeActivity.this, ConfirmAppts.class);
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Globals.showAlert(CorporateOfficeActivity.this, "",
                            "Cannot connect to the server. Please try again later.");
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(CorporateOfficeActivity.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // getSlcAppts is called on a new ServerMethod instance, unlike the static calls in the
            // other screens.
            ServerMethod sm = new ServerMethod();
            return sm.getSlcAppts(Globals.URL_SLC_APPTS, slcidStr);
        }
    }

}
