/*
 * A map screen that drops a marker titled with the salon name at SpaHome.lat and SpaHome.lon and
 * zooms to 17. Its button hands the same coordinates to a navigation app. Both read SpaHome's
 * static strings, so those must be set before this screen opens.
 */
package com.fenvarix.evesalon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

@SuppressLint("NewApi")
public class DirectionsHome extends Activity {

    GoogleMap mMap;
    Context context;
    Button mNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_home);

        context = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "DIRECTIONS");

        // If this is null, the first map call below throws, and the catch leaves the map without a
        // marker.
        mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        mNavigation = (Button) findViewById(R.id.navigation);

        // An unparsable coordinate, such as an empty string, throws NumberFormatException. The
        // catch then leaves the map unmarked and the camera where it was.
        try {
            Marker marker = mMap.addMarker(new MarkerOptions().position(
                    new LatLng(Double.parseDouble(SpaHome.lat), Double.parseDouble(SpaHome.lon)))
                    .title(Globals.SALON_NAME));
            marker.showInfoWindow();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(SpaHome.lat), Double.parseDouble(SpaHome.lon)), 17));

        } catch (Exception e) {
            e.printStackTrace();
        }

        mNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                directions();
            }
        });

    }

    void directions() {
        // Builds "lat,lon", for example "12.5,77.6", before a scheme is added.
        String url = SpaHome.lat + "," + SpaHome.lon;
        // Amazon devices get a web map query URL. All others get a google.navigation: URI.
        if (isKindleFire()) {
            url = "http://maps.google.com/?q=" + url;
        } else
            url = "google.navigation:q=" + url;
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            url = "https://www.google.co.in/maps/preview";
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * True only when Build.MANUFACTURER is exactly "Amazon". The comparison is case-sensitive.
     */
    public static boolean isKindleFire() {
        if (Build.MANUFACTURER.equals("Amazon")) {
            return true;
        } else {
            return false;
        }
    }
}
