/*
 * Shows a map with two salon locations and opens the matching salon from a marker's info window.
 * Each marker is kept in a field, so the info-window listener can compare the tapped marker
 * against them. That comparison picks index 0 or 1 for MultiSalonHome.startSalon. A marker tap
 * only opens its info window, and the camera starts on the first location.
 */
package com.fenvarix.evesalon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvarix.evesalon.home.MultiSalonHome;

@SuppressLint("NewApi")
public class MapHome extends Activity {
	/**
	 * Static so that the info-window listener can pass this activity to startSalon.
	 */
	static public Context ctx;
	GoogleMap mMap;
	Marker marker1, marker2, marker3, marker4, marker5, marker6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_home_location);

		ctx = this;

		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		// The first marker maps to salon index 0 and the second to index 1 in the listener below.
		marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(37.258271, -121.877497)).title("Harbor Studio - San Jose"));
		marker2 = mMap.addMarker(new MarkerOptions().position(new LatLng(37.230177, -121.981824)).title("Harbor Studio - Los Gatos"));

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
			
				// Only these two markers lead anywhere; a tap on any other info window does
				// nothing.
				if (marker.equals(marker1)) {
					MultiSalonHome.startSalon(ctx, 0);
				}
				else 
					if (marker.equals(marker2)) {
					MultiSalonHome.startSalon(ctx, 1);
				}

				}
		});
	
		
		
		
	// Centers on the first location at zoom level 10.
	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.258271, -121.877497), 10));
	
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				marker.showInfoWindow();
				// Returning true consumes the tap, so the map skips its default marker handling;
				// the info window is opened explicitly above.
				return true;
			}
		});

}

}
