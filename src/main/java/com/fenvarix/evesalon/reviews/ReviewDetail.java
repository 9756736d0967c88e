package com.fenvarix.evesalon.reviews;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

/**
 * A review site's page (extras "title", "url" from ReviewsList). Opened by a review push (type
 * 1) without extras, it shows the first review site of the salon config.
 */
public class ReviewDetail extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_detail);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        if (url == null && Globals.reviewsmodels.size() > 0) {
            title = Globals.reviewsmodels.get(0).getTitle();
            url = Globals.reviewsmodels.get(0).getUrl();
        }
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title == null ? "Reviews" : title);
        if (url == null) {
            Globals.showAlertAndGoBack(this, "Reviews", "Not found");
            return;
        }
        WebView web = (WebView) findViewById(R.id.review_web);
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url);
    }
}
