/*
 * Shows the refer-a-friend screen. On create, ClientReferInfo loads the referrer's details and the
 * referral settings for the stored "slc_id" and "client_id", fills the title, description and
 * totals, and sets name, email, terms and refId. onClick dispatches by view id to a terms alert,
 * an info web page, the rewards and sent-referrals screens, or one of five share channels. Each
 * share channel builds its link through genrefLink with a one-letter source tag, and it runs only
 * when refId is non-empty, which is true only after a successful info load.
 */
package com.fenvarix.evesalon.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.webview.WebviewLoad;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMain2 extends Activity implements View.OnClickListener {

    Context ctx;
    ImageButton friend, add, rewards, referedlist;
    /**
     * Starts from the "integrationMail" preference and is replaced by the server's referrer email
     * when ClientReferInfo succeeds; getReferedFriends posts this value.
     */
    String email;
    /**
     * Both stay empty until ClientReferInfo succeeds. refId is set after name, so a non-empty
     * refId means name is set too.
     */
    String name = "", refId = "";
    EditText refText;
    TextView refTitle, totalRef, totalAmount;
    String terms = "";
    String refTitleStr = "", refAmountStr = "", rewardAmountStr = "";
    String refDescStr = "", rewardTitleStr = "", rewardDescStr = "";
    int totalRefCount, totalRefAmount;
    /**
     * Records the share channel chosen last: 0 email, 1 SMS, 2 Facebook, 3 Twitter, 4 generic
     * share.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.refer_a_friend_new);

        ((Header) findViewById(R.id.header)).setActivityAndTitle(this,
                "Refer A Friend");

        refText = (EditText) findViewById(R.id.reftext);
        refTitle = (TextView) findViewById(R.id.reftitle);
        totalRef = (TextView) findViewById(R.id.totalReferrals);
        totalAmount = (TextView) findViewById(R.id.totalAmount);

        email = Globals.loadPreferences(ctx, "integrationMail");
        new ClientReferInfo().execute();
    }

    @Override
    public void onClick(View v) {

        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.terms:
                // terms stays empty until the info loads, so before then the alert has no text.
                Globals.showAlert(ctx, "Terms & Conditions", terms);
                break;
            case R.id.moreinfo:
                Intent webViewLoad = new Intent(this, WebviewLoad.class);
                webViewLoad.putExtra("title", "Referral Credits");
                webViewLoad.putExtra("url", Globals.URL_REFERRAL_INFO);
                startActivity(webViewLoad);
                break;
            case R.id.referralrewards:
                startActivity(new Intent(this, MyRewards.class));
                break;
            // Not gated on refId. Before ClientReferInfo succeeds, the link carries an empty
            // referrer id and the name extra is empty.
            case R.id.referralsusent:
                Intent intent = new Intent(this, MyReferrals.class);
                intent.putExtra("ref_link", genrefLink("o"));
                intent.putExtra("name", name);
                startActivity(intent);
                break;
            case R.id.ref1:
                type = 0;
                // An empty refId means the info load has not finished or did not succeed, so the
                // user gets a retry alert instead of a link with no referrer id.
                if (refId.length() > 0)
                    emailRef();
                else
                    Globals.showAlert(ctx, "", "Please try again later");
                break;
            case R.id.ref2:
                type = 1;
                if (refId.length() > 0)
                    smsRef();
                else
                    Globals.showAlert(ctx, "", "Please try again later");

                break;
            case R.id.ref3:
                type = 2;
                if (refId.length() > 0)
                    fbRef();
                else
                    Globals.showAlert(ctx, "", "Please try again later");
                break;
            case R.id.ref4:
                type = 3;
                if (refId.length() > 0)
                    twitterRef();
                else
                    Globals.showAlert(ctx, "", "Please try again later");
                break;
            case R.id.ref5:
                type = 4;
                if (refId.length() > 0)
                    globalRef();
                else
                    Globals.showAlert(ctx, "", "Please try again later");
                break;
        }
    }

    /**
     * Prefers the Twitter app. Among the activities that take an ACTION_SEND text intent, it picks
     * the first whose package starts with the Twitter package name and targets that activity
     * directly. If none is found, it opens the web tweet intent with the message URL-encoded into
     * the text parameter and shows a toast.
     */
    void twitterRef() {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("t"));
        tweetIntent.setType("text/plain");
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        if (resolved) {
            startActivity(tweetIntent);
        } else {
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("t"));
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getAppendRefLinkStr("t"))));
            startActivity(i);
            Toast.makeText(this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shares only the bare link, tagged "f", not the full message. It looks for a package starting
     * with "com.facebook", compared in lower case, and restricts the send to that package. If none
     * is found, it opens the web sharer page with the link instead.
     */
    void fbRef() {

        Intent intent = new Intent(
                android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, genrefLink("f"));

        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager()
                .queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.facebook")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
                    + genrefLink("f");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        startActivity(intent);
    }

    /**
     * Lets the user pick any app that accepts plain text; the message carries the tag "o".
     */
    void globalRef() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + Globals.SALON_NAME + " referral");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("o"));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * The message/rfc822 type narrows the chooser to email clients; the body is the full message
     * tagged "m".
     */
    void emailRef() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        email.putExtra(Intent.EXTRA_SUBJECT, "" + Globals.SALON_NAME + " referral");
        email.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("m"));
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    /**
     * The "sms:" URI carries no number, so the messaging app asks for the recipient; the body goes
     * in the sms_body extra, tagged "s".
     */
    void smsRef() {
        Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intentsms.putExtra("sms_body", (getAppendRefLinkStr("s")));
        startActivity(intentsms);
    }

    // Referral link: salon id, referrer id and source, base64-encoded three times
    String genrefLink(String appendStr) {
        // For SALON_ID S, refId "42" and tag "m", param is "S-42-m". It is base64-encoded here and
        // twice more below, and only the final text is URL-encoded, since base64 output can
        // contain "+", "/" and "=".
        String param = Globals.SALON_ID + "-" + refId + "-" + appendStr + "";
        String base64Str = Globals.base64Encode(param);
        base64Str = URLEncoder.encode(Globals.base64Encode(Globals
                .base64Encode(base64Str)));
        return "https://referrals.example/getData/referral2_voucherCode/"
                + base64Str + "";
    }

    /**
     * Builds the shared message: a greeting, the link on its own line, then the salon name and the
     * referrer's name. Calls with the same tag produce the same text.
     */
    String getAppendRefLinkStr(String appendStr) {
        return "Hi,\n" + genrefLink(appendStr) + "\nYou are referred to "
                + Globals.SALON_NAME + " by " + name + ".\n"
                + "Fill your information and click Submit to get the referral code to your email.";
    }

    /**
     * Fetches and parses the same way as ReferMain's task. Here only a null result counts as an
     * error; any other result with an empty list becomes the alert text, so an empty reply shows
     * an empty alert.
     */
    class getReferedFriends extends AsyncTask<Void, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pd = new CustomProgressDialog(ReferMain2.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            String reply = ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST, email);

            try {
                ReferedFriendList.rObj.clear();

                JSONObject obj = new JSONObject(reply);
                boolean status = obj.getBoolean("status");
                String message = obj.getString("msg");
                if (!status) {

                    return message;
                }

                JSONArray jArray = obj.getJSONArray("referred_persons");

                if (jArray.length() == 0) {
                    return message;
                }

                for (int i = 0; i < jArray.length(); i++) {
                    ReferObj referred = new ReferObj();

                    JSONObject jObj = jArray.getJSONObject(i);
                    String referred_redeem = jObj.getString("redeemed");
                    String referred_addedon = jObj.getString("added_on");
                    String referred_email = jObj.getString("referred_email");
                    String referred_name = jObj.getString("referred_name");
                    String referred_source = jObj.getString("source");

                    referred.setRedeem(referred_redeem);
                    referred.setAddedon(referred_addedon);
                    referred.setRefered_email(referred_email);
                    referred.setRefered_name(referred_name);
                    referred.setSource(referred_source);

                    ReferedFriendList.rObj.add(referred);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

            return reply;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            pd.dismiss();

            if (result == null) {
                Globals.showAlert(ctx, "Error", "Please try again later");
            } else if (ReferedFriendList.rObj.size() == 0) {
                Globals.showAlert(ctx, Globals.SALON_NAME, result);
            } else {

                startActivity(new Intent(ReferMain2.this, ReferedFriendList.class));
            }
        }
    }

    /**
     * Loads the referrer's details and settings behind a progress dialog that the user cannot
     * cancel.
     */
    class ClientReferInfo extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(ctx);
            pd.setMessage("Please wait....");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Sends the "slc_id" and "client_id" preferences to the REFERRAR_ADD endpoint. Parsing
            // waits for onPostExecute, which runs on the UI thread where the views can be updated.
            return ServerMethod.getClientRefInfo(ctx,
                    Globals.REFERRAR_ADD, Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id"));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            try {
                JSONObject resObj = new JSONObject(result);
                boolean status = resObj.getBoolean("status");
                // A true status needs both objects and every key read below. A missing key throws
                // JSONException, leaving the earlier fields set but refId still empty.
                if (status) {
                    JSONObject refDetails = resObj
                            .getJSONObject("referrer_details");
                    JSONObject refSettings = resObj
                            .getJSONObject("referral_settings");
                    refTitleStr = refSettings.getString("referrals_title");
                    refDescStr = refSettings.getString("referrals_description");
                    rewardDescStr = refSettings
                            .getString("reward_description");
                    terms = refSettings.getString("terms_conditions");
                    email = refDetails.getString("email");
                    name = refDetails.getString("name");
                    refTitle.setText(Html.fromHtml(refTitleStr));
                    refText.setText(Html.fromHtml(rewardDescStr + "<br>" + refDescStr));
                    totalRef.setText(resObj.getString("total_referrals_count"));
                    // rewards_total_amount is shown as text with a dollar sign in front; it is not
                    // parsed as a number.
                    totalAmount.setText("$"
                            + resObj.getString("rewards_total_amount"));
                    // Set last, so refId becomes non-empty only when every earlier read succeeded,
                    // and only then do the share buttons send a link.
                    refId = "" + resObj.getInt("id");
                } else {
                    // With status false refId stays empty, so any share button shows the retry
                    // alert.
                    Globals.showAlertAndGoBack(ctx, "", resObj.getString("message"));
                }
            } catch (JSONException e) {
                // A parse failure, including a missing key in the status true branch, shows a
                // generic message instead of the server's.
                e.printStackTrace();
                Globals.showAlertAndGoBack(ctx, "",
                        "Some thing went wrong. Please try again later");
            }
        }
    }
}
