package unnamed;

import com.rentavel.dragonce.R;

/** The attributes that a CalendarView in a layout may set. */
public class StyleableRes {
    public static final int[] CalendarView = R.styleable.CalendarView;
    public static final int CalendarView_cvTitleTextColor = R.styleable.CalendarView_cvTitleTextColor;
    public static final int CalendarView_cvBackButtonSrc = R.styleable.CalendarView_cvBackButtonSrc;
    public static final int CalendarView_cvNextButtonSrc = R.styleable.CalendarView_cvNextButtonSrc;
    public static final int CalendarView_cvWeekDayTextColor = R.styleable.CalendarView_cvWeekDayTextColor;
    public static final int CalendarView_cvCellEventTextColor = R.styleable.CalendarView_cvCellEventTextColor;
    public static final int CalendarView_cvCellTitleTextColor = R.styleable.CalendarView_cvCellTitleTextColor;
    public static final int CalendarView_cvCellHasMoreTextColor = R.styleable.CalendarView_cvCellHasMoreTextColor;
    public static final int CalendarView_cvCellHasRecordBackgroundColor = R.styleable.CalendarView_cvCellHasRecordBackgroundColor;
    public static final int CalendarView_cvCellTodayTextColor = R.styleable.CalendarView_cvCellTodayTextColor;
    public static final int CalendarView_cvCellTodayBackgroundColor = R.styleable.CalendarView_cvCellTodayBackgroundColor;
}
