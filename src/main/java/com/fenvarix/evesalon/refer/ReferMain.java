/*
 * Shows the referral menu, where three buttons open other referral screens and the fourth fetches
 * the user's referred friends. For that fetch it uses the email stored under "reviewEmail", or
 * asks for one and validates and saves it, then runs getReferedFriends. That task posts the email
 * off the UI thread and refills the static ReferedFriendList.rObj from the JSON reply. Back on the
 * UI thread it either opens ReferedFriendList or shows an alert. The list is shared state: each
 * fetch clears it and the list screen reads it.
 */
package com.fenvarix.evesalon.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMain extends Activity {

	Context ctx;
	ImageButton friend, add, rewards,referedlist;
	/**
	 * Set before each getReferedFriends run; doInBackground reads this field instead of taking a
	 * parameter.
	 */
	String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.refer_main);

		((Header) findViewById(R.id.header))
				.setActivityAndTitle(this, "REFERRAL");

		friend = (ImageButton) findViewById(R.id.refer_friend);
		add = (ImageButton) findViewById(R.id.refer_add);
		rewards = (ImageButton) findViewById(R.id.refer_rewards);
		referedlist=(ImageButton)findViewById(R.id.refer_friendlist);
		friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ReferMain.this, ReferFriend.class));
			}
		});

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ReferMain.this, ReferAdd.class));
			}
		});
		rewards.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ReferMain.this, ReferMy.class));
			}
		});
		referedlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A saved non-blank email skips the prompt; otherwise the dialog asks for one.
				email=Globals.loadPreferences(ctx, "reviewEmail");
				if(email.trim().length()>0){
					
					new getReferedFriends().execute();
				}else{
					AlertDialog.Builder alert=new AlertDialog.Builder(ctx);
					alert.setTitle("Email Address");
					alert.setMessage("Please enter your email address to get your referrals");
					final EditText input=new EditText(ctx);
					alert.setView(input);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							email=input.getText().toString();
							// Only a non-empty address that passes Globals.emailValidate is saved
							// and fetched, so later taps go straight to the fetch. An invalid
							// entry only shows a toast, and the user must tap again.
							if(email.length()>0 && Globals.emailValidate(email)){
								dialog.dismiss();
								Globals.savePreferences(ctx, "reviewEmail", email);
								new getReferedFriends().execute();
								
							}else{
								Toast.makeText(ctx,"Please enter valid email address.", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// Cancel just closes the dialog; nothing is saved or fetched.
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					alert.show();
				}
			}
		});
	}
	/**
	 * Posts email to the referred-friends endpoint and returns a string. onPostExecute uses that
	 * string together with the size of ReferedFriendList.rObj.
	 */
	class getReferedFriends extends AsyncTask<Void, Integer, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Shown until onPostExecute dismisses it, whatever the outcome.
            pd = new CustomProgressDialog(ReferMain.this);

            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            String reply = ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST, email);

            try {
                // Cleared first so a failed or empty reply leaves no entries from an earlier
                // fetch, and the empty list then selects the alert branch.
                ReferedFriendList.rObj.clear();

                JSONObject obj = new JSONObject(reply);
                boolean status = obj.getBoolean("status");
                String message = obj.getString("msg");
                // With status false the server msg is returned; the list stays empty, so
                // onPostExecute shows that msg.
                if (!status) {

                    return message;
                }

                JSONArray jArray = obj.getJSONArray("referred_persons");

                if (jArray.length() == 0) {
                    return message;
                }

                // Each entry needs all five keys. A missing key throws JSONException, which ends
                // the loop; the entries added so far are kept and the raw reply is returned.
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

            // Reached after a full parse or a JSONException. From here the list size, not this
            // text, decides whether the list screen opens.
            return reply;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            pd.dismiss();

            // An empty result (no reply) shows an error alert. An empty list shows the returned
            // text, which is the server msg or the raw response after a parse failure. Otherwise
            // the list screen opens.
            if (result == null || result.length() == 0) {
                Globals.showAlert(ctx, "Error", "Please try again later");
            } else if (ReferedFriendList.rObj.size() == 0) {
                Globals.showAlert(ctx, Globals.SALON_NAME, result);
            } else {

                startActivity(new Intent(ReferMain.this, ReferedFriendList.class));
            }
        }
    }

}
