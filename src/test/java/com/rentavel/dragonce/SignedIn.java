package com.rentavel.dragonce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import unnamed.AppPreferences;
import unnamed.CredentialDatabase;

/** What the job tests share: a signed-in account on the backend stand-in's cloud, and waiting for replies. */
public final class SignedIn {

    /**
     * The app's start with no account stored: the launcher hands on to the login screen, and the app is in the
     * foreground. Signing in then happens in the running app; a start with an account already stored stops in
     * App's foreground listener (AuthJobsTest.biometricUnlockStopsOnTheHiddenPreferenceKey).
     */
    public static ActivityController<MainActivity> appStarted() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Stores the account, makes it current and selects the stand-in's cloud, as signing in there does. */
    public static Credential account(App app, BackendStandIn backend, Credential account) throws Exception {
        appStarted();
        AppPreferences.saveAccessToken(app, new JSONObject().put("", backend.url()).toString());
        CredentialDatabase.getInstance(app).save(account);
        CredentialDatabase.getInstance(app).markCurrent(account);
        return account;
    }

    /** Idles the main looper until the condition holds (HTTP replies and downloads come on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
