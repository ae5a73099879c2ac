package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates and lengths of the app, from seconds since 1970 (the server's times) or seconds of length.
 */
public class DateFormatter {

    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // the date, and the time of day too when withTime
    public static String format(int seconds, boolean withTime) {
        Date date = new Date(seconds * 1000L);
        return withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    // the date; "" for today when relative (the caller then shows the time alone)
    public static String formatDate(int seconds, boolean relative) {
        if (relative && DateUtils.isToday(seconds * 1000L)) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(seconds * 1000L));
    }

    public static String formatDate(long seconds, boolean relative) {
        return formatDate((int) seconds, relative);
    }

    public static String formatTime(Context context, long seconds) {
        return formatTime(context, (int) seconds);
    }

    public static String formatTime(Context context, int seconds) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(seconds * 1000L));
    }

    // how long ago a time was ("5 minutes ago"), or how long since when not ago
    public static String formatDuration(int seconds, boolean ago) {
        long then = seconds * 1000L;
        return ago ? DateUtils.getRelativeTimeSpanString(then).toString()
                : DateUtils.formatElapsedTime(Math.max(0, currentTimeSeconds() - seconds));
    }

    public static String formatElapsed(Context context, int seconds) {
        return DateUtils.getRelativeTimeSpanString(context, seconds * 1000L).toString();
    }

    // a voice message's length: 0:07
    public static String formatVoice(int seconds) {
        return DateUtils.formatElapsedTime(Math.max(0, seconds));
    }
}
