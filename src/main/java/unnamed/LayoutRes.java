package unnamed;

import com.rentavel.dragonce.R;

/** The month calendar layout. */
public class LayoutRes {
    public static final int calendar_view = R.layout.calendar_view;
}
