package unnamed;

import com.google.android.gms.measurement.internal.zzhc;

/** Event names as measurement listeners hand them on. */
public final class EventParams {

    /** The public name of an internal event name (measurement's own lookup); any other name as it is. */
    public static String encode(String name) {
        String publicName = zzhc.zza(name);
        return publicName != null ? publicName : name;
    }
}
