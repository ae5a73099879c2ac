/*
 * Contract for an analytics bridge: log events and user properties tagged with an origin, and
 * register a per-app EventListener that returns a Subscription handle.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;

public interface AnalyticsBridge {
  @KeepForSdk
  void logEvent(String origin, String name, Bundle bundle);

  @KeepForSdk
  void setUserProperty(String origin, String name, Object value);

  @KeepForSdk
  Subscription registerListener(String appId, EventListener listener);

  @KeepForSdk
  interface Subscription {}

  @KeepForSdk
  interface EventListener {

    @KeepForSdk
    void onEvent(int event, Bundle bundle);
  }
}
