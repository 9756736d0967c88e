/*
 * Shows the gift cards whose voucher codes are stored on the device, after checking them with the
 * server. onCreate reads the stored codes and joins them into a JSON array string. It binds an
 * empty giftCardsList to the adapter and starts ValidateGiftcards with that string. The task posts
 * the string, parses the reply into GiftcardObj rows and appends them to the same list the adapter
 * draws from. A row's button puts its GiftcardObj into the static GiftcardMyDetails.giftcardObj
 * and then opens that screen, which reads the field.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.reviews.ReviewObj;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardMy extends Activity
{
	private ListView listView;
	/**
	 * Built over giftCardsList, so rows that ValidateGiftcards adds to that list are the rows this
	 * adapter shows.
	 */
	private MyAdapter adapter;
	
	List<String> vouchersList;
	List<ReviewObj> reviewsList;
	List<GiftcardObj> giftCardsList;
	
	private Context context;

	
	private OnItemClickListener listener= new OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_my_list);
		
		context		=	this;
		
		// An empty list shows the alert and sends no request, so the joining code below always
		// gets at least one code.
		vouchersList	=	GiftcardGlobals.getGiftcards(this);
		
		if(vouchersList.size() == 0)
		{
			Globals.showAlertAndGoBack(this, "Gift Cards", "No giftcards available");
		}
		else
		{
			giftCardsList	=	new ArrayList<GiftcardObj>();
			adapter			=	new MyAdapter(context, R.layout.giftcard_my_cell, giftCardsList);
			listView		=	(ListView) findViewById(R.id.lv_reviews);
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(listener);
			
			reviewsList	=	new ArrayList<ReviewObj>();
			
			
			// Build a JSON array of the stored voucher codes
			String vouchersCodes	=	"";
			
			// For codes A1 and B2 the loop builds "A1","B2", with a comma after each quoted code,
			// including the last.
			for(int i = 0; i < vouchersList.size(); i++)
			{
				vouchersCodes	+=	"\"" + vouchersList.get(i) + "\",";
			}
			
			// Drops the trailing comma left by the loop; the else branch guarantees at least one
			// code, so the string is never empty here.
			vouchersCodes	=	vouchersCodes.substring(0, vouchersCodes.length() - 1);
			
			vouchersCodes	=	"[" + vouchersCodes + "]";
			
			// The request runs off the UI thread; rows appear only when onPostExecute fills
			// giftCardsList.
			new ValidateGiftcards().execute(vouchersCodes);
		}
	}
	
	
	/**
	 * Renders one row per GiftcardObj: the card's value and a button that opens its details.
	 */
	public class MyAdapter extends ArrayAdapter<GiftcardObj> 
	{
		private int layoutId;
		private LayoutInflater inflater;

		public MyAdapter(Context context, int layoutId, List<GiftcardObj> objects) 
		{
			// Resource id 0 is never used for inflation because getView inflates layoutId itself.
			super(context, 0, objects);
			
			inflater	=	(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			this.layoutId	=	layoutId;
		}

		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) 
		{
			ViewHolder holder;
			
			// A new row is inflated and its views are looked up once; recycled rows reuse the
			// ViewHolder stored in the row's tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(layoutId, parent, false);
				
				holder = new ViewHolder();
				
				holder.value	=	(TextView) convertView.findViewById(R.id.value);
				holder.moreInfo	=	(Button) convertView.findViewById(R.id.moreInfo);
				
				// The listener is attached once per inflated row, so it reads the row position
				// from the button's tag at click time rather than capturing position.
				holder.moreInfo.setOnClickListener(
						new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// The tag holds the Integer set in getView, so a recycled button
								// opens the card it currently shows.
								GiftcardMyDetails.giftcardObj	=	giftCardsList.get((Integer) v.getTag());
								
								Intent i	=	new Intent(context, GiftcardMyDetails.class);
								startActivity(i);
							}
		
						
						});
				
				
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Position of the row currently bound to this (possibly recycled) button
			holder.moreInfo.setTag(position);
			
			// A voucher value of "25" is shown as "$25".
			holder.value.setText("$" + giftCardsList.get(position).getVoucherValue());
			
			return convertView;
		}
	}

	public class ViewHolder
	{
		public TextView value;
		public Button moreInfo;
	}
	
	/**
	 * Sends the JSON array of codes to the server and turns the reply into list rows; the UI-side
	 * steps run in order onPreExecute, then onPostExecute.
	 */
	class ValidateGiftcards extends AsyncTask<String, String, String>
	{
		ProgressDialog pd;
		
		/**
		 * Stays null if the request throws before a reply is read, which onPostExecute treats as a
		 * connection error.
		 */
		String responseStr	=	null;
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			// A screen rotated or left meanwhile has no window for the dialog or an alert.
			if(isDestroyed())
				return;
			
			pd.dismiss();

			// Null means doInBackground caught an exception before a response body was read.
			if(result == null)
			{
				Globals.showAlert(GiftcardMy.this, "Error", "Error connecting to the server. Please try again later.");
			}
			else
			{
				try 
				{
					JSONObject obj		=	new JSONObject(result);
					
					boolean status		=	obj.getBoolean("status");
					
					// The vouchers array is read only when status is true and the raw reply text
					// mentions "vouchers"; otherwise the no-giftcards alert is shown.
					if(status && result.contains("vouchers"))
					{
						JSONArray vouchersArray		=	obj.getJSONArray("vouchers");
						
						// An empty vouchers array gets the same alert as a missing one.
						if(vouchersArray.length() > 0)
						{
							for(int i = 0; i < vouchersArray.length(); i++)
							{
								JSONObject jsonObj		=	vouchersArray.getJSONObject(i);
								
								// Each field is read with getString, so a voucher missing any of
								// these keys throws and jumps to the catch below.
								GiftcardObj giftCardObj	=	new GiftcardObj
																	(
																		jsonObj.getString("voucherCode"),
																		jsonObj.getString("voucher_value"),
																		jsonObj.getString("customer_name"),
																		jsonObj.getString("customer_email"),
																		"",
																		"",
																		jsonObj.getString("message")
																	);

								giftCardsList.add(giftCardObj);
							}
							
							// Setting the adapter again makes the list redraw with the rows just
							// appended.
							listView.setAdapter(adapter);
						}
						else
						{
							Globals.showAlertAndGoBack(GiftcardMy.this, "Giftcards", "No giftcards available");
						}
					}
					else
					{
						Globals.showAlertAndGoBack(GiftcardMy.this, "Giftcards", "No giftcards available");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					// Vouchers parsed before the error stay listed; the list must hear of them.
					adapter.notifyDataSetChanged();
					
					Globals.showAlert(GiftcardMy.this, "Giftcards", "Error occured. Please try again later.");
				}
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
			pd	=	new CustomProgressDialog(GiftcardMy.this);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			HttpClient httpclient	=	new DefaultHttpClient();
			// Posts one form field, voucher_codes, whose value is the bracketed array string built
			// in onCreate.
			HttpPost httppost		=	new HttpPost(Globals.URL_GIFTCARD_DETAILS);
			
			try 
			{
				List<NameValuePair> nameValuePairs	=	new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("voucher_codes",params[0]));
								
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				HttpResponse response	=	httpclient.execute(httppost);
				// The whole response body becomes the string that onPostExecute parses as a JSON
				// object.
				responseStr				=	EntityUtils.toString(response.getEntity());
				
				return responseStr;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on both the success and the exception path, so the client's connections are
				// released either way.
				httpclient.getConnectionManager().shutdown();
			}

			return responseStr;
		}
		
	}
}
