package unnamed;

import com.google.auto.value.AutoValue;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

@AutoValue
public abstract class ResourceKey {

    public static ResourceKey create(final CrashlyticsReport key,
                                     final String name) {

        return new CrashReportWithSessionId(key, name);
    }

    /**
     * The key for this {@code ResourceKey}.
     */
    public abstract CrashlyticsReport getKey();

    /**
     * The name for this {@code ResourceKey}.
     */
    public abstract String getName();
}
