/*
 * Stand-in for the Google Maps SDK (play-services-maps needs Google Play services, absent here): the map fragment; it hands its map to getMapAsync once its view exists and shows the camera and markers as text.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
    public final GoogleMap map = new GoogleMap();
    public final ArrayList<OnMapReadyCallback> pending = new ArrayList<>();
    public TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        map.onChange = this::show;
        show();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(this::ready);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (view != null) {
            view.post(this::ready);
        }
    }

    void ready() {
        for (OnMapReadyCallback callback : new ArrayList<>(pending)) {
            callback.onMapReady(map);
        }
        pending.clear();
    }

    void show() {
        StringBuilder text = new StringBuilder(map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
        for (Marker marker : map.markers) {
            text.append("\nmarker ").append(marker.getPosition());
        }
        view.setText(text);
    }
}
