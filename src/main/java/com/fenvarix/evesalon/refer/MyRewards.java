/*
 * Sets the title in the constructor and replaces load with a GetRewards task. The task looks up
 * the client's email with MyReferrals.clientEmail and, if one is found, posts it to REFER_REWARDS.
 * The raw reply then goes to ReferMy's showRewards together with "rewards".
 */
package com.fenvarix.evesalon.refer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;

/**
 * The referral rewards the logged-in client earned (REFER_REWARDS, by the client's email), shown
 * as ReferMy shows vouchers.
 */
public class MyRewards extends ReferMy {

    public MyRewards() {
        title = "Referral Rewards";
    }

    @Override
    void load() {
        new GetRewards().execute();
    }

    class GetRewards extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(MyRewards.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String email = MyReferrals.clientEmail(MyRewards.this);
            // An empty email skips the request and passes "", so showRewards receives an empty
            // string instead of a reply.
            return email.length() == 0 ? "" : ServerMethod.postGetRefList(Globals.REFER_REWARDS, email);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Runs on the main thread once the progress dialog is closed.
            showRewards(result, "rewards");
        }
    }
}
