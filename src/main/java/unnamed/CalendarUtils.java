package unnamed;

import java.util.Calendar;

/**
 * Date arithmetic of the month calendar: days and months between two dates, same-day checks and
 * the start and end of a day in the device's time zone.
 */
public class CalendarUtils {

    public static Calendar now() {
        return Calendar.getInstance();
    }

    public static Calendar getToday() {
        Calendar today = now();
        clearTime(today);
        return today;
    }

    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void setToEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /** Whole days from the first date to the second, times of day left out. */
    public static int daysBetween(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        clearTime(a);
        clearTime(b);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }

    /** Months from the second date's month to the first's: positive when the first is later. */
    public static int monthsBetween(Calendar first, Calendar second) {
        return (first.get(Calendar.YEAR) - second.get(Calendar.YEAR)) * 12
                + first.get(Calendar.MONTH) - second.get(Calendar.MONTH);
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = now();
        a.setTimeInMillis(first);
        Calendar b = now();
        b.setTimeInMillis(second);
        return isSameDay(a, b);
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        return isSameYear(first, second) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Calendar first, Calendar second) {
        return first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
    }
}
