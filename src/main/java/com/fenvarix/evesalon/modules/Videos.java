package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the salon's videos (Globals.VIDEOS: video_title, video_url); a tap plays one in the web
 * view.
 */
public class Videos extends Activity {
    ListView lv;
    Context ctx;
    ArrayList<JSONObject> videos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specials);
        ctx = this;
        lv = (ListView) findViewById(R.id.listView1);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Videos");
        ((Footer) findViewById(R.id.footer)).setActivity(this);
        new DownloadVideos().execute();
    }

    class VideosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.special_listitem, parent, false);
            ((TextView) view.findViewById(R.id.sp_title)).setText(videos.get(position).optString("video_title"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.loadUrlInWebView(ctx, videos.get(position).optString("video_title"),
                            videos.get(position).optString("video_url"));
                }
            });
            return view;
        }
    }

    class DownloadVideos extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(Videos.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.getSourceCode(Globals.VIDEOS);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.cancel();
            try {
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++)
                    videos.add(arr.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (videos.size() == 0)
                Globals.showAlertAndGoBack(Videos.this, "Videos", "There are no videos currently. Please check back later.");
            else
                lv.setAdapter(new VideosAdapter());
        }
    }
}
