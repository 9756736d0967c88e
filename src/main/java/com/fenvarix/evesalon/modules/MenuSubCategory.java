/*
 * Lists the services of one menu category from the shared Menu.al list, filters them by title as
 * the user types, and reacts to taps in one of two ways. The choice depends on
 * Globals.fromApptorMenu: either the tapped service goes back to the caller as a result, or each
 * row gets its own browse, share and appointment buttons. The fields list and list_backup start
 * out as the same list object. The text watcher swaps list between a fresh filtered copy and that
 * full list. Every adapter method and click handler reads list at the moment it runs, so a
 * position always indexes whatever is currently shown.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.Reservation;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.evesalon.integration.CustomLogin;

import java.util.ArrayList;

public class MenuSubCategory extends Activity 
{
	ListView lv;
	SampleAdapter adapter;
	EditText mSearch;
	String titleStr;
	Context ctx;
	/**
	 * The list the adapter currently shows: either the full category list or the latest filtered
	 * result.
	 */
	ArrayList<MenuObj> list=new ArrayList<>();
	ArrayList<MenuObj> search_list;
	/**
	 * The full, unfiltered list that the filter reads from and that is restored when the search
	 * box is emptied.
	 */
	ArrayList<MenuObj> list_backup=new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.menu_subpage);
	
	    ctx=this;
	    list = Menu.al;
	    // Both fields now refer to the Menu.al object itself, not a copy, so any change to Menu.al
	    // also shows up here.
	    list_backup = list;

	    // Keeps the keyboard hidden on entry, so the search box does not open it before the user
	    // taps it.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		titleStr = getIntent().getStringExtra("title");
		
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, titleStr);		

		mSearch =(EditText) findViewById(R.id.editSearch);
		lv =(ListView) findViewById(R.id.listview);
		
		adapter = new SampleAdapter(ctx);
		lv.setAdapter(adapter);
		mSearch.addTextChangedListener(textWatcher);
		
		// An empty category shows an alert and leaves the screen, instead of showing an empty
		// list.
		if(list.size()==0)
		{
			Globals.showAlertAndGoBack(this, titleStr, "There are no services currently. Please check back later.");
		}
		else
		{		
			adapter = new SampleAdapter(ctx);
			lv.setAdapter(adapter);
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// In menu/appointment mode a row tap does nothing; only the row's own buttons act.
				if (!Globals.fromApptorMenu) 
				{
					// position refers to the currently shown (possibly filtered) list
					Intent returnIntent = new Intent();  
					returnIntent.putExtra("requested_service", list.get(position).title);  
					returnIntent.putExtra("menu_id", list.get(position).menuId); 
					
					Log.d("!!!!!!!!!!", list.get(position).title);
					
					// The category title is returned with the service, so the caller receives
					// both.
					returnIntent.putExtra("requested_service_cat", titleStr);  
					
					Log.d("!!!!!!!!!!", titleStr);
					  
					returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);  
					setResult(Activity.RESULT_OK, returnIntent);  
					finish();
				}
			}
		});
	}
	
	/**
	 * Builds rows on demand from list. Its view fields are overwritten on every getView call, so
	 * the click listeners capture only the position and look the item up again when clicked.
	 */
	class SampleAdapter extends BaseAdapter 
	{
		Context c;
		LayoutInflater li;
		TextView menu,desc,dols;
		MenuObj obj;
		ImageView arrow,shareService,reqAppt;
		RelativeLayout rellayout;
		public SampleAdapter(Context ct) 
		{
			c=ct;
		}

		@Override
		public int getCount() 
		{
			// Reads the current list, so after the watcher swaps it, notifyDataSetChanged makes
			// the row count follow the filter.
			return list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			li=(LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=li.inflate(R.layout.menu_listitem, null);
			obj=list.get(position);
			menu=(TextView)view.findViewById(R.id.menutitle);
			desc=(TextView)view.findViewById(R.id.mendesc);
			dols=(TextView)view.findViewById(R.id.dols);
			arrow=(ImageView)view.findViewById(R.id.arrowId);
			shareService =(ImageView)view.findViewById(R.id.shareservice);
			reqAppt =(ImageView)view.findViewById(R.id.addappt);
			rellayout =(RelativeLayout)view.findViewById(R.id.rellayout);

			// Outside menu/appointment mode all three row buttons are hidden and the row acts as a
			// plain selectable entry.
			if (!Globals.fromApptorMenu) 
			{
				arrow.setVisibility(View.GONE);
				shareService.setVisibility(View.GONE);
				reqAppt.setVisibility(View.GONE);
			}
			
			try
			{
				menu.setText(obj.title);
				desc.setText(obj.desc);
				dols.setText(obj.price);

				// The arrow is shown only when there is something to open, and a file takes
				// precedence over a link. Example: with the file empty and the link set, the link
				// opens; with both set, the file opens.
				if (obj.file.length() == 0 && obj.link.length() == 0) 
				{
					arrow.setVisibility(View.GONE);
				}
				else
				{
					arrow.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{
							MenuObj tempObj = list.get(position);
							String url = tempObj.file;
							if (url.length() == 0) 
							{
								url = tempObj.link;
							}
							
							Intent invokeBrowser = new Intent(Intent.ACTION_VIEW);
							invokeBrowser.setData(Uri.parse(url));
							startActivity(invokeBrowser);
						}
					});
					
				}
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			
			shareService.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{		
					// The share text combines the salon name, the service title, description and
					// price, and a store link that ends in this app's package name. When the
					// manufacturer reports "Amazon", the Amazon link prefix replaces the Play
					// Store one.
					String shareBody = "Check out the "+Globals.SALON_NAME+" service!"+"\n\n"+list.get(position).title+"\n"+list.get(position).desc+"\n Price : "+list.get(position).price+"\n\nYou can download the app at "+Globals.PLAY_STORE_SHARE+ctx.getPackageName();
					
					if(isKindleFire())
					{
						shareBody = "Check out the "+Globals.SALON_NAME+" service!"+"\n\n"+list.get(position).title+"\n"+list.get(position).desc+"\n Price : "+list.get(position).price+"\n\nYou can download the app at "+Globals.AMAZON_SHARE+ctx.getPackageName();
					}
		        	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		        	sharingIntent.setType("text/plain");
		        	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME);
		        	sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		        	ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}
			});
			
			reqAppt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Passes the appointment flow the service title prefixed with "service@", the
					// category title and the menu id.
					Globals.appts(Menu.menuactivity, MenuSubCategory.this, ctx, false , "service@"+list.get(position).title,titleStr,list.get(position).menuId);
				}
			});
			
			return view;
		}		
	}
	
	private TextWatcher textWatcher = new TextWatcher() 
	{	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{	
			 // Runs on every keystroke and rebuilds the result from list_backup, never from the
			 // previous result, so deleting characters widens the match again.
			 search_list = new ArrayList<>();
			 
			 String searchString = mSearch.getText().toString().toLowerCase();
			 
			 // The length is measured after trimming, but matching uses the untrimmed lowercase
			 // text. Example: "FA" becomes "fa"; "Facial" lowercases to "facial", which contains
			 // "fa", so it is kept, while "Massage" is dropped.
			 int textLength = searchString.trim().length();
			 
			 for (int i = 0; i < list_backup.size(); i++)
			 {
				 MenuObj tempObj = list_backup.get(i); 
				 String title = tempObj.title.toLowerCase();
				 
				 // Titles shorter than the trimmed query cannot contain it, so they are skipped
				 // early.
				 if (textLength <= title.length()) 
				 {
					//compare the String in EditText with Names in the ArrayList 
					if (title.contains(searchString))
					{
						search_list.add(list_backup.get(i));
					}	 
				 }				
			}
			 
			 // A blank or all-space query restores the full list rather than showing whatever that
			 // query matched.
			 if (textLength != 0) 
			 {
				 list = search_list;
			 }
			 else
			 {
				 list = list_backup;
			 }
			  
			 adapter.notifyDataSetChanged();
			 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Offers three fixed durations. Whichever is picked, the result carries the given service name
	 * and the chosen label (item 1 gives "60 min"), and the screen closes.
	 */
	void selectDuration(final String serviceStr) 
	{

		final String[] durations = {"30 min","60 min","90 min"};

		 AlertDialog.Builder builder = new AlertDialog.Builder(MenuSubCategory.this);
		 builder.setTitle("Please select "+titleStr+" duration time");
		 builder.setItems(durations, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int item) 
		     {
		    	switch (item) 
		    	{
		    		case 0:
		    		case 1:
		    		case 2:
		    		{
		    			Intent returnIntent = new Intent();  
		    			returnIntent.putExtra("requested_service", serviceStr);
		    			returnIntent.putExtra("duration_time", durations[item]);
		    			 
		    			returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		    			setResult(Activity.RESULT_OK, returnIntent);  
		    			finish(); 		    			
		    		}
		    	}		        	 
		     }
		 });
		 AlertDialog alert = builder.create();
		 alert.show();
	}
	
	/**
	 * Sets login type 3 before any login screen starts. A saved non-blank "slc_id" goes straight
	 * to BookOnline. Otherwise the login screen is BookLogin when LOGIN_SCREEN_TYPE is 1, and
	 * CustomLogin for any other value.
	 */
	void bookOnline()
	{
		Globals.LOGIN_TYPE=3;
		
		String slcidStr = Globals.loadPreferences(ctx, "slc_id");		
		
		if (slcidStr.trim().length() > 0) 
		 {				
			startActivity(new Intent(ctx,BookOnline.class));
		 }
		 else
		 {	
			if (Globals.LOGIN_SCREEN_TYPE == 1) 
			 {
				 startActivity(new Intent(ctx,BookLogin.class));					
			 }
			 else
			 {
				 startActivity(new Intent(ctx,CustomLogin.class));					
			 }
		 }
	}

	
	/**
	 * Option 0 opens the stored "appt_url" in a web view when one is saved, and falls back to
	 * bookOnline otherwise. Option 1 opens Reservation with the service name preset.
	 */
	void multiOnlineAppt(final String serviceStr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Please choose one");
		builder.setItems(new CharSequence[] { "Book Online","Request a new Appt"}, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				switch(which)
				{
					case 0:
						String BookUrl=Globals.loadPreferences(ctx, "appt_url");
						
						if(BookUrl.length()>0)
						{
							SpaHome.loadUrlInWebView(ctx,"BookOnline",BookUrl);
						}
						else
						{
							bookOnline();
						}
						
						break;
						
					case 1:
						Intent intent = new Intent(ctx, Reservation.class);
						intent.putExtra("service_name", serviceStr);		
						startActivity(intent);
						
						break;
				}
			}
		} );
		AlertDialog alert = builder.create();
		alert.show();	 
	}
	
	 /**
	  * Acts only when an "appt_url" preference is saved; with none saved it does nothing.
	  */
	 public void requestAppt(String service) 
	 {		
		 String url =Globals.loadPreferences(ctx, "appt_url");
		
		 if(url.length()!=0)
		 {
			Globals.loadUrlInWebView(ctx,"Book Online",url);
		 }
	 }
	 
	/**
	 * An exact, case-sensitive match on the reported manufacturer; it decides which store link the
	 * share text uses.
	 */
	public static boolean isKindleFire() {
		  return (Build.MANUFACTURER.equals("Amazon"));
	}
}
