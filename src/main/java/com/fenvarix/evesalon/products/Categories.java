package com.fenvarix.evesalon.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.footer.Footer;
import com.fenvarix.evesalon.header.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salon's product categories (Globals.PRODUCT_CATEGORIES: category_name, category_image).
 */
public class Categories extends Activity {
    ListView lv;
    Context ctx;
    ArrayList<JSONObject> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specials);
        ctx = this;
        lv = (ListView) findViewById(R.id.listView1);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Products");
        ((Footer) findViewById(R.id.footer)).setActivity(this);
        new DownloadCategories().execute();
    }

    class CategoriesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.category_row, parent, false);
            JSONObject obj = categories.get(position);
            ((TextView) view.findViewById(R.id.cat_name)).setText(obj.optString("category_name"));
            if (obj.optString("category_image").length() > 0)
                Picasso.with(ctx).load(obj.optString("category_image")).placeholder(R.drawable.loading_icon)
                        .into((ImageView) view.findViewById(R.id.cat_image));
            return view;
        }
    }

    class DownloadCategories extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(Categories.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.getSourceCode(Globals.PRODUCT_CATEGORIES);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.cancel();
            try {
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++)
                    categories.add(arr.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (categories.size() == 0)
                Globals.showAlertAndGoBack(Categories.this, "Products", "There are no products currently. Please check back later.");
            else
                lv.setAdapter(new CategoriesAdapter());
        }
    }
}
