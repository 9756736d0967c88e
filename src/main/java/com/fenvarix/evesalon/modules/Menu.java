/*
 * Lists the menu categories of one module and, on a tap, loads that category's items before
 * opening MenuSubCategory. DownloadFilesTask fetches the categories for module_id into mylist, and
 * the SampleAdapter built from them sends each tap to DownloadSubCategory. That task fills the
 * static list al with MenuObj items from the details URL. The sub screen is started for result
 * with request code 111, and an OK result under that code is passed up and closes this screen too.
 * titleStr and module_id come from the intent extras.
 */
package com.fenvarix.evesalon.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends Activity {
    ListView lv;
    SampleAdapter adapter;
    /**
     * Static, so it outlives this activity. It is cleared at the start of each sub-category parse
     * and refilled there.
     */
    static ArrayList<MenuObj> al = new ArrayList<MenuObj>();
    Context ctx;
    String titleStr = "Services";
    int module_id;
    ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
    String subCategText = "";
    TextView moduleTitle;
    /**
     * Holds the most recently created instance, set in onCreate.
     */
    static Activity menuactivity;
    String subCategTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specials);
        ctx = this;
        menuactivity = this;
        lv = (ListView) findViewById(R.id.listView1);
        try {
            // Any failure, such as no extras, is swallowed and keeps "Services". A bundle without
            // the key sets null.
            titleStr = getIntent().getExtras().getString("title");
        } catch (Exception e) {
        }
        try {
            // A missing key yields 0 from getInt, and no extras leaves the field at 0, so requests
            // then use module 0.
            module_id = getIntent().getExtras().getInt("module_id");
        } catch (Exception e) {
        }

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, titleStr);
        Footer footer = (Footer) findViewById(R.id.footer);
        footer.setActivity(this);
        new DownloadFilesTask().execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the sub-category screen under code 111 is forwarded with its data
        // and ends this screen. Cancels or other codes keep it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            setResult(resultCode, data);

            finish();
        }
    }

    class SampleAdapter extends BaseAdapter {
        Context ct;
        LayoutInflater li;
        TextView title;
        ImageView arrow;
        String suburl;

        public SampleAdapter(Context context) {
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
            View view = li.inflate(R.layout.special_listitem, null);
            title = (TextView) view.findViewById(R.id.sp_title);
            arrow = (ImageView) view.findViewById(R.id.sp_arrow);
            title.setText(mylist.get(position).get("menu_category_title"));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    HashMap<String, String> o = mylist.get(position);

                    subCategTitle = o.get("menu_category_title");
                    // Example: module_id 5 and category id "12" give MENU_DETAILS_DYN + "5/12".
                    suburl = Globals.MENU_DETAILS_DYN + module_id + "/"
                            + o.get("menu_category_id");
                    new DownloadSubCategory().execute(suburl);

                }
            });
            return view;
        }

    }

    /**
     * Loads one category's items into al, then opens MenuSubCategory whether or not any item
     * parsed. The title goes as an extra, while the items go through al.
     */
    private class DownloadSubCategory extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog pd;

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.cancel();

            Intent i = new Intent(Menu.this, MenuSubCategory.class);
            i.putExtra("title", subCategTitle);
            startActivityForResult(i, 111);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(Menu.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            String reply = ServerMethod.getSourceCode(urls[0]);
            subCategText = "";
            Globals.log(this, "urls[0] : " + urls[0]);

            try {
                // Cleared before parsing, so a reply that fails leaves al empty or holding only
                // the items read before the error.
                al.clear();
                JSONArray items = new JSONArray(reply);
                for (int j = 0; j < items.length(); j++) {
                    JSONObject jObject = items.getJSONObject(j);
                    MenuObj obj = new MenuObj();

                    obj.title = jObject.getString("sub_menu_title");
                    obj.desc = jObject.getString("sub_menu_description");
                    obj.price = jObject.getString("sub_menu_price");
                    obj.file = jObject.getString("sub_menu_file");
                    obj.link = jObject.getString("sub_menu_externallink");
                    obj.menuId = jObject.getString("menu_id");
                    al.add(obj);

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

            return null;
        }

    }

    private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog pd;

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.cancel();

            // Example: with titleStr "Services" and no categories, the alert reads "There is no
            // Services currently. Please check back later."
            if (mylist.size() == 0)
                Globals.showAlertAndGoBack(Menu.this, "",
                        "There is no " + titleStr
                                + " currently. Please check back later.");
            else {
                // The adapter is created only after mylist is filled, so the list never shows a
                // partial load.
                adapter = new SampleAdapter(ctx);
                lv.setAdapter(adapter);
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background fill. mylist is then written only in
            // doInBackground and read in onPostExecute.
            mylist.clear();
            pd = new CustomProgressDialog(Menu.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String menu_category_id = "";
            // Example: module_id 5 gives MENU_CATEGORY_DYN + "5/".
            String menuUrl = Globals.MENU_CATEGORY_DYN + module_id + "/";

            String reply = ServerMethod.getSourceCode(menuUrl);

            try {
                JSONArray arr = new JSONArray(reply);

                for (int i = 0; i < arr.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();

                    JSONObject category = arr.getJSONObject(i);
                    // The category's menu_id is stored as menu_category_id, which the row click
                    // appends to the details URL.
                    menu_category_id = category.getString("menu_id");

                    map.put("menu_category_id", menu_category_id);
                    map.put("menu_category_title", category.getString("menu_title"));
                    mylist.add(map);

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;

        }

    }
}
