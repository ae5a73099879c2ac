package com.rentavel.dragonce.rbpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rentavel.dragonce.SignedIn;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.activity.RBGoogleDriveFilePickerActivity;
import com.rentavel.dragonce.ui.view.activity.RBMobilePageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/** Jobs 30 and 32: how far the page stack and the Drive picker run as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class RbPagesJobsTest {

    @Test
    public void pageTapOpensThePageStackWhichFindsNoAppUnderTheHiddenKey() throws Exception {
        App context = (App) RuntimeEnvironment.getApplication();
        // A signed-in account on the backend stand-in, as the page list needs.
        BackendStandIn backend = new BackendStandIn(0, "");
        SignedIn.account(context, backend, new Credential("s1", "Example", "alice@example.com", "t1", "u1", "Alice", false, 0));
        RBApp sales = new RBApp();
        sales.appId = "a1";
        sales.name = "Sales";
        sales.sub = "s1";
        sales.envId = context.getEnvironment().getId();
        RBMobilePageListActivity pages = Robolectric.buildActivity(RBMobilePageListActivity.class,
                new Intent(context, RBMobilePageListActivity.class).putExtra("", sales)).setup().get();
        RBMobilePageDisplay orders = new RBMobilePageDisplay();
        orders.pageId = "p1";
        orders.iconUrl = "form";
        // Taps closer than 500 ms to the last (from clock 0) are dropped; Robolectric's clock starts near 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pages.onPageClick(orders);

        Intent started = shadowOf(pages).getNextStartedActivity();
        assertEquals(RBControllerActivity.class.getName(), started.getComponent().getClassName());
        // The app and the page id are put under the same hidden key "": the page id is left.
        assertEquals("p1", started.getExtras().get(""));
        // So the page stack's getParcelable("") finds a String, gives no app, and the page lookup stops on it.
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(RBControllerActivity.class, started).create());
        assertTrue(stop.getMessage().contains("\"this.app\" is null"));
        backend.stop();
    }

    @Test
    public void driveWidgetOpensThePickerWhichSignsOutAnUnconnectedClient() {
        // As the form's "widgetGoogleDrive" bridge message opens it; without Play services the client can't connect.
        Intent drive = new Intent(RuntimeEnvironment.getApplication(), RBGoogleDriveFilePickerActivity.class);
        IllegalStateException stop = assertThrows(IllegalStateException.class, () -> {
            Robolectric.buildActivity(RBGoogleDriveFilePickerActivity.class, drive).setup();
            ShadowLooper.idleMainLooper();
        });
        assertEquals("GoogleApiClient is not connected yet.", stop.getMessage());
    }
}
