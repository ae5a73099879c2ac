package com.miledor.library.ui.calendar.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.rentavel.dragonce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.CalendarEvent;
import unnamed.CalendarMonth;

/** Job 43: the RB calendar page's month view, as a user pages through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "h1000dp")
public class CalendarViewTest {

    @Test
    public void opensOnThisMonthAndMovesMonthByMonth() {
        CalendarView view = show();
        TextView title = view.findViewById(R.id.title_text);
        Calendar month = Calendar.getInstance();
        assertEquals(format(month), title.getText().toString());

        view.findViewById(R.id.next_button).performClick();
        frame(view);
        view.findViewById(R.id.next_button).performClick();
        frame(view);
        month.add(Calendar.MONTH, 2);
        assertEquals(format(month), title.getText().toString());

        view.findViewById(R.id.back_button).performClick();
        frame(view);
        month.add(Calendar.MONTH, -1);
        assertEquals(format(month), title.getText().toString());
    }

    @Test
    public void eventsThatDontFitADayCountAsMore() {
        CalendarView view = show();
        long today = System.currentTimeMillis();
        view.setDelegate(new CalendarView.EventDelegate() {
            public void onDayClicked(View v, Calendar day) {
            }

            public void onMonthChanged(CalendarMonth month) {
            }

            public ArrayList<CalendarEvent> getEvents(long from, long to) {
                ArrayList<CalendarEvent> events = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    events.add(new CalendarEvent("e" + i, today, today, i, "event " + i));
                }
                return events;
            }
        });
        view.refreshEvents();
        frame(view);
        // Two slots fit a day here: the first event shows, "+3" stands for the other three.
        assertEquals(2, view.getNumberOfSlots());
        String key = unnamed.CalendarEventManager.DATE_KEY_FORMAT.format(new java.util.Date(today));
        assertEquals(Integer.valueOf(3), view.eventManager.getMoreCounts().get(key));
    }

    private static CalendarView show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView view = new CalendarView(activity);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private static String format(Calendar month) {
        return new SimpleDateFormat("MMMM yyyy").format(month.getTime());
    }

    // One screen frame: time passes and the pager is drawn, which ends its page scroll.
    private static void frame(View view) {
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        ShadowLooper.idleMainLooper();
    }
}
