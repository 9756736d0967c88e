/*
 * Shows one staff product's image with a pick-up button, and sends a pick-up request for it once
 * the user is logged in. navigate packs the product name, image URL, product id and staff id into
 * intent extras, and onCreate reads them back into fields. Tapping pick up checks the login id
 * stored under "slc_id". Without one, a dialog offers BookLogin or closes the screen. With one,
 * pickAsync sends the request through ServerMethod.pickProd in the background and shows the result
 * through Globals.showAlertAndGoBack. The task reads proId and staffid, so it depends on onCreate
 * having stored them first.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.integration.BookLogin;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffProduct extends Activity implements View.OnClickListener {

	private static final String PROD_NAME = "prod_name";
	private static final String IMAGE = "image";
	private static final String PROD_ID = "prod_id";
	private static final String STAFF_ID = "staff_id";

	String url;

	ImageView staffProduct;

	private static final int REQUEST_LOGIN = 250;

	Context ctx;
	Button pickup;

	/**
	 * Starts this screen from any Context; the four extras use the same keys that onCreate reads,
	 * so renaming a key constant changes both sides together.
	 */
	public static void navigate(Context activity, String prodName, String url,
			String proId, String staffid) {
		Intent intent = new Intent(activity, StaffProduct.class);
		intent.putExtra(PROD_NAME, prodName);
		intent.putExtra(IMAGE, url);
		intent.putExtra(PROD_ID, proId);
		intent.putExtra(STAFF_ID, staffid);
		activity.startActivity(intent);
	}

	String proId;
	String staffid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_product_desc);
		ctx = this;
		String prodName = getIntent().getStringExtra(PROD_NAME);
		proId = getIntent().getStringExtra(PROD_ID);
		staffid = getIntent().getStringExtra(STAFF_ID);

		pickup = (Button) findViewById(R.id.pick_up);
		pickup.setVisibility(View.VISIBLE);
		pickup.setOnClickListener(this);

		// A missing or empty name falls back to "Product", so the header always gets a title.
		if (null == prodName || prodName.length() == 0) {
			prodName = "Product";
		}

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, prodName);

		url = getIntent().getStringExtra(IMAGE);
		staffProduct = (ImageView) findViewById(R.id.product_image);
		// Picasso fetches the image off the main thread and sets it into the view when it arrives;
		// url is the IMAGE extra exactly as passed to navigate.
		Picasso.with(ctx).load(url).into(staffProduct);

	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so the user must choose: Cancel
	 * finishes this activity, and Login opens BookLogin for a result under REQUEST_LOGIN.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Globals.LOGIN_TYPE is assigned before BookLogin is started, so the value is
				// already in place when that activity launches.
				Globals.LOGIN_TYPE = 5;
				startActivityForResult(new Intent(ctx, BookLogin.class), REQUEST_LOGIN);
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	// for pick
	@Override
	public void onClick(View v) {

		// The login id is read again on every tap, so a login completed after the screen opened is
		// picked up on the next tap.
		String loginid = Globals.loadPreferences(ctx, "slc_id");
		if (loginid.isEmpty() || loginid == null) {
			showAlert("Pick up", "Please login to pick up the product");
		} else {
			Calendar today = Calendar.getInstance();
			Log.d("Date", "" + today.getTime());
			new pickAsync().execute();
		}
	}

	/**
	 * Only logs the request code, result code and data; the pick-up is not retried here after
	 * BookLogin returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Globals.log("requestCode : " + requestCode);
		Globals.log("resultCode : " + resultCode);
		Globals.log("data : " + data);
	}

	class pickAsync extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			final Calendar c = Calendar.getInstance();
			Log.d("Date", Globals.loadPreferences(ctx, "slc_id"));

			// The endpoint is built at call time from Globals.SALON_ID and Globals.STAFF_ID_2, and
			// the product id, stored login id and staff id from the intent are passed with it; the
			// returned string goes to onPostExecute.
			return ServerMethod.pickProd("https://api.example/wssaloninfo/insert_staff2_products/" + Globals.SALON_ID + "/" + Globals.STAFF_ID_2, proId,
					Globals.loadPreferences(ctx, "slc_id"), staffid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Any "status" value whose string form is "true" counts as success, whether it is
				// a JSON boolean or a string. A body that is not JSON or has no "status" shows the
				// failure message.
				JSONObject obj = new JSONObject(result);
				String status = obj.get("status").toString();
				if (status.equals("true"))
					Globals.showAlertAndGoBack(ctx, "", "Your request has been sent to our team");
				else
					Globals.showAlertAndGoBack(ctx, "", "Something went wrong!. Please try again");
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlertAndGoBack(ctx, "", "Something went wrong!. Please try again");
			}

		}

	}

}
