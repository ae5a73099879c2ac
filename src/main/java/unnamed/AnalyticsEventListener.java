/*
 * Relays the measurement events that the owning bridge has registered to the bridge's listener,
 * wrapped in a Bundle whose "events" entry holds the encoded event name.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class AnalyticsEventListener implements AppMeasurementSdk.OnEventListener {

    public AnalyticsEventListener(final AnalyticsBridge2 owner) {
        this.owner = owner;
    }

    public final AnalyticsBridge2 owner;

    @Override
    public final void onEvent(final String origin, final String name, final Bundle params,
                              final long timestamp) {
        // Events whose name is not in the owner's registered set are dropped, and the listener
        // gets nothing.
        if (!owner.registeredEvents.contains(name)) {
            return;
        }

        String eventParams = EventParams.encode(name);
        Bundle payload = new Bundle();
        payload.putString("events", eventParams);

        AnalyticsBridge2.getListener(owner).onEvent(2, payload);
    }
}
