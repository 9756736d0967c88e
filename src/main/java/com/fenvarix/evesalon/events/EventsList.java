/*
 * Lists one module's events by passing a title, an endpoint URL and an empty-list message to
 * JsonListActivity.load. rowView turns a single event JSON object into a row with its title, date
 * and time, HTML description and optional image.
 */
package com.fenvarix.evesalon.events;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.JsonListActivity;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.constants.Globals;

import org.json.JSONObject;

/**
 * The events of module_id (extras "title", "module_id"; without them the first Events module):
 * EVENTS_DYN + module_id + "/" gives event_title, event_description, event_date, event_time and
 * event_image. Tapping an image opens it full screen.
 */
public class EventsList extends JsonListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module id is the extra when given; otherwise it is the first Events module from
        // Globals, or 0 when that list is empty. For module 7 the URL becomes EVENTS_DYN + "7/".
        int module_id = getIntent().getIntExtra("module_id", Globals.events.isEmpty() ? 0 : Globals.events.get(0).getModule_id());
        String titleStr = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "Events";
        // The title also feeds the empty message, e.g. "There are no Events currently. Please
        // check back later."
        load(titleStr, Globals.EVENTS_DYN + module_id + "/", "There are no " + titleStr + " currently. Please check back later.");
    }

    @Override
    protected View rowView(final JSONObject obj, ViewGroup parent) {
        // Inflated against parent for layout params but not attached; the list attaches the
        // returned view.
        View view = LayoutInflater.from(ctx).inflate(R.layout.event_row, parent, false);
        ((TextView) view.findViewById(R.id.ev_title)).setText(obj.optString("event_title"));
        ((TextView) view.findViewById(R.id.ev_date)).setText(obj.optString("event_date") + " " + obj.optString("event_time"));
        ((TextView) view.findViewById(R.id.ev_desc)).setText(Html.fromHtml(obj.optString("event_description")));
        ImageView image = (ImageView) view.findViewById(R.id.ev_image);
        // optString gives "" for a missing image, so an event without one hides the image view
        // instead of leaving an empty slot.
        if (obj.optString("event_image").length() > 0) {
            Picasso.with(ctx).load(obj.optString("event_image")).placeholder(R.drawable.loading_icon).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // obj is final, so the listener opens this row's own image URL when tapped.
                    startActivity(new Intent(ctx, TouchImageViewActivity.class).putExtra("image", obj.optString("event_image")));
                }
            });
        } else {
            image.setVisibility(View.GONE);
        }
        return view;
    }
}
