/*
 * Fetches the user's appointments, parses the JSON array into ApptObj entries and lists them, and
 * each row opens a detail screen. DownloadFilesTask keeps the server reply in its response field.
 * Its onPostExecute clears apptList and refills it through parseJSON. It then builds the screen
 * with initAfterLoad on the first load, or only swaps in a new adapter when refreshList is set.
 * The parser, the adapter and the row click handler all share apptList. The static shouldShowAlert
 * flag, when 1, makes the next create show a notice first and resets the flag so the notice
 * appears once.
 */
package com.fenvarix.evesalon.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.Reservation;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.Keys;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's appointments. Within this class, loading starts from the notice's OK button,
 * on a create without the notice, or from a result with request code REQUEST_APPT_REFRESH.
 */
public class AppointmentList extends Activity {
	List<String> times;
	ListView lv;
	List<ApptObj> apptList;
	JSONArray array;
	TextView tvcontent;
	TextView tvtitle;
	/**
	 * Static, so it is shared by every instance; 1 means the next onCreate shows the notice, and
	 * onCreate sets it back to 0 right after.
	 */
	public static int shouldShowAlert;
	static class ViewHolder {
		TextView text;
		TextView date;
		TextView desc;
		TextView status;
	}

	ImageButton b1, b2, b3, b4;
	/**
	 * Shared by all getView calls and overwritten on each one; it holds the holder of the row
	 * currently being bound.
	 */
	ViewHolder holder;
	/**
	 * Stays false until onActivityResult sets it; when true, onPostExecute reuses the existing
	 * layout instead of calling initAfterLoad, which would set the content view again.
	 */
	boolean refreshList;
	ListBaseAdapter apptAdapter;
	JSONObject obj;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		times = new ArrayList<String>();
		// A standalone ListView until initAfterLoad replaces it with the list from the inflated
		// layout.
		lv = new ListView(this);
		apptList = new ArrayList<ApptObj>();
		refreshList = false;
		
		if (shouldShowAlert == 1)
		{
			String alertText= "Please Note: Only appointments that are made through your mobile device will be shown - appointments made directly with the salon will not be listed.";
			showAlert(alertText);
			shouldShowAlert=0;
		}
		else
			new DownloadFilesTask().execute();
	}
	/**
	 * Appends one ApptObj per array element; getString throws when a key is missing, and the catch
	 * then ends the whole loop, so with five elements where the third lacks "image", only the
	 * first two are added.
	 */
	void parseJSON(String resp)
	{
		try 
		{
			JSONArray array = new JSONArray(resp);
			for (int i=0; i<array.length(); i++)
			{
				// obj is a field overwritten on every pass, so after parsing it holds the last
				// element that was read.
				obj = array.getJSONObject(i);
				ApptObj apptObj = new ApptObj();
				apptObj.setApptId(obj.getString("appointment_id"));
				apptObj.setName(obj.getString("user_name"));
				apptObj.setEmail(obj.getString("user_email"));
				apptObj.setPhone(obj.getString("user_phone"));
				apptObj.setService(obj.getString("user_service"));
				apptObj.setApptDate(obj.getString("user_appoinment_date"));
				apptObj.setApptText(obj.getString("user_appoinment_text"));
				apptObj.setAddlInfo(obj.getString("user_info"));
				apptObj.setDeviceId(obj.getString("user_device_id"));
				apptObj.setStatus(obj.getString("status_reservation"));
				apptObj.setServiceProviders(obj.getString("service_providers"));
				apptObj.setRecommendations(obj.getString("recommendations"));
				apptObj.setRecommendationNotes(obj.getString("appointment_recommended_notes"));
				apptObj.setResponse(obj.getString("response"));
				apptObj.setImage(obj.getString("image"));
				// The numeric status comes from "status_reservation", while the integration filter
				// below reads the separate "status" key.
				apptObj.setStatusInt(getStatusInt(apptObj.getStatus()));
				if (Globals.IS_INTEGRATION_ENABLED == 0)
				{
					apptList.add(apptObj);
				}
				else
				{
					// With integration enabled, only appointments that are still pending are listed
					if (!obj.getString("status").equalsIgnoreCase("Confirmed") && !obj.getString("status").equalsIgnoreCase("Cancelled"))
					{
						apptList.add(apptObj);
					}
					
				}
			}
		} 
		catch (JSONException e) {e.printStackTrace();}
	}
	/**
	 * Maps status text to a code: New 2, Cancelled 3, Confirmed 4, Recommended 5, Responded 6,
	 * anything else 1; the match is case-sensitive, so "new" gives 1.
	 */
	int getStatusInt(String status){
		int statusInt = 1;
		if(status.equals("New")){
			statusInt = 2;
		}else if(status.equals("Confirmed")){
			statusInt = 4;
		}
		else if(status.equals("Cancelled")){
			statusInt = 3;
		}
		else if(status.equals("Recommended")){
			statusInt = 5;
		}
		else if(status.equals("Responded")){
			statusInt = 6;
		}
		return statusInt;
	}
	/**
	 * Runs only on the first load; with an empty list it shows "No Appointments found" and
	 * finishes the activity when OK is pressed.
	 */
	void initAfterLoad()
	{
		setContentView(R.layout.custom_list_view);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "My Pending Appts");
		apptAdapter = new ListBaseAdapter(this);
		if(apptList.size() == 0)
			showAlertAndExit("No Appointments found", 1);
		else
		{
			lv = (ListView) findViewById(R.id.androidlist);
			lv.setAdapter(apptAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ApptObj apptObj = apptList.get(position);
					// Code 2 (New) opens Reservation and any other code opens ApptInfo; the
					// appointment goes through static fields rather than intent extras, so those
					// fields must be set before the activity starts.
					if(apptObj.getStatusInt() == 2)
					{
						Intent i = new Intent(AppointmentList.this, Reservation.class);
						Reservation.apptObj = apptObj;
						Reservation.statusInt = apptObj.getStatusInt();
						i.putExtra("top_title", "Pending Appointments");
						// REQUEST_APPT_REFRESH makes onActivityResult reload the list when the
						// user returns.
						startActivityForResult(i, Keys.REQUEST_APPT_REFRESH);
					}
					else
					{
						Intent i = new Intent(AppointmentList.this, ApptInfo.class);
						ApptInfo.apptObj = apptObj;
						Reservation.statusInt = apptObj.getStatusInt();
						Globals.log(this, "Reservation.statusInt : " + Reservation.statusInt);
						startActivityForResult(i, Keys.REQUEST_APPT_REFRESH);
					}
				}
             
			 });
		}
	}
    /**
     * Generic overload that lets Gson map a JSON string onto the fields of the given class.
     */
    public <T> T parseJSON(String resp, Class<T> type) 
    {
		Gson gson = new Gson();
		return gson.fromJson(resp, type);
	}
    /**
     * With exit equal to 1, OK finishes the activity; any other value only closes the dialog.
     */
    void showAlertAndExit(String msg, final int exit)
    {
	   	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	   	dialog.setMessage(msg);
	   	dialog.setCancelable(false);
	   	dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (exit == 1)
					finish();
			}
	   	});
	    AlertDialog alert = dialog.create();
	    alert.show();
    }
    /**
     * The download starts from OK, so when the notice is shown, nothing loads until the user
     * dismisses it.
     */
    void showAlert(String msg)
    {
	   	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	   	dialog.setMessage(msg);
	   	dialog.setCancelable(false);
	   	
	   	dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new DownloadFilesTask().execute();
			}
	   	  });
	   	
	    AlertDialog alert = dialog.create();
	    alert.show();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any result code under this request code reloads, including a cancelled return;
		// refreshList makes onPostExecute keep the current layout.
		if(requestCode == Keys.REQUEST_APPT_REFRESH)
		{
			refreshList = true;
			new DownloadFilesTask().execute();
		}
	}	
	public class ListBaseAdapter extends BaseAdapter 
	{
		int pos;
		private LayoutInflater mInflater;
		public ListBaseAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() 
		{
			return apptList.size();
		}
		/**
		 * Returns the position itself, not the ApptObj; the click handler reads
		 * apptList.get(position) directly.
		 */
		public Object getItem(int position) 
		{
			return position;
		}
		public long getItemId(int position) 
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			pos = position;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.custom_row, null);	
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.make);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the row on every call so recycled rows show the current item
			try{
				ApptObj apptObj = apptList.get(position);
				// Runs of '#' collapse to one, then '#' and '~' become ';', then each ';' becomes
				// a blank line, so "Cut##Color~Wash" turns into "Cut", "Color" and "Wash"
				// separated by blank lines.
				holder.text.setText(apptObj.getService().replaceAll("(#)\\1{1,}", "$1").replace("#", ";").replace("~", ";").replace(";", "\n\n"));
				holder.date.setText(apptObj.getApptDate());
				holder.status.setText(apptObj.getStatus());
				holder.desc.setText(apptObj.getServiceProviders());
				// Set after the raw status, so "New" appears as "Pending".
				if(apptObj.status.equals("New")){
					holder.status.setText("Pending");
				}
			}catch(Exception ex){
				
			}
			return convertView;
		}
 }
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean>
	{
	   ProgressDialog pd;
	   String response;
	   @Override
	   protected void onPostExecute(Boolean result)
	   {
		   super.onPostExecute(result);
		   // The progress dialog closes before parsing, so a parse failure leaves no dialog on
		   // screen.
		   pd.cancel();
		   // The list is cleared and refilled here on the UI thread, just before a new adapter is
		   // set, so the list a shown adapter reads never changes behind it. Without the clear, a
		   // reload would duplicate every row.
		   apptList.clear();
		   parseJSON(response);
		   System.out.println("refreshList : " + refreshList);
		   if(refreshList)
		   {
				apptAdapter = new ListBaseAdapter(AppointmentList.this);
				lv = (ListView) findViewById(R.id.androidlist);
				lv.setAdapter(apptAdapter);
		   }
		   else
			   initAfterLoad();
	   }
	   @Override
	   protected void onPreExecute() 
	   {
		   super.onPreExecute();
		   // The dialog cannot be cancelled, which blocks input until onPostExecute closes it.
		   pd = new CustomProgressDialog(AppointmentList.this);
	       pd.setCancelable(false);
	       pd.setMessage("Loading appointments...");
	       pd.show();
	   }
	   @Override
	   protected Boolean doInBackground(Void... arg0) 
	   {
	       ServerMethod sm = new ServerMethod();
	       // The URL is Globals.APPT_LIST_DYN plus the stored "apptid" preference plus "/"; the
	       // reply is kept in the response field that onPostExecute parses, not passed as the task
	       // result.
	       response = sm.getAppointmentsList(Globals.APPT_LIST_DYN+Globals.loadPreferences(AppointmentList.this, "apptid")+"/");
	   
	       return null;
	   }	
	}
}
