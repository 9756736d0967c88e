/*
 * Shows the text of one post that Blog opens when the post has no image. The title extra goes into
 * the header and the content extra into the body, with the shared footer below.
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

public class BlogDesc extends Activity {
    LinearLayout back;
    Footer footer;
    ImageView info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
        Footer footer = (Footer) findViewById(R.id.footer);
        footer.setActivity(this);
        TextView tvcontent = (TextView) findViewById(R.id.content);
        tvcontent.setText(getIntent().getStringExtra("content"));
    }
}
