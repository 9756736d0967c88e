/*
 * Lists past push messages fetched from the server. onCreate attaches an adapter backed by
 * pushList and starts GetMessages. GetMessages fills pushList from the JSON response on the UI
 * thread and then notifies the adapter, which builds one row per entry from the stored "type",
 * "message" and "date" strings. A false status or an unreadable response shows an alert and leaves
 * the screen.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends Activity{
	Context ctx;
	/**
	 * Each entry has the keys "type", "message" and "date", taken from the response fields type,
	 * push_message and sent_on.
	 */
	ArrayList<HashMap<String, String>> pushList;
	ListView listView;
	MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Messages");
		ctx = this;
		pushList = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.messageList);
		adapter = new MessageAdapter(ctx);
		listView.setAdapter(adapter);

		new GetMessages().execute();
	}

	class GetMessages extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(ctx);
			pd.setMessage("Please wait..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.URL_NOTIFICATIONS);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Cleared before parsing, so a failed parse leaves the list empty rather than stale.
			pushList.clear();
			try {
				JSONObject resObj = new JSONObject(result);
				boolean status = resObj.getBoolean("status");
				// A false status shows the alert and leaves the list empty.
				if (status) {
					JSONArray msgArray = resObj.getJSONArray("notifications");
					for (int i = 0; i < msgArray.length(); i++) {
						JSONObject itemObj = msgArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", itemObj.getString("type"));
						map.put("message", itemObj.getString("push_message"));
						map.put("date", itemObj.getString("sent_on"));
						pushList.add(map);
					}
				} else {
					Globals.showAlertAndGoBack(ctx, "", "No messages found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing key or invalid JSON ends the loop here, so entries already added
				// stay in the list while the alert is shown.
				Globals.showAlertAndGoBack(ctx, "", "No messages found");
			}
			// Runs after every outcome, so the list reflects whatever was parsed.
			adapter.notifyDataSetChanged();
		}
	}

	class MessageAdapter extends BaseAdapter {
		LayoutInflater li;

		public MessageAdapter(Context ct) {
			li = LayoutInflater.from(ct);
		}

		@Override
		public int getCount() {
			return pushList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position; convertView is not reused.
			View view = li.inflate(R.layout.message_listitem, null);
			TextView messageTitle, messageDesc, messageDate;
			messageTitle = (TextView) view.findViewById(R.id.message_title);
			messageDesc = (TextView) view.findViewById(R.id.message_desc);
			messageDate = (TextView) view.findViewById(R.id.textdate);
			messageTitle.setText(pushList.get(position).get("type"));
			messageDesc.setText(pushList.get(position).get("message"));
			messageDate.setText(pushList.get(position).get("date"));
			return view;
		}

	}

}
