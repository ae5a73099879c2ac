/*
 * Holds one calendar entry: millisecond start and end times, a type, a color index, a title and a
 * detail text. compareByTime orders events for display and compares multi-day events from midnight
 * of their first day. isSameEvent compares every field except detail. toEventRecord converts the
 * event to a CalendarEvent, and colorIndex is not carried over.
 */
package com.rentavel.dragonce.data.model;

import java.util.Calendar;

import unnamed.CalendarEvent;
import unnamed.CalendarEventManager;
import unnamed.CalendarUtils;
import unnamed.StringDecoder;

public class RBCalendarEvent {
    public long start;
    public long end;
    public int type;
    public int colorIndex;
    public String title;
    public String detail;

    public RBCalendarEvent(String title, long start, long end, int type, String detail, int colorIndex) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.type = type;
        this.detail = detail;
        this.colorIndex = colorIndex;
    }

    /**
     * If the start keys differ, the earlier start sorts first, so this branch never returns 0. If
     * they are equal, the event spanning more days, as counted by CalendarUtils.daysBetween, sorts
     * first. On a further tie the exact starts decide. Example: two multi-day events starting Mon
     * 09:00 and Mon 15:00 and both ending Wed share the key Mon 00:00 and the same day count, so
     * the 09:00 one returns -1 and comes first.
     */
    public int compareByTime(RBCalendarEvent another) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(getStart());
        if (isMultiDay()) CalendarUtils.clearTime(c1);
        Calendar c2 = Calendar.getInstance();
        // End times are never cleared; only the start of a multi-day event is moved to midnight.
        c2.setTimeInMillis(getEnd());

        Calendar c3 = Calendar.getInstance();
        c3.setTimeInMillis(another.getStart());
        if (another.isMultiDay()) CalendarUtils.clearTime(c3);
        Calendar c4 = Calendar.getInstance();
        c4.setTimeInMillis(another.getEnd());

        if (c1.getTimeInMillis() == c3.getTimeInMillis()) {
            int d1 = CalendarUtils.daysBetween(c1, c2);
            int d2 = CalendarUtils.daysBetween(c3, c4);
            if (d1 > d2) return -1;
            else if (d1 < d2) return 1;
            else {
                // Restores the exact start time, because c1 and c3 may have been cleared to
                // midnight above.
                if (isMultiDay()) c1.setTimeInMillis(getStart());
                if (another.isMultiDay()) c3.setTimeInMillis(another.getStart());
                if (c1.getTimeInMillis() > c3.getTimeInMillis())
                    return 1;
                else if (c1.getTimeInMillis() < c3.getTimeInMillis())
                    return -1;
                else return 0;
            }
        } else {
            if (c1.getTimeInMillis() > c3.getTimeInMillis()) return 1;
            else return -1;
        }
    }

    /**
     * Detail is not compared, so two events that differ only in detail count as the same.
     */
    public boolean isSameEvent(RBCalendarEvent e) {
        boolean result = true;
        result &= getTitle().equals(e.getTitle());
        result &= getStart() == e.getStart();
        result &= getEnd() == e.getEnd();
        result &= getType() == e.getType();
        result &= getColorIndex() == e.getColorIndex();
        return result;
    }

    public int getType() {
        return type;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public long getStart() {
        return start;
    }

    public String getDetail() {
        return detail;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Multi-day means start and end fall on different days as judged by CalendarUtils.isSameDay.
     */
    public boolean isMultiDay() {
        return !CalendarUtils.isSameDay(start, end);
    }

    public CalendarEvent toEventRecord() {
        return new CalendarEvent(title, start, end, type, detail);
    }

    @Override
    public String toString() {
        // The result is the start time formatted with CalendarEventManager.timeFormat, then a
        // decoded string, then the detail text.
        String result = "";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        result += CalendarEventManager.timeFormat.format(c.getTime());
        result += StringDecoder.decode(new byte[]{});
        result += detail;
        return result;
    }
}
