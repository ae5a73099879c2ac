package unnamed;

import com.rentavel.dragonce.R;

/** The texts of the month calendar views. */
public class StringRes {
    public static final int transitionDay = R.string.transitionDay;
}
