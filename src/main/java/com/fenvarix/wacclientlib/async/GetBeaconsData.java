/*
 * Loads every salon's beacon list from the server behind a blocking progress dialog and hands it
 * to a listener. onPreExecute shows the dialog, and doInBackground fetches the raw reply.
 * onPostExecute reads the "beacons" field as a string, turns it into SalonBeacon objects with
 * Gson, calls the listener and then closes the dialog. When JSON parsing fails, the listener is
 * skipped but the dialog still closes.
 */
package com.fenvarix.wacclientlib.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.customviews.CustomProgressDialog;
import com.fenvarix.wacclientlib.pojos.SalonBeacon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBeaconsData extends AsyncTask<Void, Integer, String> {
    private final BeaconDataReceivedListener beaconDataReceivedListener;
    ProgressDialog pd;
    private final Context context;

    public GetBeaconsData(Context context, BeaconDataReceivedListener beaconDataReceivedListener) {
        this.context = context;
        this.beaconDataReceivedListener = beaconDataReceivedListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return LibServerMethod.getSourceCode(LibGlobals.ALL_SALON_DATA);
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            JSONObject jObject = new JSONObject(result);
            // The TypeToken keeps the generic element type, so Gson builds SalonBeacon objects
            // rather than plain maps.
            ArrayList<SalonBeacon> salonBeaconArrayList = new Gson().fromJson(jObject.getString("beacons"),
                    new TypeToken<List<SalonBeacon>>() {
                    }.getType());

            beaconDataReceivedListener.onBeaconDataReceived(salonBeaconArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Sits after the try/catch, so the dialog closes whether or not parsing worked.
        pd.dismiss();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(context);
        // Non-cancelable, so the user waits until onPostExecute closes it.
        pd.setCancelable(false);
        pd.setMessage("Loading...");
        pd.show();

    }

    public interface BeaconDataReceivedListener {
        void onBeaconDataReceived(ArrayList<SalonBeacon> salonBeaconArrayList);
    }
}
