/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): the map's control switches.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled;
    public boolean compassEnabled;
    public boolean myLocationButtonEnabled;
    public boolean mapToolbarEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
