/*
 * Shows one gift card's code, value, sender name and message, read from the static giftcardObj
 * that the list screen sets just before starting this activity.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.evesalon.R;

public class GiftcardMyDetails extends Activity
{
	/**
	 * onCreate reads this directly, so it must hold a card before the activity starts.
	 */
	static GiftcardObj giftcardObj	=	null;
	
	TextView tvtitle,tvcontent;
	Button email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_cell_details);

		
		TextView tv_voucher		=	(TextView) findViewById(R.id.voucher);
		TextView tv_value		=	(TextView) findViewById(R.id.value);
		TextView tv_from		=	(TextView) findViewById(R.id.from);
		TextView tv_msg			=	(TextView) findViewById(R.id.message);
		
		tv_voucher.setText(giftcardObj.getVoucherCode());
		tv_value.setText("Value: $ " + giftcardObj.getVoucherValue());
		tv_from.setText("From: " + giftcardObj.getFromName());
		tv_msg.setText("Message: " + giftcardObj.getMessage());
	}
}
