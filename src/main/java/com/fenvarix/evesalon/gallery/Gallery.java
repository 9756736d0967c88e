/*
 * Fills the inherited static lists from one gallery module and then refreshes the grid. onCreate
 * resets the lists and sets GALLERY_ID from the module_id extra. It then starts DownloadImages,
 * which fetches Globals.getGalleryURL() in the background and parses the JSON array back on the
 * main thread.
 */
package com.fenvarix.evesalon.gallery;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gallery module (extras "galName", "module_id"): loads its images from Globals.getGalleryURL()
 * for GALLERY_ID = module_id (gallery_image, gallery_title, gallery_description) and shows them
 * as GalleryUrlActivity does.
 */
public class Gallery extends GalleryUrlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresh lists are created before super.onCreate builds the adapter, so images left by an
        // earlier caller never show.
        items = new ArrayList<>();
        itemNames = new ArrayList<>();
        itemdesc = new ArrayList<>();
        super.onCreate(savedInstanceState);
        // Must be set before the task starts, because getGalleryURL reads it. A missing extra
        // gives 0.
        Globals.GALLERY_ID = getIntent().getIntExtra("module_id", 0);
        new DownloadImages().execute();
    }

    class DownloadImages extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Shown while fetching and cancelled first thing in onPostExecute.
            pd = new CustomProgressDialog(Gallery.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.getSourceCode(Globals.getGalleryURL());
        }

        @Override
        protected void onPostExecute(String result) {
            pd.cancel();
            try {
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // getString throws for an entry without gallery_image, and that ends the loop
                    // before the entry's title and description are added. The three lists
                    // therefore stay the same length, and earlier entries are kept.
                    items.add(obj.getString("gallery_image"));
                    itemNames.add(obj.optString("gallery_title"));
                    itemdesc.add(obj.optString("gallery_description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When nothing was parsed, from an empty array or a failed parse, the screen alerts
            // under the gallery's name and goes back.
            if (items.size() == 0)
                Globals.showAlertAndGoBack(Gallery.this, getIntent().getStringExtra("galName"), "No images found.");
            else
                adapter.notifyDataSetChanged();
        }
    }
}
