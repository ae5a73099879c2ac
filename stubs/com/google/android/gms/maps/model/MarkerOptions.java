/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): the options of a marker to add.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
