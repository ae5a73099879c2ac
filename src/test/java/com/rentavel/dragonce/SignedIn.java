package com.rentavel.dragonce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentavel.dragonce.data.model.Credential;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import unnamed.AppPreferences;
import unnamed.CredentialDatabase;

/** What the job tests share: a signed-in account on the backend stand-in's cloud, and waiting for replies. */
public final class SignedIn {

    /** Stores the account, makes it current and selects the stand-in's cloud, as signing in there does. */
    public static Credential account(App app, BackendStandIn backend, Credential account) throws Exception {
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
