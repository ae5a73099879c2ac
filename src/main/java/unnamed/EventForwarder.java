/*
 * Adapts Crashlytics' AnalyticsEventLogger to an AnalyticsBridge: each logged event is passed to
 * the bridge with an empty first argument and the key and bundle unchanged.
 */
package unnamed;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

public class EventForwarder implements AnalyticsEventLogger {
    public final AnalyticsBridge target;

    public EventForwarder(AnalyticsBridge to) {
        this.target = to;
    }

    @Override
    public void logEvent(String key, Bundle params) {
        this.target.logEvent("", key, params);
    }
}
