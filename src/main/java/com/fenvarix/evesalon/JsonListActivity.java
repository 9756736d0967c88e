package com.fenvarix.evesalon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list screen of the rows a server URL answers as a JSON array (Videos, products.Categories, EventsList,
 * ImageAlbum): header and footer, "Loading.." while it downloads, then a view a row, or an alert that goes back
 * when there are none.
 */
public abstract class JsonListActivity extends Activity {
    protected Context ctx;
    protected final ArrayList<JSONObject> rows = new ArrayList<>();

    /**
     * Shows the screen titled title and lists what url answers; none is the alert's text when it answers no rows.
     */
    protected void load(final String title, final String url, final String none) {
        setContentView(R.layout.specials);
        ctx = this;
        final ListView lv = (ListView) findViewById(R.id.listView1);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title);
        ((Footer) findViewById(R.id.footer)).setActivity(this);
        new AsyncTask<Void, Void, String>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new CustomProgressDialog(JsonListActivity.this);
                pd.setMessage("Loading..");
                pd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                return ServerMethod.getSourceCode(url);
            }

            @Override
            protected void onPostExecute(String result) {
                // Left or recreated while loading: its window is gone, so nothing is shown.
                if (isDestroyed()) return;
                pd.cancel();
                try {
                    JSONArray arr = new JSONArray(result);
                    for (int i = 0; i < arr.length(); i++)
                        rows.add(arr.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (rows.size() == 0)
                    Globals.showAlertAndGoBack(JsonListActivity.this, title, none);
                else
                    lv.setAdapter(new RowsAdapter());
            }
        }.execute();
    }

    /**
     * The view of one row.
     */
    protected abstract View rowView(JSONObject obj, ViewGroup parent);

    class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rowView(rows.get(position), parent);
        }
    }
}
