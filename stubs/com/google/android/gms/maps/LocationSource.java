/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): the listener of location changes shown on the map.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
