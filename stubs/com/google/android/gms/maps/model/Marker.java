/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): a marker on the map; removing it takes it off the map's list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    public final LatLng position;
    public final List<Marker> owner;

    public Marker(LatLng position, List<Marker> owner) {
        this.position = position;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
    }
}
