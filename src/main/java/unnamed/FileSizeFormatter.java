package unnamed;

import java.util.Locale;

/**
 * A byte count as people read it: "512 B", "1.5 KB", "2.25 MB".
 */
public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        return format(size, 1);
    }

    public static String format(long size, int decimals) {
        if (size < 1024) return size + " " + UNITS[0];
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%." + decimals + "f %s", value, UNITS[unit]);
    }
}
