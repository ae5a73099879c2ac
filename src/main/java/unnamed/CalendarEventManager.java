package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays the events of a month page and its two neighbours into numbered slots per day: an event
 * keeps one slot over all its days, and days whose events don't fit count them as "more" (the
 * last slot then shows the count in place of its event).
 */
public class CalendarEventManager {
    public static final SimpleDateFormat DATE_KEY_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public interface EventSource {
        ArrayList<CalendarEvent> getEvents(long timeMillisFrom, long timeMillisTo);
    }

    public EventSource source;
    public int numberOfSlots;
    public HashMap<String, ArrayList<DayStyle>> daySlots = new HashMap<>();
    public HashMap<String, Integer> moreCounts = new HashMap<>();

    public CalendarEventManager(EventSource source) {
        this.source = source;
    }

    public Map<String, ArrayList<DayStyle>> getDaySlots() {
        return daySlots;
    }

    public Map<String, Integer> getMoreCounts() {
        return moreCounts;
    }

    public int getNumberOfSlots() {
        return numberOfSlots;
    }

    public void setNumberOfSlots(int numberOfSlots) {
        this.numberOfSlots = numberOfSlots;
    }

    public boolean loadMonth(CalendarMonth month) {
        Calendar from = month.previous().getRangeStart();
        Calendar to = month.next().getRangeEnd();
        ArrayList<CalendarEvent> events = source.getEvents(from.getTimeInMillis(), to.getTimeInMillis());
        if (events == null) {
            return false;
        }
        daySlots.clear();
        moreCounts.clear();
        HashMap<String, ArrayList<DayStyle>> taken = new HashMap<>();
        for (CalendarEvent event : events) {
            ArrayList<Calendar> days = new ArrayList<>();
            Calendar day = CalendarUtils.now();
            day.setTimeInMillis(Math.max(event.start, from.getTimeInMillis()));
            CalendarUtils.clearTime(day);
            while (day.getTimeInMillis() <= Math.min(event.end, to.getTimeInMillis())) {
                days.add((Calendar) day.clone());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            int slot = 0;
            while (!isFree(taken, days, slot)) {
                slot++;
            }
            for (Calendar d : days) {
                String key = DATE_KEY_FORMAT.format(d.getTime());
                ArrayList<DayStyle> slots = taken.get(key);
                if (slots == null) {
                    slots = new ArrayList<>();
                    taken.put(key, slots);
                }
                while (slots.size() <= slot) {
                    slots.add(null);
                }
                boolean first = CalendarUtils.isSameDay(d.getTimeInMillis(), event.start);
                boolean last = CalendarUtils.isSameDay(d.getTimeInMillis(), event.end);
                int type = first ? (last ? 1 : 0) : (last ? 2 : 3);
                slots.set(slot, new DayStyle(event.getId(), type,
                        CategoryIds.categoryIds.get(event.type % CategoryIds.categoryIds.size())));
            }
        }
        for (Map.Entry<String, ArrayList<DayStyle>> entry : taken.entrySet()) {
            ArrayList<DayStyle> shown = new ArrayList<>();
            int more = 0;
            for (int i = 0; i < Math.max(numberOfSlots, entry.getValue().size()); i++) {
                DayStyle style = i < entry.getValue().size() ? entry.getValue().get(i) : null;
                if (i < numberOfSlots) {
                    shown.add(style);
                } else if (style != null) {
                    more++;
                }
            }
            if (more > 0 && numberOfSlots > 0 && shown.get(numberOfSlots - 1) != null) {
                more++;
            }
            daySlots.put(entry.getKey(), shown);
            moreCounts.put(entry.getKey(), more);
        }
        return true;
    }

    private boolean isFree(HashMap<String, ArrayList<DayStyle>> taken, ArrayList<Calendar> days, int slot) {
        for (Calendar d : days) {
            ArrayList<DayStyle> slots = taken.get(DATE_KEY_FORMAT.format(d.getTime()));
            if (slots != null && slot < slots.size() && slots.get(slot) != null) {
                return false;
            }
        }
        return true;
    }
}
