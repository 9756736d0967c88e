/*
 * Shows one special with its image, its HTML-formatted description and an optional add-to-wallet
 * action. onCreate builds the image URL, loads it with Picasso and makes the image open a zoomable
 * viewer. addToWallet posts the special's unique code, and handleAddToWalletResponse then either
 * opens the wallet or shows the server's message.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.integration.MyWallet;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialsImage extends Activity
{
	ImageView imageView,info;
	EditText tvcontent;
	LinearLayout back;
	String imageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials_image);		

		tvcontent = (EditText)findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.imageView01);

		Button btnAddToWallet = (Button) findViewById(R.id.btn_add_to_wallet);
		// The wallet button appears only when a non-empty slc id is stored.
		if (LibGlobals.getSlcId(this).length() > 0) {
			btnAddToWallet.setVisibility(View.VISIBLE);
		} else {
			btnAddToWallet.setVisibility(View.GONE);
		}

		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		imageUrl = getIntent().getStringExtra("image");	
		int beacon = 0;
		
		try 
		{
			// With "Beac" at 0 (the default), the image extra is treated as a bare name and
			// IMAGE_UPLOAD is prefixed to it; any other value uses the image string unchanged.
			beacon = getIntent().getIntExtra("Beac", 0);
		}
		catch (Exception e) {}
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, title);
		
		// The description is parsed as HTML, so its markup renders as formatting.
		tvcontent.setText(Html.fromHtml(content));
		
		if(beacon == 0)
		{
			imageUrl = Globals.IMAGE_UPLOAD+imageUrl;
		}
		
		Globals.Special_Image=imageUrl;
		 
	     // Checks the raw extra rather than imageUrl, because after prefixing imageUrl is never
	     // blank. A missing image shows the profile_picture drawable.
	     if (getIntent().getStringExtra("image") != null && getIntent().getStringExtra("image").trim().length() > 0) 
	     {
			Picasso.with(this).load(imageUrl).placeholder(R.drawable.loading_icon).into(imageView);
		 }
		 else
		 {
			imageView.setImageResource(R.drawable.profile_picture);
		 }	
		
	     imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					 if (getIntent().getStringExtra("image") != null && getIntent().getStringExtra("image").trim().length() > 0) 
				     {
						Intent i = new Intent(SpecialsImage.this,TouchImageViewActivity.class);
						// The zoom viewer receives the full, possibly prefixed, URL.
						i.putExtra("image", imageUrl);
						startActivity(i);
					 }
					 else
					 {
					     LibGlobals.log(this,"Image url is null or empty.");
					 }
				}
			});
	}

	public void addToWallet(View view) {
		HashMap<String, String> params = new HashMap<>();
		params.put("slc_id", Globals.getSlcId(this));
		params.put("unique_code", getIntent().getStringExtra("unique_code"));
		// Sends slc_id and unique_code to ADD_TO_WALLET followed by the salon id; the reply
		// arrives as a string in handleAddToWalletResponse.
		LibServerMethod.makeServiceCall(this, Globals.ADD_TO_WALLET + LibGlobals.getSalonId(), params, s -> handleAddToWalletResponse(s));
	}

	private void handleAddToWalletResponse(String response) {
		LibGlobals.log(this, "response : " + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A true "status" opens My Wallet and a false one shows the server's "msg". A reply
			// that is not valid JSON, or lacks those keys, is only logged.
			if (jsonObject.getBoolean("status")) {
				MyWallet.navigate(this, "My Wallet");
			} else {
				LibGlobals.showAlert(this, "Specials", jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
