/*
 * Ties an AppMeasurementSdk to an AnalyticsBridge.EventListener. The constructor stores both, then
 * registers an AnalyticsEventListener built on this bridge with the SDK. The static getListener
 * returns the stored listener from a bridge reference.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;
import java.util.Set;

public final class AnalyticsBridge2 {
    public AppMeasurementSdk sdk;
    public AnalyticsBridge.EventListener listener;
    public AnalyticsEventListener listenerAdapter;
    public Set<String> registeredEvents;

    public AnalyticsBridge2(AppMeasurementSdk sdk, AnalyticsBridge.EventListener listener) {
        this.listener = listener;
        this.sdk = sdk;
        listenerAdapter = new AnalyticsEventListener(this);
        this.sdk.registerOnMeasurementEventListener(listenerAdapter);
        registeredEvents = new HashSet<String>();
    }

    public static AnalyticsBridge.EventListener getListener(AnalyticsBridge2 bridge) {
        return bridge.listener;
    }
}
