/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): the map's state: camera, markers and the my-location switch; the fragment shows it as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    public final UiSettings uiSettings = new UiSettings();
    public final ArrayList<Marker> markers = new ArrayList<>();
    public boolean myLocationEnabled;
    public Runnable onChange;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        changed();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.position, markers);
        markers.add(marker);
        changed();
        return marker;
    }

    void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
