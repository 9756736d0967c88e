/*
 * Shows the static items, itemNames and itemdesc lists as a grid of image, title and description.
 * The lists are static so that a caller can fill them before starting this screen. GalleryAdapter
 * reads them on every call, so a later notifyDataSetChanged picks up new entries.
 */
package com.fenvarix.evesalon.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;

/**
 * A grid of the images in items, with their titles and descriptions (itemNames, itemdesc: same
 * index). The caller fills the lists first (SpaHome's gallery, a staff portfolio); a tap opens
 * the image full screen.
 */
public class GalleryUrlActivity extends Activity {
    /**
     * Parallel lists: itemNames and itemdesc need at least as many entries as items, because
     * getView indexes all three by the same position.
     */
    public static ArrayList<String> items = new ArrayList<>(), itemNames = new ArrayList<>(), itemdesc = new ArrayList<>();
    Context ctx;
    GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_grid);
        ctx = this;
        String title = getIntent().getStringExtra("galName");
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title == null ? "Gallery" : title);
        GridView grid = (GridView) findViewById(R.id.gridView1);
        adapter = new GalleryAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty URL shows no image and its cell ignores taps.
                if (items.get(position).length() > 0)
                    startActivity(new Intent(ctx, TouchImageViewActivity.class).putExtra("image", items.get(position)));
            }
        });
    }

    class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid size follows items alone, re-read each time the grid asks.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.gallery_item, parent, false);
            ((TextView) view.findViewById(R.id.gi_title)).setText(itemNames.get(position));
            ((TextView) view.findViewById(R.id.gi_desc)).setText(itemdesc.get(position));
            ImageView image = (ImageView) view.findViewById(R.id.gi_image);
            // For an empty URL no load starts, and the image view keeps what the layout gives it.
            if (items.get(position).length() > 0)
                Picasso.with(ctx).load(items.get(position)).placeholder(R.drawable.loading_icon).into(image);
            return view;
        }
    }
}
