/*
 * Stand-in for the AMap location SDK (com.amap.api:location is not served). It takes its fixes
 * from the device's own location service (GPS, else network provider) and hands them on, as AMap
 * does, in GCJ-02 coordinates (converted with the AMap 2D map library's CoordinateConverter), on
 * the main thread.
 */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public class AMapLocationClient {
    public LocationManager manager;
    public AMapLocationClientOption option = new AMapLocationClientOption();
    public ArrayList<AMapLocationListener> listeners = new ArrayList<>();
    public boolean started;

    public final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LatLng gcj = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                AMapLocation fix = new AMapLocation(location);
                fix.setLatitude(gcj.latitude);
                fix.setLongitude(gcj.longitude);
                listener.onLocationChanged(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager.requestLocationUpdates(provider, option.interval, 0, deviceListener, Looper.getMainLooper());
        started = true;
    }

    public void stopLocation() {
        if (started) {
            manager.removeUpdates(deviceListener);
            started = false;
        }
    }
}
