package unnamed;

import com.rentavel.dragonce.R;

/** The sizes of the month calendar views. */
public class DimenRes {
    public static final int cvDayContentPadding = R.dimen.cvDayContentPadding;
    public static final int cvDayTitlePadding = R.dimen.cvDayTitlePadding;
    public static final int cvTitleTextSize = R.dimen.cvTitleTextSize;
    public static final int cvCellTextSize = R.dimen.cvCellTextSize;
    public static final int cvWeekDayTextSize = R.dimen.cvWeekDayTextSize;
    public static final int cvCellMinHeight = R.dimen.cvCellMinHeight;
    public static final int cvLabelRadius = R.dimen.cvLabelRadius;
}
