/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): a camera move to a place at a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    public final CameraPosition position;

    public CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
