/*
 * Static helpers check connectivity and make blocking HTTP calls with Apache HttpClient, and an
 * AsyncTask runs one of those calls off the main thread and reports back by local broadcast. Each
 * helper builds its own client, returns the response body as text without checking the status
 * code, and returns null after an I/O or protocol failure. The task's steps run in a fixed order:
 * onPreExecute shows the optional dialog and registers the receiver under eventName,
 * doInBackground picks the call by flag, and onPostExecute dismisses the dialog, turns null into
 * an alert plus empty text, and broadcasts under the same event name.
 */
package com.fenvarix.evesalon.constants;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvarix.evesalon.customviews.CustomProgressDialog;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkGlobals {


	/**
	 * Returns true for any connected active network, roaming or not, and false when there is no
	 * active network or it is not connected.
	 */
	public static boolean haveInternet(Context ctx) {

		NetworkInfo info = ((ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {

			return false;
		}
		if (info.isRoaming()) {
			// here is the roaming option you can change it if you want to
			// disable internet while roaming, just return false
			return true;
		}
		return true;

	}

	public static String performHttpGet(String urlStr) {
		String responseStr = null;
		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(urlStr);

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read whatever the status code, so an error page comes back as an
			// ordinary string.
			responseStr = EntityUtils.toString(entity);

		} catch (Exception e) {
			Log.d("[GET REQUEST]", "Network exception", e);
		}
		return responseStr;

	}


	/**
	 * Sends params as a URL-encoded (UTF-8) form POST. Returns the body, or null after a protocol or I/O
	 * error.
	 */
	public static String postParams(String url, List<NameValuePair> params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpResponse response;

		String responseStr = null;

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			responseStr = EntityUtils.toString(entity);

		} catch (ClientProtocolException e) {
			Log.d("[POST REQUEST]", "Network exception", e);
		} catch (IOException e) {
			Log.d("[POST REQUEST]", "Network exception", e);
		}
		// Prints the URL with a fixed prefix after the request, even when it failed with an I/O or
		// protocol error.
		System.out.println("lottery: " + url);
		return responseStr;
	}

	/**
	 * Sends postData as the raw request body (UTF-8). Returns the body, or null on any error.
	 */
	public static String postData(String url, String postData) {
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new StringEntity(postData, HTTP.UTF_8));
			return EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
		} catch (Exception e) {
			return null;
		}
	}

	public static class PerformAsyncTaskProcess extends
			AsyncTask<Void, Void, String> {

		Context ctx;
		String url;
		List<NameValuePair> values;

		int flag;
		/**
		 * Created only when shouldShowProgress is true, so it stays null otherwise and is touched
		 * only under that same check.
		 */
		ProgressDialog pd;
		String postData;
		String eventName;
		BroadcastReceiver receiver;
		boolean shouldShowProgress;

		public PerformAsyncTaskProcess(int flag, Context ctx, String url,
				String postData, List<NameValuePair> values, String eventName,
									   BroadcastReceiver receiver, boolean shouldShowProgress) {
			this.flag = flag;
			this.ctx = ctx;
			this.url = url;
			this.postData = postData;
			this.values = values;
			this.shouldShowProgress = shouldShowProgress;
			this.eventName = eventName;
			this.receiver = receiver;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A flag other than 1, 2 or 3 leaves this empty string, which is not null, so no alert
			// is shown and receivers get just "\n\n".
			String resp = "";

			// 1: GET, 2: form POST, 3: raw data POST
			if (flag == 1) {
				resp = performHttpGet(url);
			} else if (flag == 2) {
				resp = postParams(url, values);
			} else if (flag == 3) {
				resp = postData(url, postData);
			}

			return resp;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This is the same flag that created the dialog in onPreExecute, so pd is never
			// dismissed while null.
			if(shouldShowProgress)
			pd.dismiss();
			// A null here means the helper failed; receivers still get a broadcast, with an empty
			// body.
			if (result == null) {
				result = "";
				Globals.showAlert(ctx, "Error",
						"Please check your network connection and try again.");
			}
			Intent intent=new Intent(eventName);
			// Two newlines are appended to every result, so a body "{}" arrives as "{}\n\n" under
			// the key "message".
			intent.putExtra("message",
					result + "\n\n");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if(shouldShowProgress) {
				pd= new CustomProgressDialog(ctx);
				pd.setMessage("Loading..");
				pd.show();
			}
			// The receiver is registered before the background work starts, so it is listening
			// when onPostExecute broadcasts. Registration needs a non-empty eventName and a
			// non-null receiver.
			if(eventName!=null&&eventName.length()>0)
				if(receiver!=null){
					LocalBroadcastManager.getInstance(ctx).
							registerReceiver(receiver, new IntentFilter(eventName));

				}
		}
	}
}
