package unnamed;

/**
 * What one day slot of the month grid shows of an event: its type (0 first day of a longer event,
 * 1 a one-day event, 2 last day, 3 a day in between), the corners its label rounds (0 left,
 * 1 all, 2 right, 3 none) and its colour resource.
 */
public class DayStyle {
    public String eventId;
    public int type;
    public int colorRes;

    public DayStyle(String eventId, int type, int colorRes) {
        this.eventId = eventId;
        this.type = type;
        this.colorRes = colorRes;
    }

    public String getEventId() {
        return eventId;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    public int getColorRes() {
        return colorRes;
    }
}
