package unnamed;

import com.rentavel.dragonce.R;

/** The arrows of the month calendar. */
public class DrawableRes {
    public static final int ic_cal_aro01 = R.drawable.ic_cal_aro01;
    public static final int ic_cal_aro02 = R.drawable.ic_cal_aro02;
}
