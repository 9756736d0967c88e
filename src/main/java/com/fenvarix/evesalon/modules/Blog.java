/*
 * Shows the "Whats New" posts as a list of titles and opens one post on tap. DownloadFilesTask
 * clears mylist before the fetch, downloads the post JSON array in the background, and parses it
 * into mylist on the UI thread. BlogAdapter reads that same list for its count and rows. The
 * adapter is attached empty in onCreate and refreshed by notifyDataSetChanged once posts arrive. A
 * tap sends the post to BlogImage when it has an image and to BlogDesc otherwise, passing it both
 * as intent extras and through Globals.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog extends Activity {
    ListView lv;
    BlogAdapter adapter;
    List<String> list;
    Context ctx;
    /**
     * Each entry maps post_title, post_description and post_image to strings and is changed only
     * on the UI thread.
     */
    ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog);
        lv = (ListView) findViewById(R.id.listView1);
        ctx = this;
        adapter = new BlogAdapter(ctx);
        // The adapter is attached while mylist is still empty, so the list has no rows until the
        // task notifies the adapter.
        lv.setAdapter(adapter);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Whats New");
        Footer footer = (Footer) findViewById(R.id.footer);
        footer.setActivity(this);
        new DownloadFilesTask().execute();
    }

    class BlogAdapter extends BaseAdapter {
        Context ct;
        LayoutInflater li;
        TextView title;
        ImageView arrow;

        public BlogAdapter(Context context) {
            ct = context;
        }

        @Override
        public int getCount() {
            return mylist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            li = (LayoutInflater) ct
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own click listener bound to its position.
            View view = li.inflate(R.layout.blog_list, null);
            title = (TextView) view.findViewById(R.id.bp_title);
            arrow = (ImageView) view.findViewById(R.id.bp_arrow);
            title.setText(mylist.get(position).get("post_title"));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reset first so a text-only post does not carry over the image of a post
                    // opened earlier.
                    Globals.Blog_Image = "";
                    Intent i = new Intent(Blog.this, BlogDesc.class);
                    // An empty post_image string picks BlogDesc, and any non-empty value, even
                    // whitespace, picks BlogImage.
                    if (mylist.get(position).get("post_image").length() > 0) {
                        i = new Intent(Blog.this, BlogImage.class);
                        i.putExtra("image", mylist.get(position)
                                .get("post_image"));
                        Globals.Blog_Image = mylist.get(position).get(
                                "post_image");
                    }
                    i.putExtra("title", mylist.get(position).get("post_title"));
                    i.putExtra("content", mylist.get(position).get(
                            "post_description"));
                    Globals.Blog_Title = mylist.get(position).get("post_title");
                    Globals.Blog_Desc = mylist.get(position).get(
                            "post_description");
                    startActivity(i);
                }
            });
            return view;
        }
    }

    public class DownloadFilesTask extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Left or recreated while loading: its window is gone, so nothing is shown.
            if (isDestroyed()) return;
            pd.cancel();
            Log.d("EX", "" + result);
            // A parse error keeps the posts read before it. If nothing was read, the empty-list
            // alert follows.
            try {
                JSONArray arr = new JSONArray(result);
                Log.d("EX", "" + arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject post = arr.getJSONObject(i);
                    // A post missing any of the three keys throws here and ends the loop at that
                    // post.
                    map.put("post_title", post.getString("post_title"));
                    Log.d("VRV", "post title     " + post.getString("post_title"));
                    map.put("post_description", post.getString("post_description"));
                    map.put("post_image", post.getString("post_image"));
                    mylist.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Zero posts, whether from an empty array or a reply that failed before its first
            // post, shows the alert instead of refreshing the list.
            if (mylist.size() == 0)
                Globals
                        .showAlertAndGoBack(Blog.this, "Information",
                                "There is no Information currently. Please check back later.");
            else
                adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Blog.this);
            pd.setMessage("Loading..");
            pd.show();
            // Cleared before each fetch so a rerun does not append duplicates to posts already
            // shown.
            mylist.clear();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the raw body, and all parsing waits for onPostExecute.
            return ServerMethod
                    .getSourceCode(Globals.WhatsNewblog);
        }

    }
}
