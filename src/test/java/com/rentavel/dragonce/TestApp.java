package com.rentavel.dragonce;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityTracker;
import unnamed.CredentialDatabase;

/**
 * The app as Robolectric starts it for the start and every test (Robolectric takes "Test" + the manifest's
 * application class): first the content providers that the manifest declares, as Android creates them
 * before {@code Application.onCreate}, which Robolectric leaves out. Each test is a new process to the app:
 * the process lifecycle, the file provider's roots, the account store and the activity tracker that an earlier
 * test left begin anew.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        Object process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        ReflectionHelpers.setField(process, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        ReflectionHelpers.<AtomicBoolean>getStaticField(ReflectionHelpers.loadClass(getClassLoader(), "androidx.lifecycle.LifecycleDispatcher"), "sInitialized").set(false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        CredentialDatabase.instance = null;
        ActivityTracker.instance = null;
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
