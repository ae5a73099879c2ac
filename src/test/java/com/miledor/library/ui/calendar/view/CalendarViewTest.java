package com.miledor.library.ui.calendar.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.CalendarEvent;
import unnamed.CalendarMonth;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "h1000dp")
public class CalendarViewTest {

    @Test
    public void movesMonthByMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        CalendarView view = new CalendarView(activity);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        TextView title = view.findViewById(com.rentavel.dragonce.R.id.title_text);
        SimpleDateFormat f = new SimpleDateFormat("MMMM yyyy");
        Calendar c = Calendar.getInstance();
        System.out.println("title " + title.getText() + " w=" + view.getWidth() + " slots=" + view.getNumberOfSlots());
        assertEquals(f.format(c.getTime()), title.getText().toString());
        DayView d = view.monthAdapter.getMonthViews().get(1).getDays().get(41);
        System.out.println("day h=" + d.getHeight() + " header=" + d.getChildAt(0).getHeight() + " mv h=" + view.monthAdapter.getMonthViews().get(1).getHeight()+ " vp h=" + view.viewPager.getHeight());
        view.findViewById(com.rentavel.dragonce.R.id.next_button).performClick();
        frame(view);
        System.out.println("after next " + title.getText() + " item=" + view.viewPager.getCurrentItem());
        view.findViewById(com.rentavel.dragonce.R.id.next_button).performClick();
        frame(view);
        System.out.println("after next2 " + title.getText() + " item=" + view.viewPager.getCurrentItem());
        view.findViewById(com.rentavel.dragonce.R.id.back_button).performClick();
        frame(view);
        System.out.println("after back " + title.getText() + " item=" + view.viewPager.getCurrentItem());
        final long now = System.currentTimeMillis();
        view.setDelegate(new CalendarView.EventDelegate() {
            public void onDayClicked(View v, Calendar day) {}
            public void onMonthChanged(CalendarMonth m) {}
            public ArrayList<CalendarEvent> getEvents(long from, long to) {
                ArrayList<CalendarEvent> l = new ArrayList<>();
                l.add(new CalendarEvent("A", now, now + 3 * 86400000L, 1, "a"));
                l.add(new CalendarEvent("B", now, now, 2, "b"));
                l.add(new CalendarEvent("C", now, now, 3, "c"));
                l.add(new CalendarEvent("D", now, now, 4, "c"));
                return l;
            }
        });
        view.refreshEvents();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("slots=" + view.getNumberOfSlots() + " more=" + view.eventManager.getMoreCounts());
    }

    static void frame(View v) {
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < 2; i++) {
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
