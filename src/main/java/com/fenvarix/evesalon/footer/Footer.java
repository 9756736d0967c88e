package com.fenvarix.evesalon.footer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvarix.evesalon.AboutUs;
import com.fenvarix.evesalon.ContactForm;
import com.fenvarix.evesalon.DirectionsHome;
import com.fenvarix.evesalon.Hours;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.loyalty.LoyaltyRegister;

/**
 * Bottom bar of the inner screens: home, call the salon, share the app, hours, directions, about us,
 * loyalty and the suggestions form. setActivity must run before any click.
 */
public class Footer extends LinearLayout implements View.OnClickListener {
	private Activity mActivity;

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.footer, this, true);
		for (int id : new int[] { R.id.footer_home, R.id.footer_call, R.id.footer_share, R.id.footer_hours,
				R.id.footer_map, R.id.footer_about, R.id.footer_loyalty, R.id.footer_suggest }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_home:
			// Back to the SpaHome under this screen (it is singleTop), not a new one with a new splash.
			mActivity.startActivity(new Intent(mActivity, SpaHome.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		case R.id.footer_call:
			SpaHome.callUs();
			break;
		case R.id.footer_share:
			SpaHome.share(mActivity);
			break;
		case R.id.footer_hours:
			open(Hours.class);
			break;
		case R.id.footer_map:
			open(DirectionsHome.class);
			break;
		case R.id.footer_about:
			open(AboutUs.class);
			break;
		case R.id.footer_loyalty:
			open(LoyaltyRegister.class);
			break;
		case R.id.footer_suggest:
			open(ContactForm.class);
			break;
		}
	}

	private void open(Class<?> screen) {
		mActivity.startActivity(new Intent(mActivity, screen));
	}
}
