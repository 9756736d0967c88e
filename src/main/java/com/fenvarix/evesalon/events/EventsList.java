package com.fenvarix.evesalon.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events of module_id (extras "title", "module_id"; without them the first Events module):
 * EVENTS_DYN + module_id + "/" gives event_title, event_description, event_date, event_time and
 * event_image. Tapping an image opens it full screen.
 */
public class EventsList extends Activity {
    ListView lv;
    Context ctx;
    int module_id;
    String titleStr;
    ArrayList<JSONObject> events = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specials);
        ctx = this;
        lv = (ListView) findViewById(R.id.listView1);
        module_id = getIntent().getIntExtra("module_id", Globals.events.isEmpty() ? 0 : Globals.events.get(0).getModule_id());
        titleStr = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "Events";
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, titleStr);
        ((Footer) findViewById(R.id.footer)).setActivity(this);
        new DownloadEvents().execute();
    }

    class EventsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.event_row, parent, false);
            final JSONObject obj = events.get(position);
            ((TextView) view.findViewById(R.id.ev_title)).setText(obj.optString("event_title"));
            ((TextView) view.findViewById(R.id.ev_date)).setText(obj.optString("event_date") + " " + obj.optString("event_time"));
            ((TextView) view.findViewById(R.id.ev_desc)).setText(Html.fromHtml(obj.optString("event_description")));
            ImageView image = (ImageView) view.findViewById(R.id.ev_image);
            if (obj.optString("event_image").length() > 0) {
                Picasso.with(ctx).load(obj.optString("event_image")).placeholder(R.drawable.loading_icon).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ctx, TouchImageViewActivity.class).putExtra("image", obj.optString("event_image")));
                    }
                });
            } else {
                image.setVisibility(View.GONE);
            }
            return view;
        }
    }

    class DownloadEvents extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(EventsList.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.getSourceCode(Globals.EVENTS_DYN + module_id + "/");
        }

        @Override
        protected void onPostExecute(String result) {
            pd.cancel();
            try {
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++)
                    events.add(arr.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (events.size() == 0)
                Globals.showAlertAndGoBack(EventsList.this, titleStr, "There are no " + titleStr + " currently. Please check back later.");
            else
                lv.setAdapter(new EventsAdapter());
        }
    }
}
