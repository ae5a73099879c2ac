package unnamed;

/** An event as the month calendar lays it out: its title is also its id. */
public class CalendarEvent {
    public String title;
    public long start;
    public long end;
    public int type;
    public String detail;

    public CalendarEvent(String title, long start, long end, int type, String detail) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.type = type;
        this.detail = detail;
    }

    public String getId() {
        return title;
    }

    public String getTitle() {
        return title;
    }
}
