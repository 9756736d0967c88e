/*
 * load receives the header title, Globals.PRODUCT_CATEGORIES and the text shown when there are no
 * products. rowView builds each category row, with its name and image, from one reply object. No
 * click listener is set on the rows here.
 */
package com.fenvarix.evesalon.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.JsonListActivity;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;

import org.json.JSONObject;

/**
 * The salon's product categories (Globals.PRODUCT_CATEGORIES: category_name, category_image).
 */
public class Categories extends JsonListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load("Products", Globals.PRODUCT_CATEGORIES, "There are no products currently. Please check back later.");
    }

    @Override
    protected View rowView(JSONObject obj, ViewGroup parent) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.category_row, parent, false);
        ((TextView) view.findViewById(R.id.cat_name)).setText(obj.optString("category_name"));
        // An empty category_image starts no Picasso load, so the row keeps the layout's own image.
        // Otherwise loading_icon shows until the download completes.
        if (obj.optString("category_image").length() > 0)
            Picasso.with(ctx).load(obj.optString("category_image")).placeholder(R.drawable.loading_icon)
                    .into((ImageView) view.findViewById(R.id.cat_image));
        return view;
    }
}
