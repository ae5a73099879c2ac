package com.rentavel.dragonce.rbpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.RBLocationPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SettingsItem;
import unnamed.StringDecoder;

/** Job 31: the form's location widget opens the picker, which marks the device's fix and returns to the form. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

    @Test
    public void marksTheDeviceFixAndReturnsToTheForm() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.28);
        fix.setLongitude(114.16);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());

        // As FileUploadFragment opens it for a "widgetLocation" bridge message.
        SettingsItem widget = new SettingsItem();
        widget.label = "widgetLocation";
        Intent intent = new Intent(app, RBLocationPicker.class).putExtra(StringDecoder.decode(new byte[]{}), widget);
        ActivityController<RBLocationPicker> controller = Robolectric.buildActivity(RBLocationPicker.class, intent).create();
        RBLocationPicker picker = controller.get();
        // A device keeps one last fix for all; Robolectric keeps it per LocationManager, and the picker reads
        // through its own (locale-wrapped) context's manager, which exists from create() on.
        shadowOf((LocationManager) picker.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(22.28, picker.marker.getPosition().latitude, 1e-9);

        shadowOf(picker).clickMenuItem(R.id.menu_item_done);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }
}
