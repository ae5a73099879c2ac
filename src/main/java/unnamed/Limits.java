package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Fixed limits of the RB pages.
 */
public class Limits {
    /** Page types that MobilePageFragment can open. */
    public static final Collection<String> SUPPORTED_WIDGET_TYPES = new HashSet<>(Arrays.asList(
            "form", "table", "cus", "bchart", "lchart", "pchart", "report", "calendar", "lpage"));

    /** A record's deadline when its settings give none: none. */
    public static final long defaultDeadline = 0L;

    /** The largest file, in bytes, that may be attached or sent (also a discussion's total). */
    public static final int maxUploadSize = 100 * 1024 * 1024;
}
