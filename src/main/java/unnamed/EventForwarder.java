package unnamed;

import android.os.Bundle;

public class EventForwarder implements BundleListener {
    public final AnalyticsBridge target;

    public EventForwarder(AnalyticsBridge to) {
        this.target = to;
    }

    @Override
    public void forwardEvent(String key, Bundle params) {
        this.target.logEvent("", key, params);
    }
}
