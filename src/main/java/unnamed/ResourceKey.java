package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ResourceKey {

    public static ResourceKey create(final ResourceId key,
                                     final String name) {

        return new CrashReportWithSessionId(key, name);
    }

    /**
     * The key for this {@code ResourceKey}.
     */
    public abstract ResourceId getKey();

    /**
     * The name for this {@code ResourceKey}.
     */
    public abstract String getName();
}
