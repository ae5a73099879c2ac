package unnamed;

import com.rentavel.dragonce.R;

/** The view ids of the month calendar layout. */
public class IdRes {
    public static final int control_bar = R.id.control_bar;
    public static final int back_button = R.id.back_button;
    public static final int next_button = R.id.next_button;
    public static final int title_text = R.id.title_text;
    public static final int view_pager = R.id.view_pager;
    public static final int cvWeekDay = R.id.cvWeekDay;
}
