package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class HeartBeatStore {
  private static final long MILLIS_PER_DAY = 86400000L;

  public static HeartBeatStore instance;

  public final SharedPreferences prefs;

  public HeartBeatStore(Context context) {
    prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  public static synchronized HeartBeatStore getInstance(Context context) {
    if (instance == null) {
      instance = new HeartBeatStore(context);
    }
    return instance;
  }

  /**
   * Global heart-beat tracking for requests made by the SDK.
   *
   * @return true if the new date was persisted
   */
  public synchronized boolean tryRecordGlobal(final long timeMillis) {
    return tryRecord("fire-global", timeMillis);
  }

  /**
   * Try to save a last-heart-beat-date for {@code sdkName}
   *
   * @return true if the new date was persisted
   */
  public synchronized boolean tryRecord(final String sdkName, final long timeMillis) {
    long previousDateMillis;
    if (prefs.contains(sdkName)) {
      previousDateMillis = prefs.getLong(sdkName, -1);
      if ((timeMillis - previousDateMillis) >= MILLIS_PER_DAY) {
        prefs.edit().putLong(sdkName, timeMillis).apply();
        return true;
      }
      return false;
    } else {
      prefs.edit().putLong(sdkName, timeMillis).apply();
      return true;
    }
  }
}
