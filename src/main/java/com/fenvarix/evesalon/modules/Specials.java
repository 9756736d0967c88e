/*
 * Downloads the specials of one module from the server and lists them by title; tapping a special
 * opens its detail screen. onCreate resolves the module id and title, then starts an AsyncTask.
 * That task clears the shared mylist, fills it from a JSON array on a background thread, and then,
 * on the UI thread, either shows an empty-state alert or attaches the adapter. The tap handler
 * copies the chosen special into intent extras and into Globals fields for later screens.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Specials extends Activity 
{
	
	ListView lv;
	List<String> list;	
	SpecialsAdapter adapter;
	Context ctx;
	int module_id=0;
	String titleStr = "";
	/**
	 * Holds one map per special, keyed specials_id, specials_title, specials_description,
	 * specials_image and unique_code. The background task fills it and the adapter reads it.
	 */
	ArrayList<HashMap<String, String>> mylist = new ArrayList<>();	
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials);
			
		lv=(ListView)findViewById(R.id.listView1);
		ctx=this;
		
		// Started without extras (SpaHome.specials, a specials push) it shows the first Specials
		// module.
		module_id = getIntent().getIntExtra("module_id", Globals.specials.isEmpty() ? 0 : Globals.specials.get(0).getModule_id());
		// Falls back to "Specials" when no title extra is given; the title is also used in the
		// empty-state message.
		titleStr = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "Specials";
		
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, titleStr);

		Footer footer=(Footer)findViewById(R.id.footer);
		footer.setActivity(this);
		
		new DownloadFilesTask().execute();
	}
	class SpecialsAdapter extends BaseAdapter
	{
		Context ct;
		
		LayoutInflater li;
		
		TextView title;
		ImageView arrow;
		
		public SpecialsAdapter(Context context) {
			ct=context;
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			li=(LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=li.inflate(R.layout.special_listitem, null);
			
			title=(TextView)view.findViewById(R.id.sp_title);
			arrow=(ImageView)view.findViewById(R.id.sp_arrow);
			
			title.setText(mylist.get(position).get("specials_title"));
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Globals.Special_Image="";
					// A special without an image opens the text-only SpecialsDesc.
					Intent i=new Intent(Specials.this,mylist.get(position).get("specials_image").length() > 0
							? SpecialsImage.class : SpecialsDesc.class);
					i.putExtra("image", mylist.get(position).get("specials_image"));
					// Keeps the raw image name here; SpecialsImage later overwrites this field
					// with the full URL it loads.
					Globals.Special_Image=mylist.get(position).get("specials_image");
					i.putExtra("title", mylist.get(position).get("specials_title"));
					i.putExtra("content", mylist.get(position).get("specials_description"));
					i.putExtra("unique_code", mylist.get(position).get("unique_code"));

					// The title and description are also kept in Globals, so other screens can
					// read the last opened special without the intent.
					Globals.Specials_Title=mylist.get(position).get("specials_title");
					Globals.Specials_Desc=mylist.get(position).get("specials_description");

					
					startActivity(i);
				}
			});
			return view;
		}		
	}	
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> 
	{
		ProgressDialog pd;
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Left or recreated while loading: its window is gone, so nothing is shown.
			if (isDestroyed()) return;
			
			pd.cancel();
					
			// A download or parse that fails before the first item leaves mylist empty, so it gets
			// the same "no specials" alert and the screen closes.
			if(mylist.size()==0)
			{
				Globals.showAlertAndGoBack(Specials.this, titleStr, "There are no "+titleStr+" currently. Please check back later.");
			}
			else
			{
				adapter=new SpecialsAdapter(ctx);
				lv.setAdapter(adapter);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(Specials.this);
			pd.setMessage("Loading..");
			pd.show();
		
			// Cleared before the background work starts, so a rerun does not append to earlier
			// results.
			mylist.clear();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{			
			// The module id is appended as a path segment with a trailing slash; for example,
			// module 7 requests SPECIALS_DYN followed by "7/".
			String reply = ServerMethod.getSourceCode(Globals.SPECIALS_DYN+module_id+"/");
				
			Log.d("EX", ""+reply);
			
			try {
				JSONArray arr = new JSONArray(reply);
				
				Log.d("EX", ""+arr.length());
			
				// Every field is read with getString, so a special missing any of the five keys
				// throws and ends the loop; specials parsed before it stay in mylist.
				for(int i=0;i<arr.length();i++)
				{    
					HashMap<String, String> map = new HashMap<>();
					JSONObject special = arr.getJSONObject(i);    		
					
					map.put("specials_id", special.getString("specials_id"));    
				    map.put("specials_title", special.getString("specials_title"));
				    map.put("specials_description", special.getString("specials_description"));
				    map.put("specials_image", special.getString("specials_image"));
				    map.put("unique_code", special.getString("unique_code"));
				    
				    mylist.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The returned value is not used; onPostExecute decides only by the size of mylist.
			return null;
		}
	}
}
