package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.miledor.library.ui.calendar.view.MonthView;

import java.util.ArrayList;

/** The three month pages of the calendar: previous, showing and next month. */
public class CalendarPagerAdapter extends PagerAdapter {
    public ArrayList<MonthView> monthViews = new ArrayList<>();

    public ArrayList<MonthView> getMonthViews() {
        return monthViews;
    }

    public void setMonthViews(ArrayList<MonthView> monthViews) {
        this.monthViews = monthViews;
    }

    public void setToday(long today) {
        for (MonthView monthView : monthViews) {
            monthView.setTodayTimestamp(today);
        }
    }

    @Override
    public int getCount() {
        return monthViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView monthView = monthViews.get(position);
        container.addView(monthView);
        return monthView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
