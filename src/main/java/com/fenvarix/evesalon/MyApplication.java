package com.fenvarix.evesalon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.wacclientlib.BeaconTracker;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's Application. setMonitor starts beacon monitoring once the salon config has saved its
 * beacons under the pref "beacons".
 */
public class MyApplication extends com.fenvarix.wacclientlib.application.MyApplication {

    /**
     * SpaHome calls it on its config task's thread with the application context. The tracker and
     * its offer show dialogs, which need the main thread and an activity, so it starts there on the
     * home screen (SpaHome.ctx), as SpaHome's static helpers do. No beacons (an empty or unreadable
     * list) start nothing.
     */
    public static void setMonitor(final Context ctx) {
        try {
            if (new JSONArray(Globals.loadPreferences(ctx, "beacons")).length() == 0) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BeaconTracker tracker = new BeaconTracker(SpaHome.ctx);
                tracker.enableSpecialBeacon(true);
                tracker.enableCheckInBeacon(true);
            }
        });
    }
}
