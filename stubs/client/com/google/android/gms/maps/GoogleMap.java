/*
 * Stand-in for Google Play services' GoogleMap (play-services-maps): the map renderer can't be had. It keeps the
 * markers and the camera it is given and draws them as text: the camera on top, a row for each marker, then the
 * info window of the marker shown. Tapping a marker's row goes to the marker-click listener (when there is none, or
 * it returns false, the marker shows its info window); tapping the info window goes to the info-window listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final LinearLayout view;
    private final TextView camera, infoWindow;
    private Marker shown;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xD5));
        camera = text(context, "");
        infoWindow = text(context, "");
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setVisibility(View.GONE);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(shown);
                }
            }
        });
        view.addView(camera);
        view.addView(infoWindow);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options.getTitle());
        TextView row = text(view.getContext(), "\u25BC " + options.getTitle() + "  (" + options.getPosition() + ")");
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        view.addView(row, view.getChildCount() - 1);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera.setText("Camera " + update.target + ", zoom " + update.zoom);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Called by Marker.showInfoWindow: one info window shows at a time. */
    public void showInfoWindow(Marker marker) {
        shown = marker;
        infoWindow.setText(marker.getTitle());
        infoWindow.setVisibility(View.VISIBLE);
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(16, 16, 16, 16);
        return tv;
    }
}
