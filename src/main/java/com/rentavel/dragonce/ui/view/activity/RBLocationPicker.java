/*
 * Lets the user view, pick, refresh or clear one map location and hands it back to the calling
 * activity as a result Intent. onCreate reads the item to return, optional preset coordinates, a
 * zoom and a read-only flag from the launching Intent, then asks for the map asynchronously.
 * onMapReady checks fine-location permission and only then runs setupMap and connectApiClient, or
 * finishes with RESULT_CANCELED if permission is refused. Fixes from the registered consumer, the
 * map's location source or a one-off request all go through updateLocation. Without a preset
 * location, updateLocation moves the marker; with one, it only recentres the camera. The menu
 * actions set the result through returnResult, and done and delete also finish the activity.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.rentavel.dragonce.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.annimon.stream.function.Consumer;
import unnamed.LocationHelper;
import unnamed.LocationHelper.LocationConsumer;
import unnamed.NoticeDialogs;
import unnamed.NoticeDialogs.DialogCallback;
import unnamed.PermissionHelper;
import unnamed.SettingsItem;
import unnamed.StringDecoder;

public class RBLocationPicker extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        LocationSource.OnLocationChangedListener {

    public static final String TAG = RBLocationPicker.class.getSimpleName();

    /**
     * Built lazily by connectApiClient once the map is ready and permission is granted; until then
     * it is null, so onStart and onStop skip it.
     */
    public GoogleApiClient apiClient;
    /**
     * Null until onMapReady. setupMap and connectApiClient return early while it is null, but
     * moveCameraTo, placeMarker and the menu handlers dereference it directly.
     */
    public GoogleMap map;

    public SettingsItem locationItem;
    /**
     * True when the launching Intent carried a latitude extra. It decides whether new fixes move
     * the marker (false) or only the camera (true), which menu is inflated, and whether delete
     * does anything.
     */
    public boolean hasInitialLocation;
    /**
     * When true, the my-location button is hidden and the read-only menu is inflated; it takes
     * precedence over hasInitialLocation in onCreateOptionsMenu.
     */
    public boolean readOnly;
    /**
     * The only marker this class adds. placeMarker removes the previous one before adding a new
     * one, so at most one is on the map at a time.
     */
    public Marker marker;

    public double initialLatitude;
    public double initialLongitude;
    /**
     * While true, moveCameraTo recentres on every position it gets. With a preset location it is
     * cleared after the first centring, and the update menu item sets it back to true.
     */
    public boolean followMyLocation;
    /**
     * Starting zoom. It is 15 unless the Intent supplies a zoom extra, and it is applied once in
     * setupMap.
     */
    public float zoom;

    /**
     * Most recent fix accepted by updateLocation. Done and update use it directly when it is set,
     * and requestCurrentLocation uses it as the baseline to compare against.
     */
    public Location lastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rb_location_picker);
        setupToolbar(R.id.toolbar, 0);

        // Defaults apply when the matching extras are absent.
        hasInitialLocation = false;
        readOnly = false;
        followMyLocation = true;
        zoom = 15;

        // Assumes the launching Intent has extras. The item read here is passed back as-is in
        // every result.
        locationItem = (SettingsItem) getIntent().
                getExtras().get(StringDecoder.decode(new byte[]{}));

        // Both coordinates arrive as strings. Double.parseDouble throws NumberFormatException if
        // either is malformed, and getStringExtra returns null if a key is missing.
        if (getIntent().hasExtra("latitude")) {
            hasInitialLocation = true;
            initialLatitude = Double.parseDouble(getIntent().getStringExtra(StringDecoder.decode(new byte[]{})));
            initialLongitude = Double.parseDouble(getIntent().getStringExtra(StringDecoder.decode(new byte[]{})));
        }

        if (getIntent().hasExtra("zoom")) {
            zoom = Float.parseFloat(getIntent().getStringExtra(StringDecoder.decode(new byte[]{})));
        }
        if (getIntent().hasExtra("readonly")) {
            // readOnly becomes true only when the extra's string equals one fixed decoded value;
            // any other value leaves it false.
            readOnly = getIntent().getStringExtra(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        }

        // The filter compares object identity, not coordinates. Re-delivering the exact Location
        // object already stored is skipped, but a new object with the same coordinates still goes
        // through updateLocation.
        locationListener = new LocationConsumer() {
            @Override
            public void onLocation(Location location) {
                if (location != lastLocation) {
                    updateLocation(location);
                }
            }
        };

        setControllerEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.mapFragment);
        // The map is delivered later to onMapReady, so no map work can happen in onCreate.
        mapFragment.getMapAsync(this);


    }

    @Override
    public void onStart() {

        // On the first start apiClient is still null, because connectApiClient connects it itself.
        // Later starts reconnect a client that onStop disconnected.
        if (apiClient != null) {
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        if (isSessionActive()) {
            resetState();
        }
        super.onBackPressed();
    }


    @Override
    public void onStop() {

        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged, as a fixed prefix followed by the library's error
        // message; no state changes.
        Log.wtf(TAG, StringDecoder.decode(new byte[]{}) + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Positions pushed through LocationSource take the same path as the helper's fixes, but
        // without the identity filter.
        updateLocation(location);
    }

    /**
     * Creates and connects the client only once; later calls do nothing because apiClient is
     * non-null. Reconnecting after a stop is left to onStart.
     */
    public final void connectApiClient() {
        if (map == null) {
            return;
        }

        if (apiClient == null) {

            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            apiClient.connect();
        }
    }

    /**
     * The lint suppression relies on onMapReady having checked ACCESS_FINE_LOCATION before this
     * runs.
     */
    @SuppressLint("MissingPermission")
    public final void setupMap() {
        if (map == null) {
            return;
        }

        map.setMyLocationEnabled(true);

        UiSettings settings = map.getUiSettings();

        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(!readOnly);
        settings.setMapToolbarEnabled(true);

        // Keeps the current camera target and applies only the configured zoom, so the marker code
        // below moves from that zoom level.
        LatLng target = map.getCameraPosition().target;

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));

        // Precedence: preset coordinates, then the cached last known location, then startOrDefer
        // when neither exists.
        if (hasInitialLocation) {

            placeMarker(new LatLng(initialLatitude, initialLongitude));

        } else {
            Location location = LocationHelper.getLastKnownLocation(this);

            if (location != null) {
                updateLocation(location);

            } else {
                startOrDefer();
            }
        }
    }

    public final void moveCameraTo(LatLng latLng) {
        // Example with a preset: setupMap's placeMarker centres the camera and clears the flag, so
        // later fixes from updateLocation leave the camera alone. Without a preset the flag stays
        // true, so every fix recentres. The current camera zoom is kept, not the zoom field.
        if (followMyLocation) {
            // A preset location is only centred once
            if (hasInitialLocation) {
                followMyLocation = false;
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, map.getCameraPosition().zoom);
            map.moveCamera(update);
        }
    }

    public final void updateLocation(Location location) {
        // The isSessionActive check and resetState call run before lastLocation changes, for every
        // fix.
        if (isSessionActive()) {
            resetState();
        }

        lastLocation = location;
        // With a preset location the marker stays on the preset point, and the fix only moves the
        // camera, which happens only while followMyLocation is still true.
        if (!hasInitialLocation) {
            placeMarker(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        } else {
            moveCameraTo(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
    }

    public final void placeMarker(LatLng latLng) {
        if (marker != null) {
            marker.remove();
        }

        marker = map.addMarker(new MarkerOptions().position(latLng));

        // Centres on the marker's own position. This is subject to followMyLocation, so with a
        // preset only the first placement centres the camera.
        moveCameraTo(marker.getPosition());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // A refused permission ends the picker with RESULT_CANCELED and no data.
        PermissionHelper.checkPermissions(this,
                success->{
                    if (success) {
                        setupMap();
                        connectApiClient();

                    } else {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Sets RESULT_OK with both coordinates as strings (null for a deletion), the zoom as a float,
     * and the item. It does not finish, so a later call replaces the result, and a result set by
     * update is still delivered if the user then presses back.
     */
    public final void returnResult(String lat, String lng, float zoom, SettingsItem item) {
        Intent intent = new Intent();

        intent.putExtra(StringDecoder.decode(new byte[]{}), lat);
        intent.putExtra(StringDecoder.decode(new byte[]{}), lng);
        intent.putExtra(StringDecoder.decode(new byte[]{}), zoom);
        intent.putExtra(StringDecoder.decode(new byte[]{}), item);

        setResult(Activity.RESULT_OK, intent);
    }

    public final void finishWithLocation(LatLng latLng, float zoom, SettingsItem item) {
        // String.valueOf turns the double into its decimal text, for example 48.1 becomes "48.1".
        this.returnResult(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), zoom, item);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // readOnly wins over hasInitialLocation; the plain picker menu is used only when neither
        // is set.
        if (readOnly) {
            getMenuInflater().inflate(R.menu.menu_location_picker_readonly, menu);

        } else if (hasInitialLocation) {
            getMenuInflater().inflate(R.menu.menu_location_picker_selected, menu);

        } else {
            getMenuInflater().inflate(R.menu.menu_location_picker, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public final void openInExternalMap() {
        // Does nothing without a marker. The URI embeds the marker's latitude and longitude twice
        // between fixed decoded fragments. It is launched through a chooser only if some activity
        // resolves the Intent.
        if (marker != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            StringDecoder.decode(new byte[]{}) +
                                    marker.getPosition().latitude + StringDecoder.decode(new byte[]{}) + marker.getPosition().longitude +
                                    StringDecoder.decode(new byte[]{}) +
                                    marker.getPosition().latitude + StringDecoder.decode(new byte[]{}) +
                                    marker.getPosition().longitude));

            Intent chooserIntent = Intent.createChooser(intent, StringDecoder.decode(new byte[]{}));

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooserIntent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_item_open_in_app:
                openInExternalMap();

                return true;
            case R.id.menu_item_update:

                startOrDefer();

                // Uses the stored fix at once when there is one. Setting followMyLocation first
                // makes placeMarker recentre the camera even after a preset location has cleared
                // it.
                if (lastLocation != null) {
                    followMyLocation = true;
                    placeMarker(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    returnResult(String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()), map.getCameraPosition().zoom, locationItem);
                } else {

                    // Waits for a fresh fix. resetState runs whether or not a location arrived,
                    // and the result is left unchanged when the location is null.
                    requestCurrentLocation(location -> {
                        if (location != null) {
                            followMyLocation = true;
                            placeMarker(new LatLng(location.getLatitude(), location.getLongitude()));
                            returnResult(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), map.getCameraPosition().zoom, locationItem);
                        }
                        resetState();
                    });
                }
                return true;
            case R.id.menu_item_done:

                startOrDefer();

                if (lastLocation != null) {
                    // Finishes with the raw coordinates of the stored fix and the current camera
                    // zoom, not the marker's position.
                    finishWithLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), map.getCameraPosition().zoom, locationItem);
                } else {

                    requestCurrentLocation(location -> {
                        if (location != null) {
                            finishWithLocation(new LatLng(location.getLatitude(), location.getLongitude()), map.getCameraPosition().zoom, locationItem);
                        }
                        resetState();
                    });
                }
                return true;

            case R.id.menu_item_delete:

                // Only acts when a preset location exists. Confirming returns RESULT_OK with null
                // coordinates and finishes; cancelling just closes the dialog.
                if (hasInitialLocation) {

                    NoticeDialogs.createDialogFromResIds(this,
                            R.string.rb_location_delete_alert_title,
                            R.string.rb_location_delete_alert_context,
                            true,
                            R.string.rb_dialog_btn_delete, true,
                            R.string.rb_dialog_btn_cancel, true, new DialogCallback() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    marker.remove();

                                    returnResult(null, null, map.getCameraPosition().zoom, locationItem);

                                    dialog.dismiss();

                                    finish();
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Created in onCreate, added to LocationHelper in onResume, and removed in onPause.
     */
    public LocationConsumer locationListener;

    // Falls back to the last known location when the new fix is not better
    @SuppressLint("MissingPermission")
    public final void requestCurrentLocation(Consumer<Location> consumer) {
        LocationHelper.getInstance().requestLocation(new LocationConsumer() {
            @Override
            public void onLocation(Location location) {
                // The consumer may receive null when the fallback is taken and lastLocation is
                // still unset, which is why both callers check for null.
                if (LocationHelper.isBetterLocation(location, lastLocation)) {
                    consumer.accept(location);
                } else {
                    consumer.accept(lastLocation);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops updates and detaches the listener; onResume adds it back and restarts
        // updates, so fixes arrive only while the activity is in the foreground.
        LocationHelper.getInstance().stopLocation2();
        LocationHelper.getInstance().removeConsumer(locationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocationHelper.getInstance().addConsumer(locationListener);
        LocationHelper.getInstance().startLocation();
    }
}
