package unnamed;

import com.rentavel.dragonce.R;

/** The colours of the month calendar views. */
public class AttrRes {
    public static final int cvBlack = R.color.cvBlack;
    public static final int cvTransparent = R.color.cvTransparent;
    public static final int cvTitleTextColor = R.color.cvTitleTextColor;
    public static final int cvWeekDayTextColor = R.color.cvWeekDayTextColor;
    public static final int cvCellEventTextColor = R.color.cvCellEventTextColor;
    public static final int cvCellTitleTextColor = R.color.cvCellTitleTextColor;
    public static final int cvCellHasMoreTextColor = R.color.cvCellHasMoreTextColor;
    public static final int cvCellHasRecordBackgroundColor = R.color.cvCellHasRecordBackgroundColor;
    public static final int cvCellTodayTextColor = R.color.cvCellTodayTextColor;
    public static final int cvCellTodayBackgroundColor = R.color.cvCellTodayBackgroundColor;
    public static final int cvCategory1 = R.color.cvCategory1;
    public static final int cvCategory2 = R.color.cvCategory2;
    public static final int cvCategory3 = R.color.cvCategory3;
    public static final int cvCategory4 = R.color.cvCategory4;
    public static final int cvCategory5 = R.color.cvCategory5;
    public static final int cvCategory6 = R.color.cvCategory6;
    public static final int cvCategory7 = R.color.cvCategory7;
    public static final int cvCategory8 = R.color.cvCategory8;
    public static final int cvCategory9 = R.color.cvCategory9;
    public static final int cvCategory10 = R.color.cvCategory10;
    public static final int cvCategory11 = R.color.cvCategory11;
    public static final int cvCategory12 = R.color.cvCategory12;
    public static final int cvCategory13 = R.color.cvCategory13;
    public static final int cvCategory14 = R.color.cvCategory14;
}
