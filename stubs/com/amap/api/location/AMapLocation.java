/*
 * Stand-in for the AMap location SDK (com.amap.api:location is not served): a location fix in
 * AMap's GCJ-02 coordinates, with an error code (0 = a valid fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
