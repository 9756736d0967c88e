/*
 * A text-only detail screen for a special: it shows the "title" extra in the header and the
 * "content" extra as plain text, with the shared footer attached.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

public class SpecialsDesc extends Activity 
{
	ImageView info;
	Footer footer;
	LinearLayout back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);
		
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
		
		Footer footer=(Footer)findViewById(R.id.footer);
		footer.setActivity(this);
		
		TextView tv=(TextView)findViewById(R.id.content);
		// The content is set as-is and not parsed as HTML, unlike on the image screen.
		tv.setText(getIntent().getStringExtra("content"));
	}

}
