package com.fenvarix.evesalon.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.constants.Globals;

/**
 * The geofence around the salon. SpaHome.setGeofenceSettings sends it a broadcast every 10 s while
 * the geo setting is on: when the last known location comes within RADIUS_M of the salon
 * (SpaHome.lat/lon), a notification welcomes the user and opens the app. It tells once per entry:
 * the user must leave the fence before it tells again.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    static final float RADIUS_M = 200;

    public GeofenceReceiver() {
    }

    /**
     * SpaHome builds one after each config load; the alarm reaches the one the manifest declares.
     */
    public GeofenceReceiver(Context ctx) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Location here = lastLocation(context);
        if (here == null) {
            return;
        }
        float[] metres = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(), Double.parseDouble(SpaHome.lat),
                Double.parseDouble(SpaHome.lon), metres);
        boolean inside = metres[0] <= RADIUS_M;
        SharedPreferences sp = context.getSharedPreferences("PlusApp", 0);
        if (inside && !sp.getBoolean("inside", false)) {
            PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SpaHome.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Welcome! You are near " + Globals.SALON_NAME + ".")
                    .setAutoCancel(true)
                    .setContentIntent(open);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, builder.build());
        }
        sp.edit().putBoolean("inside", inside).commit();
    }

    /**
     * The newer of the network and GPS fixes; null without a fix or without the location permission.
     */
    private static Location lastLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider
            }
        }
        return best;
    }
}
