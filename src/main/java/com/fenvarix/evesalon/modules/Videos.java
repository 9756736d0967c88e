/*
 * load receives the header title, Globals.VIDEOS and the text shown when there are no videos.
 * rowView turns each reply object into one clickable row.
 */
package com.fenvarix.evesalon.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarix.evesalon.JsonListActivity;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;

import org.json.JSONObject;

/**
 * Lists the salon's videos (Globals.VIDEOS: video_title, video_url); a tap plays one in the web
 * view.
 */
public class Videos extends JsonListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load("Videos", Globals.VIDEOS, "There are no videos currently. Please check back later.");
    }

    @Override
    protected View rowView(final JSONObject obj, ViewGroup parent) {
        // Reuses the specials row layout. Passing parent with false gives the row the parent's
        // layout params without attaching it.
        View view = LayoutInflater.from(ctx).inflate(R.layout.special_listitem, parent, false);
        ((TextView) view.findViewById(R.id.sp_title)).setText(obj.optString("video_title"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time: the title also serves as the web view's title, and a missing
                // video_url is passed as "".
                Globals.loadUrlInWebView(ctx, obj.optString("video_title"), obj.optString("video_url"));
            }
        });
        return view;
    }
}
