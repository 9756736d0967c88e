/*
 * Shows the salon's hours text, fetched from the server on a background task, and offers a
 * newsletter sign-up dialog that posts a valid email address. It also holds static helpers that
 * route a list of modules to a screen. dyService fills static name and id lists, then either opens
 * the single entry or shows a chooser whose click handler reads those lists later. All static
 * helpers use the static ctx, which is the most recently created Hours instance.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.ModuleModel;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.events.EventsList;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.gallery.Gallery;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.modules.Menu;
import com.fenvarix.evesalon.modules.Specials;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Hours extends Activity implements View.OnClickListener {
	TextView tvcontent;
 Button mNewsLetter;
	/**
	 * Set in onCreate; dyService, its dialogs and NewsLetter all use it, so they act on the latest
	 * Hours instance.
	 */
	static Context ctx;
	/**
	 * dyService rewrites these on every call, and an open chooser reads them when tapped, so a
	 * later call changes what that chooser opens.
	 */
	static String moduleType = "";
	static List<String> dynListItems = new ArrayList<String>();
	static List<Integer> dynListvalues = new ArrayList<Integer>();
	static CharSequence dynCharSequenceItems[];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		ctx = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "HOURS");
		Footer footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);
		mNewsLetter = (Button)findViewById(R.id.newsletter);
		mNewsLetter.setVisibility(View.VISIBLE);
		tvcontent = (TextView) findViewById(R.id.content);
		// Starts the hours download as soon as the views are bound.
		new DownloadFilesTask().execute();
	}
	private void newsLetterDialog(){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Email Address");
		alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = input.getText().toString();

				// An invalid address only shows a toast. The builder's buttons close the dialog
				// after this handler either way, so the user has to open it again.
				if(str.length()>0 && Globals.emailValidate(str)){
					dialog.dismiss();
					new NewsLetter(str).execute();
				}

				else
				{
					Toast.makeText(ctx, "Please enter valid email address.", Toast.LENGTH_SHORT).show();

				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			// txt remains null when the response cannot be read as JSON with a "config_hours" key.
			tvcontent.setText(txt);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(Hours.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String response = ServerMethod.getSourceCode(Globals.HOURS);
			try {
				// Only the "config_hours" string of the response is shown.
				txt = new JSONObject(response).getString("config_hours");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The Boolean result is not used; onPostExecute reads txt directly.
			return null;
		}

	}

	/**
	 * Checks connectivity first. Gallery gets the name, a fromgal flag of true and the module id.
	 */
	static void gallery(String galName, Context ctx, int module_id) {
		if (Globals.haveInternet(ctx)) {
			Intent intent = new Intent(ctx, Gallery.class);
			intent.putExtra("galName", galName);
			intent.putExtra("fromgal", true);
			intent.putExtra("module_id", module_id);
			ctx.startActivity(intent);
		} else {
			Globals.showAlert(ctx, "", "Please check your internet connection.");
		}
	}

	/**
	 * Opens Staff2List titled "Team" for the module, with the fromTeamMenu flag set, once
	 * connectivity is confirmed.
	 */
	static void staff(Context ctx, int module_id, int typeofActivity) {
		if (Globals.haveInternet(ctx)) {
			Intent intent = new Intent(ctx, Staff2List.class);
			intent.putExtra("title", "Team");
			intent.putExtra("slc_id", "");
			intent.putExtra("module_id", module_id);
			intent.putExtra("fromTeamMenu", true);
			ctx.startActivity(intent);
		} else {
			Globals.showAlert(ctx, "", "Please check your internet connection.");
		}
	}

	/**
	 * type picks the target screen: "Service", "Gallery", "Events", "Staff" or "Specials". Any
	 * other value opens nothing. An empty list shows "Not found" titled with the type, one module
	 * opens directly, and several open a chooser.
	 */
	public static void dyService(String type, List<ModuleModel> modules) {
		Hours.moduleType = type;
		// Set on every call, even when the list is empty and nothing is opened.
		Globals.fromApptorMenu = true;
		dynListItems.clear();
		dynListvalues.clear();
		dynCharSequenceItems = null;
		// Fills two parallel lists: for modules A(5) and B(9), the names are [A, B] and the ids
		// are [5, 9], so tapping "B" (which = 1) opens module 9.
		for (int i = 0; i < modules.size(); i++) {
			String moduleName = modules.get(i).getModule_name();
			int moduleId = modules.get(i).getModule_id();
			dynListItems.add(moduleName);
			dynListvalues.add(moduleId);
		}
		if (dynListItems.size() > 0) {
			dynCharSequenceItems = dynListItems.toArray(new CharSequence[dynListItems.size()]);
			Log.d("size", "" + dynCharSequenceItems.length);
			// More than one module shows a chooser; exactly one is opened directly from index 0.
			if (dynCharSequenceItems.length > 1) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Choose an option to continue");
				builder.setItems(dynCharSequenceItems, new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int which) {
						if (moduleType.equals("Service")) {
							ctx.startActivity(new Intent(ctx, Menu.class).putExtra("title", dynListItems.get(which).toString()).putExtra("module_id", dynListvalues.get(which)));
						} else if (moduleType.equals("Gallery")) {
							gallery(dynListItems.get(which).toString(), ctx, dynListvalues.get(which));
						} else if (moduleType.equals("Events")) {
							ctx.startActivity(new Intent(ctx, EventsList.class).putExtra("title", dynListItems.get(which).toString()).putExtra("module_id", dynListvalues.get(which)));
						} else if (moduleType.equals("Staff")) {
							Log.d("size", "" + String.valueOf(dynListvalues.get(which)));
							staff(ctx, dynListvalues.get(which), 0);
						} else if (moduleType.equals("Specials")) {
							ctx.startActivity(new Intent(ctx, Specials.class).putExtra("title", dynListItems.get(which).toString()).putExtra("module_id", dynListvalues.get(which)));
						}
					}

				});

				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				if (moduleType.equals("Service")) {
					ctx.startActivity(new Intent(ctx, Menu.class).putExtra("title", dynListItems.get(0).toString()).putExtra("module_id", dynListvalues.get(0)));
				} else if (moduleType.equals("Gallery")) {
					gallery(dynListItems.get(0).toString(), ctx, dynListvalues.get(0));
				} else if (moduleType.equals("Events")) {
					ctx.startActivity(new Intent(ctx, EventsList.class).putExtra("title", dynListItems.get(0).toString()).putExtra("module_id", dynListvalues.get(0)));
				} else if (moduleType.equals("Staff")) {
					Log.d("size", "" + String.valueOf(dynListvalues.get(0)));
					staff(ctx, dynListvalues.get(0), 0);
				} else if (moduleType.equals("Specials")) {
					ctx.startActivity(new Intent(ctx, Specials.class).putExtra("title", dynListItems.get(0).toString()).putExtra("module_id", dynListvalues.get(0)));
				}

			}
		} else {
			// The alert is titled with the type, for example "Gallery".
			Globals.showAlert(ctx, moduleType, "Not found");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ourteam:
			com.google.analytics.tracking.android.Log.d("Staff list " + Globals.staff2.size());
			// The team button routes through dyService with the staff modules kept in Globals.
			dyService("Staff", Globals.staff2);
			break;
		case R.id.newsletter:
			newsLetterDialog();

			break;

		default:
			break;

		}
	}
	class NewsLetter extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String mEmail;
		public NewsLetter(String mEmail) {
			super();
			this.mEmail = mEmail;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(Hours.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// Posts the address on the background thread; onPostExecute parses the returned
			// string.
			return ServerMethod.postNewsLetter(ctx, Globals.SALON_NEWSLETTER, mEmail);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			// A "msg" of 1 means subscribed and any other value, or an unparsable response, shows
			// the error alert.
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("msg") == 1) {
					Globals.showAlert(ctx,"Success","Your email address successfully added for Newsletter");
				}else{ Globals.showAlert(ctx,"Error","Error occured. Please try again later");}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx,"Error","Error occured. Please try again later");
			}
		}

	}
}
