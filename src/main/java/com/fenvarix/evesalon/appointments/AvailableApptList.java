/*
 * Lists the last-minute appointments held in the static availableApt, one row each showing the
 * service, the date and time, the provider and the notes. The list must be filled before the
 * screen starts. The adapter reads it live in getCount and getView, so changing it while the
 * screen is shown needs notifyDataSetChanged to stay consistent.
 */
package com.fenvarix.evesalon.appointments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The last-minute appointments the salon offers (push type 10). SpaHome loads them into
 * availableApt before it starts this screen.
 */
public class AvailableApptList extends Activity {
	/**
	 * Starts as an empty list rather than null, so opening the screen before it is filled shows an
	 * empty list instead of crashing.
	 */
	public static List<AvailableApptObj> availableApt = new ArrayList<AvailableApptObj>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Last Minute Appts");
		((ListView) findViewById(R.id.androidlist)).setAdapter(new ApptAdapter(this));
	}

	class ApptAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		ApptAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return availableApt.size();
		}

		public Object getItem(int position) {
			return availableApt.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is offered. Inflating with a null parent ignores
			// the row layout's root layout params.
			if (convertView == null) convertView = inflater.inflate(R.layout.avail_appt_row, null);
			// All four text views are set on every call, so a recycled row never keeps text from
			// the appointment it showed before.
			AvailableApptObj appt = availableApt.get(position);
			((TextView) convertView.findViewById(R.id.make)).setText(appt.service);
			((TextView) convertView.findViewById(R.id.date)).setText(appt.date + " " + appt.time);
			((TextView) convertView.findViewById(R.id.status)).setText("With " + appt.with);
			((TextView) convertView.findViewById(R.id.desc)).setText(appt.notes);
			return convertView;
		}
	}
}
