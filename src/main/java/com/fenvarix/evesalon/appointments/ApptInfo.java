/*
 * Shows one appointment as a single block of labelled paragraphs, plus a photo when the
 * appointment has an image name. The appointment comes through the static apptObj, which must be
 * set before the screen starts; if it is null, the screen closes at once. add builds the
 * paragraphs into details in call order, and the trailing blank lines are trimmed before display.
 */
package com.fenvarix.evesalon.appointments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

/**
 * Details of a requested appointment that can no longer be edited (confirmed, cancelled,
 * recommended, responded): AppointmentList sets apptObj before it starts this screen.
 */
public class ApptInfo extends Activity {
	/**
	 * Because it is static, every instance shares it, and it is lost if the process is recreated;
	 * onCreate then finds null and closes the screen.
	 */
	public static ApptObj apptObj;
	StringBuilder details = new StringBuilder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appt_info);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Appointment Details");
		if (apptObj == null) {
			finish();
			return;
		}
		add("Status", apptObj.getStatus());
		add("Date", apptObj.getApptDate());
		// The service text is normalised to a comma list. Runs of "#" collapse to one, then "#"
		// and "~" become ";", and every ";" becomes ", ". For example, "a##b~c" becomes "a#b~c",
		// then "a;b;c", then "a, b, c".
		add("Services", apptObj.getService().replaceAll("(#)\\1{1,}", "$1").replace("#", ";").replace("~", ";").replace(";", ", "));
		add("Service Provider(s)", apptObj.getServiceProviders());
		add("Additional Information", apptObj.getAddlInfo());
		add("Recommendations", apptObj.getRecommendations());
		add("Notes", apptObj.getRecommendationNotes());
		add("Response", apptObj.getResponse());
		((TextView) findViewById(R.id.appt_details)).setText(details.toString().trim());
		// Only a non-empty image name shows the photo. The name is appended to
		// Globals.IMAGE_UPLOAD to form the URL, and the loading drawable shows until Picasso fills
		// the view.
		if (apptObj.getImage().length() > 0) {
			ImageView profile = (ImageView) findViewById(R.id.profile);
			profile.setVisibility(View.VISIBLE);
			Picasso.with(this).load(Globals.IMAGE_UPLOAD + apptObj.getImage()).placeholder(R.drawable.loading_icon).into(profile);
		}
	}

	/** One "label:\nvalue" paragraph, left out when the value is empty. */
	void add(String label, String value) {
		// A value that is null, blank, or the literal text "null" counts as empty, so its label is
		// left out entirely.
		if (value != null && value.trim().length() > 0 && !value.equals("null"))
			details.append(label).append(":\n").append(value.trim()).append("\n\n");
	}
}
