package com.fenvarix.evesalon.footer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvarix.evesalon.CorporateOfficeActivity;
import com.fenvarix.evesalon.R;

/**
 * Bottom bar of the home screens (SpaHome, CorporateOfficeActivity): specials, before and after, messages,
 * my account and exit. Clicks go to the host activity's onClick, which handles these ids.
 */
public class HomeFooter extends LinearLayout {

	public HomeFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.home_footer, this, true);
	}

	/**
	 * The host must be a View.OnClickListener. SpaHome handles the specials button as R.id.special,
	 * CorporateOfficeActivity as R.id.specials, so the host shows the one it handles; CorporateOfficeActivity
	 * has no before and after.
	 */
	public void setActivity(Activity activity) {
		View.OnClickListener host = (View.OnClickListener) activity;
		boolean corporate = activity.getClass().equals(CorporateOfficeActivity.class);
		findViewById(corporate ? R.id.special : R.id.specials).setVisibility(View.GONE);
		if (corporate) findViewById(R.id.beforeafter).setVisibility(View.GONE);
		for (int id : new int[] { R.id.special, R.id.specials, R.id.beforeafter, R.id.messages, R.id.myaccount,
				R.id.finish }) {
			findViewById(id).setOnClickListener(host);
		}
	}
}
