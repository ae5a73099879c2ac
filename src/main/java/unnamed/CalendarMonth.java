package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One month of the calendar and its page of 42 visible days, six weeks from the Sunday on or
 * before the month's first day.
 */
public class CalendarMonth {
    public Calendar firstDay;

    public CalendarMonth(Calendar calendar) {
        firstDay = (Calendar) calendar.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        CalendarUtils.clearTime(firstDay);
    }

    public CalendarMonth addMonths(int months) {
        Calendar calendar = getCalendar();
        calendar.add(Calendar.MONTH, months);
        return new CalendarMonth(calendar);
    }

    public CalendarMonth next() {
        return addMonths(1);
    }

    public CalendarMonth previous() {
        return addMonths(-1);
    }

    /** The month's first day at midnight. */
    public Calendar getCalendar() {
        return (Calendar) firstDay.clone();
    }

    public Calendar getFirstDay() {
        return getCalendar();
    }

    public Calendar getLastDay() {
        Calendar last = getCalendar();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        return last;
    }

    public Calendar getFirstVisibleDay() {
        Calendar first = getCalendar();
        first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        return first;
    }

    public Calendar getLastVisibleDay() {
        Calendar last = getFirstVisibleDay();
        last.add(Calendar.DAY_OF_MONTH, 41);
        return last;
    }

    public Calendar getRangeStart() {
        return getFirstVisibleDay();
    }

    public Calendar getRangeEnd() {
        Calendar end = getLastVisibleDay();
        CalendarUtils.setToEndOfDay(end);
        return end;
    }

    public boolean isCurrentMonth() {
        Calendar now = CalendarUtils.now();
        return CalendarUtils.isSameMonth(firstDay, now) && CalendarUtils.isSameYear(firstDay, now);
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("MMMM yyyy").format(firstDay.getTime());
    }
}
