/*
 * Shows a loyalty punch card of up to 20 slots in four rows of five and drives the punch and
 * redemption flow. onCreate reads the user id from the "loyalty" preferences into the static
 * userid and starts LoadCard, which fetches the earned and required counts as strings. LoadCard's
 * UI step parses the counts and calls showRequiredPunches, which reveals the needed slots and then
 * calls showEarnedPunches to mark the earned ones and enable the next slot. Tapping a punch button
 * opens LoyaltyAuth, whose result either opens the redemption dialog or reloads the card. The
 * static fields are shared with LoyaltyAuth, which reads userid and writes the punch_update
 * fields.
 */
package com.fenvarix.evesalon.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoyaltyMain extends Activity {
	/**
	 * showRequiredPunches shows or hides imagesmain's children 0–3 row by row; images1 to images4
	 * each hold five slots addressed by index 0–4.
	 */
	LinearLayout imagesmain, images1, images2, images3, images4;
	Button iv1, iv2, iv3,iv4, iv5, iv6, iv7, iv8, iv9, iv10, iv11, iv12, iv13, iv14, iv15,
			iv16, iv17, iv18, iv19, iv20;
	/**
	 * These fields are static so the AsyncTasks and LoyaltyAuth can share them. LoadCard writes
	 * punch, punch_req, status, msg, offer and prize, and both SendCode classes write punch_equal,
	 * punch_update_status and punch_update_msg.
	 */
	static String punch, punch_req, userid, punch_equal, punch_update_status, punch_update_msg;
	static String status, msg, prize, offer;
    TextView infoText;
	String auth_code;
	/**
	 * Becomes 1, 2 or 3 when the required count needs two, three or four rows; it stays -1 for a
	 * single row or when nothing is drawn.
	 */
	int check = -1;
	TextView offerText;
	/**
	 * punches is the earned count and pun_req the required count. Both are parsed from the server
	 * strings in LoadCard.
	 */
	int punches, pun_req;
	/**
	 * Filled in onCreate in the order i1 to i20, so index k holds the button for slot k+1.
	 */
	ArrayList<Button> punchButtons = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_main);
        Header header = (Header)this.findViewById(R.id.header);
        header.setActivityAndTitle(this, "Loyalty Program");
        infoText = header.getRightTextView();
        infoText.setText("Info");
		imagesmain = (LinearLayout) findViewById(R.id.imageslayout);
		images1 = (LinearLayout) findViewById(R.id.images1);
		images2 = (LinearLayout) findViewById(R.id.images2);
		images3 = (LinearLayout) findViewById(R.id.images3);
		images4 = (LinearLayout) findViewById(R.id.images4);
		
		offerText = (TextView) findViewById(R.id.offer);
		punchButtons.add((Button) findViewById(R.id.i1));
		punchButtons.add((Button) findViewById(R.id.i2));
		punchButtons.add((Button) findViewById(R.id.i3));
		punchButtons.add((Button) findViewById(R.id.i4));
		punchButtons.add((Button) findViewById(R.id.i5));
		punchButtons.add((Button) findViewById(R.id.i6));
		punchButtons.add((Button) findViewById(R.id.i7));
		punchButtons.add((Button) findViewById(R.id.i8));
		punchButtons.add((Button) findViewById(R.id.i9));
		punchButtons.add((Button) findViewById(R.id.i10));
		punchButtons.add((Button) findViewById(R.id.i11));
		punchButtons.add((Button) findViewById(R.id.i12));
		punchButtons.add((Button) findViewById(R.id.i13));
		punchButtons.add((Button) findViewById(R.id.i14));
		punchButtons.add((Button) findViewById(R.id.i15));
		punchButtons.add((Button) findViewById(R.id.i16));
		punchButtons.add((Button) findViewById(R.id.i17));
		punchButtons.add((Button) findViewById(R.id.i18));
		punchButtons.add((Button) findViewById(R.id.i19));
		punchButtons.add((Button) findViewById(R.id.i20));
		// Each listener ignores which button was tapped; they all open LoyaltyAuth with request
		// code 1, which onActivityResult checks.
		for (int i = 0; i < punchButtons.size(); i++) {
			punchButtons.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(LoyaltyMain.this, LoyaltyAuth.class);
					startActivityForResult(i,1);
				}
			});
		}

        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Globals.showAlert(LoyaltyMain.this,
                        "Loyalty",getResources().getString(R.string.loyalty_info));
            }
        });

		// Every punch button starts unclickable until the card has loaded.
		clickables();

		SharedPreferences prefs = getSharedPreferences("loyalty",
				MODE_PRIVATE);
		// Falls back to "0" when no id is saved, so the request paths then carry 0 as the user id.
		userid = prefs.getString("user_id", "0");

		if(Globals.haveInternet(LoyaltyMain.this)){
			new LoadCard().execute();}
		else{
			Globals.showAlertAndGoBack(LoyaltyMain.this,
					"Loyalty",
					"Please check your internet connection and try again later.",false);
		}
	}

	/**
	 * showEarnedPunches calls this before each call that makes a single slot clickable.
	 */
	private void clickables() {
		for (int i = 0; i < punchButtons.size(); i++) {
			punchButtons.get(i).setClickable(false);
		}
	}

	/**
	 * Works the same way as LoyaltyAuth.generateString: a "\n" after every line, partial text kept
	 * on IOException, and the stream closed afterwards.
	 */
	public static String generateString(final InputStream stream) {
		final InputStreamReader reader = new InputStreamReader(stream);
		final BufferedReader buffer = new BufferedReader(reader);
		final StringBuilder sb = new StringBuilder();
		try {
			String cur;
			while ((cur = buffer.readLine()) != null) {
				sb.append(cur + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Asks for the code in a dialog with capital-letter input. OK stores the entry in auth_code
	 * and runs SendCode when a connection exists, a blank entry only shows a toast, and Cancel
	 * does nothing.
	 */
	private void alertDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(LoyaltyMain.this);

		alert.setTitle("Please enter the authorization code. The front desk can help you with the code.");
		// Set an EditText view to get user input
		final EditText input = new EditText(LoyaltyMain.this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		alert.setView(input);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						auth_code = input.getText().toString();

						if (auth_code.trim().length() > 0) {
							// sending filled information to server

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            if(Globals.haveInternet(LoyaltyMain.this)){
                                new SendCode().execute();}
                            else{
                                Globals.showAlertAndGoBack(LoyaltyMain.this,
                                        "Loyalty",
                                        "Please check your internet connection and try again later.");
                            }

						} else {
							Toast.makeText(
									getApplicationContext(),
									"Please enter the authorization code. The front desk can help you with the code.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Chooses the row count from pun_req in bands of five: 1–5 gives one row, 6–10 two, 11–15
	 * three and 16–20 four. Earlier rows are shown in full, and the last row shows the remainder;
	 * for example, pun_req 12 shows rows 1 and 2 and slots 0 and 1 of row 3. Values above 20 match
	 * no branch, so nothing is drawn and showEarnedPunches is not called.
	 */
	private void showRequiredPunches() {
		if (pun_req <= 5) {
			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.GONE);
			imagesmain.getChildAt(2).setVisibility(View.GONE);
			imagesmain.getChildAt(3).setVisibility(View.GONE);
			for (int i = 0; i < pun_req; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
			}
			showEarnedPunches();
		} else if (pun_req <= 10) {
				for (int i = 0; i < 5; i++) {
					images1.getChildAt(i).setVisibility(View.VISIBLE);
				}
				// The loop runs i from 6 to pun_req and maps to index i-6, so pun_req 8 shows
				// row-2 slots 0, 1 and 2.
				for (int i = 6; i <= pun_req; i++) {
					images2.getChildAt(i - 6).setVisibility(View.VISIBLE);
				}
				check = 1;
			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(2).setVisibility(View.GONE);
			imagesmain.getChildAt(3).setVisibility(View.GONE);
			showEarnedPunches();
		} else if (pun_req <= 15) {
				for (int i = 0; i < 5; i++) {
					images1.getChildAt(i).setVisibility(View.VISIBLE);
					images2.getChildAt(i).setVisibility(View.VISIBLE);
				}
				// pun_req 13 runs i = 11, 12, 13 and shows row-3 slots 0–2.
				for (int i = 11; i <= pun_req; i++) {
					images3.getChildAt(i - 11).setVisibility(View.VISIBLE);
					if (i == pun_req) {
						break;
					}
				}
				check = 2;
			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(2).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(3).setVisibility(View.GONE);
			showEarnedPunches();
		} else if (pun_req <= 20) {
			imagesmain.getChildAt(0).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(1).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(2).setVisibility(View.VISIBLE);
			imagesmain.getChildAt(3).setVisibility(View.VISIBLE);
				for (int i = 0; i < 5; i++) {
					images1.getChildAt(i).setVisibility(View.VISIBLE);
					images2.getChildAt(i).setVisibility(View.VISIBLE);
					images3.getChildAt(i).setVisibility(View.VISIBLE);
				}
				// pun_req 20 runs i = 16 to 20 and shows all five row-4 slots.
				for (int i = 16; i <= pun_req; i++) {
					images4.getChildAt(i - 16).setVisibility(View.VISIBLE);
					if (i == pun_req) {
						break;
					}
				}
				check = 3;
			showEarnedPunches();
		}
	}

    /**
     * The dialog cannot be closed by a touch outside it, and its only button finishes this
     * activity, so the card is not reloaded after a redemption.
     */
    public void redemDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("You will receive a redemption code to your email address.");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }
    /**
     * Marks the first `punches` slots with card_icon and makes the slot after the last earned one
     * clickable, using the same five-per-row bands as showRequiredPunches. For example, punches 3
     * enables row-1 slot 3, punches 7 marks row-2 slots 0–1 and enables slot 2 (7-5), and punches
     * 10 enables row-3 slot 0. Counts above 20 change nothing.
     */
    private void showEarnedPunches(){
		if (punches <= 5) {
			for (int i = 0; i < punches; i++) {
				images1.getChildAt(i).setVisibility(View.VISIBLE);
				images1.getChildAt(i).setBackgroundResource(
						R.drawable.card_icon);
			}
			// A full first row moves the next free slot to the start of row 2.
			if(punches == 5){
				clickables();
				images2.getChildAt(0).setClickable(true);
			}else{
			clickables();
			images1.getChildAt(punches).setClickable(true);}
		} else if (punches <= 10) {
				for (int i = 0; i < 5; i++) {
					images1.getChildAt(i).setVisibility(View.VISIBLE);
					images1.getChildAt(i).setBackgroundResource(
							R.drawable.card_icon);
				}
				for (int i = 6; i <= punches; i++) {
					images2.getChildAt(i - 6).setVisibility(View.VISIBLE);
					images2.getChildAt(i - 6).setBackgroundResource(
							R.drawable.card_icon);
				}
			clickables();
			if(punches == 6){
				images2.getChildAt(1).setClickable(true);
			}else if(punches == 10){
				images3.getChildAt(0).setClickable(true);
			}else{
				int pun = punches-5;
				images2.getChildAt(pun).setClickable(true);}

		} else if (punches <= 15) {
				for (int i = 0; i < 5; i++) {
					images1.getChildAt(i).setVisibility(View.VISIBLE);
					images1.getChildAt(i).setBackgroundResource(
							R.drawable.card_icon);
					images2.getChildAt(i).setVisibility(View.VISIBLE);
					images2.getChildAt(i).setBackgroundResource(
							R.drawable.card_icon);
				}
				for (int i = 11; i <= punches; i++) {
					images3.getChildAt(i - 11).setVisibility(View.VISIBLE);
					images3.getChildAt(i - 11).setBackgroundResource(
							R.drawable.card_icon);
				}
			clickables();
			if(punches == 11){
				images3.getChildAt(1).setClickable(true);
			}else if(punches == 15){
				images4.getChildAt(0).setClickable(true);
			}else{
				int pun = punches-10;
				images3.getChildAt(pun).setClickable(true);}
		} else if (punches <= 20) {
				for (int i = 0; i < 5; i++) {
					images1.getChildAt(i).setVisibility(View.VISIBLE);
					images1.getChildAt(i).setBackgroundResource(
							R.drawable.card_icon);
					images2.getChildAt(i).setVisibility(View.VISIBLE);
					images2.getChildAt(i).setBackgroundResource(
							R.drawable.card_icon);
					images3.getChildAt(i).setVisibility(View.VISIBLE);
					images3.getChildAt(i).setBackgroundResource(
							R.drawable.card_icon);
				}
				for (int i = 16; i <= punches; i++) {
					images4.getChildAt(i - 16).setVisibility(View.VISIBLE);
					images4.getChildAt(i - 16).setBackgroundResource(
							R.drawable.card_icon);
				}
			clickables();
			// At 20 no slot is enabled. Counts of 16–19 enable row-4 slot punches-15; for example,
			// 16 enables slot 1.
			if(punches != 20){
				int pun = punches-15;
				images4.getChildAt(pun).setClickable(true);}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Handles LoyaltyAuth's reply. "1" (a server punch_equal of 1) opens the redemption dialog,
	 * and "2" reloads the card through LoadCard. Cancelled results and any other value do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 1) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {

				String result = data.getStringExtra("result");
				if(result.equals("1")){
					redemDialog();
				}else if(result.equals("2")){
					new LoadCard().execute();
				}
			}
		}
	}

	/**
	 * Fetches the card for userid and leaves the reply in the static fields for onPostExecute. The
	 * progress dialog is not cancelable, so the card cannot be tapped mid-load.
	 */
	class LoadCard extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(LoyaltyMain.this);
            pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
			// A load that gets no reply must not be read as an earlier one.
			status = null;
			msg = "Please try again later.";
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// The path is the base URL plus userid and a trailing slash. The id is appended as it
			// is, while SendCode escapes its code.
			HttpPost httppost = new HttpPost(Globals.LOYALTY_USER_PUNCH
					+ userid + "/");
			Log.d("Trying to send", "Trying to send data");

			// Execute HTTP Post Request
			try {
				HttpResponse response = httpclient.execute(httppost);

				InputStream stream = response.getEntity().getContent();

				String responseText = generateString(stream);
				Log.d("Server response",
						responseText);
				JSONObject jobj = new JSONObject(responseText);

				// getString throws on a missing key and skips the rest. The fields not read then
				// keep values from an earlier load; status was cleared before it.
				status = jobj.getString("status");
				msg = jobj.getString("msg");
				punch = jobj.getString("punch");
				offer = jobj.getString("offer");
				punch_req = jobj.getString("punch_req");
                LoyaltyMain.prize = jobj.getString("prize");


			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			pd.cancel();
			// This runs before the status check, so the offer text shows whatever offer holds,
			// which after a failed reply can be an earlier load's value.
			offerText.setText(offer);
			// A null or non-numeric punch or punch_req is caught here, and the previous counts are
			// kept; they start at 0.
			try {
				punches = Integer.parseInt(punch);
				pun_req = Integer.parseInt(punch_req);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

            // Only a status of "true" in any case redraws the card; otherwise the server message,
            // or the default set in onPreExecute, is toasted.
            if("true".equalsIgnoreCase(status)){
                showRequiredPunches();
            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }

	}
	
	/**
	 * Same request as LoyaltyAuth.SendCode, but handled on this screen. The code goes into the
	 * path escaped, and the outcome either opens the redemption dialog or reloads the card.
	 */
	class SendCode extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
				protected void onPreExecute() {
                    pd = new CustomProgressDialog(LoyaltyMain.this);
					pd.setMessage("Loading..");
					pd.show();
					// A request that gets no reply must not be read as the previous one.
					punch_update_status = null;
					punch_update_msg = "Please try again later.";
					super.onPreExecute();
				}

        @Override
				protected Void doInBackground(Void... params) {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(Globals.LOYALTY_SET_USER_PUNCH
							+ userid + "/"
							+ Uri.encode(auth_code) + "/");
					Log.d("Trying to send", "Trying to send data");

					// Execute HTTP Post Request
					try {
						HttpResponse response = httpclient.execute(httppost);

						InputStream stream = response.getEntity().getContent();

						String responseText = generateString(stream);
						Log.d("Server response",
								responseText);
						JSONObject jobj = new JSONObject(responseText);

                        // The same key order as in LoyaltyAuth: a reply missing status can still
                        // update punch_equal while the request counts as failed.
                        punch_equal = jobj.getString("punch_equal");
                        punch_update_status = jobj.getString("status");
                        punch_update_msg = jobj.getString("msg");


					} catch (Exception e) {
						e.printStackTrace();

					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					pd.cancel();

					if ("true".equalsIgnoreCase(punch_update_status)) {
						if ("1".equalsIgnoreCase(punch_equal)) {
							redemDialog();
						} else {
							Toast.makeText(getApplicationContext(),
									"The punch has been approved!",
									Toast.LENGTH_LONG).show();
										// A new LoadCard reloads the counts so the new punch is
										// drawn.
										new LoadCard().execute();
						}
					} else {
						// On failure only the progress dialog closes, so the card keeps its
						// current drawing.
						Toast.makeText(getApplicationContext(),
								punch_update_msg,
								Toast.LENGTH_LONG).show();
					}

				}

			}

}
