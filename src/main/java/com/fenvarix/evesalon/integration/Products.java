/*
 * onCreate lists the products of the static obj through rowsAdapter. The pick-all button starts a
 * PickAll task that posts the stored slc_id and the current local time to PICK_ALL_PRODS. row and
 * rowsAdapter are static helpers, also used by ConfirmAppts and MyWallet, that turn reply objects
 * into string maps and show them with images. obj must be set before this screen starts, because
 * onCreate reads obj.products at once.
 */
package com.fenvarix.evesalon.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products of one prescription (obj, set by Prescriptions before it starts this screen), and a
 * request to have them all set aside for pick-up.
 */
public class Products extends Activity {
    public static PrescObj obj;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        ctx = this;
        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, "Products");
        ListView list = findViewById(R.id.products_listview);
        list.setAdapter(rowsAdapter(ctx, obj.products, R.layout.products_listitem,
                new String[]{"product_name", "product_image"}, new int[]{R.id.product_name, R.id.product_image}));
        // Each tap runs a new PickAll task.
        findViewById(R.id.pick_all).setOnClickListener(v -> new PickAll().execute());
    }

    /**
     * The keys' values of a reply object ("" for a missing key).
     */
    static Map<String, String> row(JSONObject o, String... keys) {
        Map<String, String> row = new HashMap<>();
        for (String key : keys) {
            // optString returns "" for a missing key, so every requested key is always present in
            // the map.
            row.put(key, o.optString(key));
        }
        return row;
    }

    /**
     * A list adapter of rows whose texts go to TextViews and whose image URLs go to ImageViews.
     */
    static SimpleAdapter rowsAdapter(final Context ctx, List<Map<String, String>> rows, int layout, String[] from, int[] to) {
        SimpleAdapter adapter = new SimpleAdapter(ctx, rows, layout, from, to);
        // The binder runs for each mapped view. Returning false lets SimpleAdapter set the text of
        // non-image views itself; returning true means this code handled the view.
        adapter.setViewBinder((view, data, text) -> {
            if (!(view instanceof ImageView)) return false;
            // An empty URL starts no load and leaves the ImageView as it is.
            if (text.length() > 0) {
                // Picasso fetches off the main thread and shows loading_icon until the image
                // arrives. It scales the image to fit within 200 by 200 pixels without cropping.
                Picasso.with(ctx).load(text).placeholder(R.drawable.loading_icon).resize(200, 200).centerInside().into((ImageView) view);
            }
            return true;
        });
        return adapter;
    }

    class PickAll extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The pattern gives a two-digit month and day, a four-digit year, a 12-hour clock and
            // an AM or PM marker. Locale.US keeps the digits and marker in that form whatever the
            // device language is.
            String now = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date());
            return ServerMethod.pickAllProds(Globals.PICK_ALL_PRODS, Globals.getSlcId(ctx), now);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            try {
                JSONObject o = new JSONObject(result);
                // On success the msg is shown and the screen is left. A false status shows msg and
                // keeps the screen open so the client can try again.
                if (o.getBoolean("status")) {
                    Globals.showAlertAndGoBack(ctx, "Pick up", o.getString("msg"));
                } else {
                    Globals.showAlert(ctx, "Pick up", o.getString("msg"));
                }
            } catch (JSONException e) {
                Globals.showAlert(ctx, "", "Cannot connect to the server. Please try again later.");
            }
        }
    }
}
