/*
 * Handles two jobs through the one AsyncTask class Call. With book false, it lists the free times
 * of the chosen date; with book true, it books the time passed in. onCreate fixes the service, the
 * provider and, for a reschedule, the booked appointment's ids, and date comes from the date
 * picker. Tapping a listed time books it. A failed booking reloads the day's times after the
 * alert, while a success sets RESULT_OK and the alert's OK closes the screen.
 */
package com.fenvarix.evesalon.bookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.integration.MillObj;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Finds the free times of a provider for a service on a chosen day (BOOK_SCAN) and books the one
 * tapped (BOOK_APPT). The service and provider come from BookOnline, or from a booked appointment
 * (extra millObj) to book again (is_rebook) or to move it (is_reschedule, which replaces it).
 * RESULT_OK once booked.
 */
public class BookConfirm extends Activity {
	Context ctx;
	/**
	 * apId and apdId stay empty for a new booking or a rebook, which then send empty ap_id and
	 * apd_id. Only a reschedule fills them from the booked appointment. date stays null until a
	 * day is picked.
	 */
	String serviceId, staffId, apId = "", apdId = "", date;
	Button dateButton;
	ListView slots;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_confirm);
		ctx = this;
		boolean reschedule = getIntent().getBooleanExtra("is_reschedule", false);
		MillObj millObj = (MillObj) getIntent().getSerializableExtra("millObj");
		String details;
		// A millObj extra takes precedence over the separate string extras. Without a millObj,
		// service_id, staff_id and both names must come as extras.
		if (millObj != null) {
			serviceId = millObj.getService_id();
			staffId = millObj.getStaff_id();
			details = millObj.getApptService();
			if (reschedule) {
				apId = millObj.getAp_id();
				apdId = millObj.getApd_id();
			}
		} else {
			serviceId = getIntent().getStringExtra("service_id");
			staffId = getIntent().getStringExtra("staff_id");
			details = getIntent().getStringExtra("service_name") + "\nwith " + getIntent().getStringExtra("staff_name");
		}
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, reschedule ? "Reschedule"
				: getIntent().getBooleanExtra("is_rebook", false) ? "Rebook" : "Book Online");
		((TextView) findViewById(R.id.book_details)).setText(details);
		slots = (ListView) findViewById(R.id.book_slots);
		// The tapped row's label is passed as the time to book, so the labels must be exactly the
		// strings the server returned in "slots".
		slots.setOnItemClickListener((parent, view, position, id) -> new Call(true).execute((String) parent.getItemAtPosition(position)));
		dateButton = (Button) findViewById(R.id.book_date);
		dateButton.setOnClickListener(v -> {
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(ctx, (picker, year, month, day) -> {
				// month + 1 is needed because DatePicker months are zero-based: index 0 becomes
				// "01". Locale.US keeps the digits ASCII, and the format is month/day/year with
				// zero padding.
				date = String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year);
				dateButton.setText(date);
				// Picking a day lists its free times at once; nothing is listed before a day is
				// picked.
				new Call(false).execute();
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		});
	}

	/** Lists the free times of date, or books the time given. */
	class Call extends AsyncTask<String, Void, String> {
		final boolean book;
		final List<String> times = new ArrayList<String>();
		/**
		 * booked is set only from a booking reply's "status", so in list mode it stays false and
		 * RESULT_OK is never set.
		 */
		boolean booked;
		ProgressDialog pd;

		Call(boolean book) {
			this.book = book;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... time) {
			// Both modes send these six parameters; a booking adds time, ap_id and apd_id below.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("slc_id", Globals.getSlcId(ctx)));
			pairs.add(new BasicNameValuePair("client_id", Globals.getClientId(ctx)));
			pairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
			pairs.add(new BasicNameValuePair("service_id", serviceId));
			pairs.add(new BasicNameValuePair("staff_id", staffId));
			pairs.add(new BasicNameValuePair("date", date));
			try {
				if (!book) {
					// "slots" is read before "status" is checked, so a reply without a slots array
					// throws and shows the connection message. A true status returns null, which
					// means no alert.
					JSONObject obj = new JSONObject(ServerMethod.scanAvailableAppts(Globals.BOOK_SCAN, pairs));
					JSONArray array = obj.getJSONArray("slots");
					for (int i = 0; i < array.length(); i++) times.add(array.getString(i));
					return obj.getBoolean("status") ? null : obj.getString("msg");
				}
				// time[0] is present only in book mode; list mode is started with no arguments.
				pairs.add(new BasicNameValuePair("time", time[0]));
				pairs.add(new BasicNameValuePair("ap_id", apId));
				pairs.add(new BasicNameValuePair("apd_id", apdId));
				JSONObject obj = new JSONObject(ServerMethod.bookAppt(Globals.BOOK_APPT, pairs));
				booked = obj.getBoolean("status");
				return obj.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
				// Any parse failure, including a missing key in an otherwise valid reply, ends
				// here with the same message.
				return "Cannot connect to the server. Please try again later.";
			}
		}

		@Override
		protected void onPostExecute(String msg) {
			pd.dismiss();
			// List mode always replaces the adapter, even after a failed scan, so times from a
			// previous day never stay on screen.
			if (!book) slots.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, times));
			// The result is set before the alert, so it still stands if the screen closes some
			// other way.
			if (booked) setResult(RESULT_OK);
			if (msg == null) return;
			// Once booked, OK closes the screen; otherwise the free times of the day are listed again.
			new AlertDialog.Builder(ctx).setTitle(Globals.SALON_NAME).setMessage(msg).setCancelable(false)
					.setPositiveButton("OK", (dialog, which) -> {
						// After a failed listing, OK only closes the dialog; no reload is started.
						if (booked) finish();
						else if (book) new Call(false).execute();
					}).show();
		}
	}
}
