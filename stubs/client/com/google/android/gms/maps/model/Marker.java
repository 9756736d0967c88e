/*
 * Stand-in for Google Play services' Marker (play-services-maps): a marker the stand-in GoogleMap keeps.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String title;

    public Marker(GoogleMap map, String title) {
        this.map = map;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
