/*
 * onCreate sets up an empty list with ReferedFriendList.FriendsAdapter, shows the share button and
 * starts GetReferrals. The task first looks up the client's email through clientEmail, then
 * fetches the referred persons for that email and builds ReferObj rows in its own list.
 * onPostExecute, back on the main thread, adds them to friends and refreshes the adapter. When no
 * rows result, the server's msg or a retry text goes to the empty view. clientEmail makes a
 * blocking server call, so it runs off the main thread, here and in MyRewards.
 */
package com.fenvarix.evesalon.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The referrals the logged-in client sent (extras "ref_link" and "name" from ReferMain2), and a
 * button to share the link again.
 */
public class MyReferrals extends Activity {
    /**
     * The adapter's backing list; it is changed only on the main thread, in onPostExecute.
     */
    ArrayList<ReferObj> friends = new ArrayList<>();
    ReferedFriendList.FriendsAdapter adapter;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_list);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Referrals Sent");
        empty = (TextView) findViewById(R.id.rl_empty);
        adapter = new ReferedFriendList.FriendsAdapter(this, friends);
        ((ListView) findViewById(R.id.listView1)).setAdapter(adapter);

        View share = findViewById(R.id.rl_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME + " referral");
                // Built at tap time from the intent extras: "Hi," followed by the link on its own
                // line, then a sentence naming the salon and the referring client.
                send.putExtra(Intent.EXTRA_TEXT, "Hi,\n" + getIntent().getStringExtra("ref_link")
                        + "\nYou are referred to " + Globals.SALON_NAME + " by "
                        + getIntent().getStringExtra("name") + ".");
                startActivity(Intent.createChooser(send, "Share via"));
            }
        });
        new GetReferrals().execute();
    }

    /**
     * The client's email from the referrer details (REFERRAR_ADD, by the stored slc_id and
     * client_id), "" when they cannot be had.
     */
    static String clientEmail(Context ctx) {
        try {
            // Both ids come from preferences saved at log-in. A reply without referrer_details or
            // email throws, and the method yields "".
            JSONObject obj = new JSONObject(ServerMethod.getClientRefInfo(ctx, Globals.REFERRAR_ADD,
                    Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id")));
            return obj.getJSONObject("referrer_details").getString("email");
        } catch (JSONException e) {
            return "";
        }
    }

    class GetReferrals extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        ArrayList<ReferObj> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(MyReferrals.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String email = clientEmail(MyReferrals.this);
            // Without an email the list request is skipped, and the retry text becomes the
            // empty-view message.
            if (email.length() == 0)
                return "Please try again later";
            try {
                JSONObject obj = new JSONObject(ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST, email));
                JSONArray arr = obj.getJSONArray("referred_persons");
                // Every field is read with getString, so one missing key throws. Rows built before
                // that stay in list, but the result becomes the retry text.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.getJSONObject(i);
                    ReferObj ref = new ReferObj();
                    ref.setRedeem(jObj.getString("redeemed"));
                    ref.setAddedon(jObj.getString("added_on"));
                    ref.setRefered_email(jObj.getString("referred_email"));
                    ref.setRefered_name(jObj.getString("referred_name"));
                    ref.setSource(jObj.getString("source"));
                    list.add(ref);
                }
                return obj.getString("msg");
            } catch (JSONException e) {
                return "Please try again later";
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            pd.dismiss();
            // Copied here rather than in doInBackground, so the adapter's list changes only on the
            // main thread.
            friends.addAll(list);
            adapter.notifyDataSetChanged();
            // The message is shown only when nothing was listed; when rows exist, the server's msg
            // is not displayed.
            if (friends.isEmpty()) {
                empty.setText(msg);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }
}
