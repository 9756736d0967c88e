/*
 * Fetches details for one beacon, identified by its major and minor values, and shows them in a
 * non-cancelable dialog when the server reports success. doInBackground asks the server, and
 * onPostExecute parses the JSON reply. Only a true "status" leads to showAlert, which gets the
 * beacon name, special title and special image URL. A reply that fails to parse or lacks a key
 * prints a stack trace, and nothing is shown.
 */
package com.fenvarix.wacclientlib.async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBeaconInfo extends AsyncTask<Void, String, String> {

    private Context context;
    String major, minor;

    public GetBeaconInfo(Context context, String major, String minor) {
        this.context = context;
        this.major = major;
        this.minor = minor;
    }

    @Override
    protected String doInBackground(Void... params) {
        return LibServerMethod.getBeaconInfo(LibGlobals.GET_BEACON_INFO, major, minor);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LibGlobals.log(this, "result : " + result);
        try {
            // A reply that is not JSON, or lacks any key read below, throws JSONException and ends
            // in the catch without a dialog.
            JSONObject resObj = new JSONObject(result);
            boolean status = resObj.getBoolean("status");
            if (status) {
                showAlert(resObj.getString("beacon_name"), resObj.getString("special_title"), resObj.getString("special_image"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the beacon dialog; it touches views, so it must run on the UI thread, as
     * onPostExecute does.
     */
    public void showAlert(String title, String message, String image_url) {
        final Dialog dialog = new Dialog(context);

        // Must come before setContentView, because Android requires window features to be
        // requested before content is added.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.beacon_alert);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText(message);

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        // An empty URL leaves the image view as laid out; otherwise Picasso shows the loading icon
        // until the download finishes.
        if (image_url.length() > 0) {
            Picasso.with(context).load(image_url).placeholder(R.drawable.loading_icon).into(image);
        }
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // With cancel off, back presses and outside taps don't close the dialog, so the OK button
        // is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }
}
