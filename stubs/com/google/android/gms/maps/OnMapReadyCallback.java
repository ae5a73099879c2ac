/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): the callback of getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
