/*
 * Shows one post with an image: the title extra goes into the header, the content extra is
 * rendered from HTML into an EditText, and Picasso loads the image URL. It also copies the URL and
 * the rendered text into Globals for sharing. A tap on the image opens TouchImageViewActivity with
 * that URL.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

public class BlogImage extends Activity {
    LinearLayout back;
    EditText tvcontent;
    ImageView info, imageView;
    String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_image);
        tvcontent = (EditText) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.imageView01);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        getIntent().getStringExtra("blog_image");
        imageUrl = getIntent().getStringExtra("image");

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, title);
        // Html.fromHtml turns markup into styled text. The share text on the next line is taken
        // from this rendered form, so tags are not included.
        tvcontent.setText(Html.fromHtml(content));
        Globals.Blog_Image = imageUrl;
        Globals.LOYALITY_SHARE_TEXT = tvcontent.getText().toString();
        // A blank or absent URL skips loading and leaves the image view as laid out. Otherwise the
        // placeholder shows until the download ends.
        if (imageUrl != null && imageUrl.trim().length() > 0)
            Picasso.with(this).load(imageUrl).placeholder(R.drawable.loading_icon).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BlogImage.this,
                        TouchImageViewActivity.class);
                i.putExtra("image", imageUrl);
                startActivity(i);
            }
        });

    }
}
