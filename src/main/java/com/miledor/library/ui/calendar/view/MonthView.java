/*
 * Lays out one month as a 6-by-7 table of DayView cells and fills the cells with consecutive
 * dates. The leading days of the previous month come first, then the month's own days, then
 * trailing days up to the last visible day. Each header gets its day number, an alpha of 0.5
 * outside the month or 1 inside it, and today's colors when it matches the stored timestamp. Extra
 * TextViews placed on top are tracked so they can be removed together, and clearDays empties every
 * cell.
 */
package com.miledor.library.ui.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AttrRes;
import unnamed.CalendarMonth;
import unnamed.CalendarUtils;
import unnamed.DimenRes;
import unnamed.ResourceIdHelper;
import unnamed.StringRes;
import unnamed.StyleableRes;

public class MonthView extends RelativeLayout {
    public CalendarMonth month;
    /**
     * Holds all 42 cells in row-major order, and the running index in updateDays is a position in
     * this list.
     */
    public ArrayList<DayView> days;
    public int todayTextColor;
    public int todayBackgroundColor;
    // mock 今天日期
    public long todayTimestamp;
    /**
     * Keeps views added with addExtraView so that clearExtraViews removes only these views.
     */
    public ArrayList<TextView> addedViews;

    public MonthView(Context context) {
        super(context);
        init(context);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    /**
     * this(context) builds the cells before refresh styles them. The constructors without a month
     * leave month null, so it must be set before refresh or updateDays.
     */
    public MonthView(Context context, CalendarMonth month) {
        this(context);
        this.month = month;
        refresh();
    }

    public MonthView(Context context, AttributeSet attrs, CalendarMonth month) {
        this(context, attrs);
        this.month = month;
        refresh();
    }

    public void refresh() {
        updateDays(todayTimestamp);
    }

    /**
     * Fills cells in order with one index shared by all three loops. The range from
     * getFirstVisibleDay to getLastVisibleDay must span at most 42 days, or days.get throws. For a
     * 30-day month with 3 leading and 9 trailing days, the loops fill cells 0 to 2, 3 to 32 and 33
     * to 41.
     */
    public void updateDays(long timestamp) {
        String textDay = getContext().getString(StringRes.transitionDay);
        int i = 0;
        Calendar cal = month.getFirstDay();
        // Cloned so the loop can advance it without changing the calendar that getFirstVisibleDay
        // returned.
        Calendar firstCal = (Calendar) month.getFirstVisibleDay().clone();
        DayView dayView;
        while (firstCal.compareTo(cal) < 0) {
            dayView = days.get(i);
            if (ResourceIdHelper.isTransitionSupported()) {
                // The name depends only on the cell index, so the same cell keeps the same name
                // whatever month it shows.
                dayView.setTransitionName(textDay + String.valueOf(i));
            }
            styleDay(dayView, timestamp, firstCal, 0.5f);
            firstCal.add(Calendar.DAY_OF_MONTH, 1);
            i++;
        }
        Calendar lastMonthCal = month.getLastDay();
        Calendar secondCal = (Calendar) cal.clone();
        while (secondCal.compareTo(lastMonthCal) <= 0) {
            dayView = days.get(i);
            if (ResourceIdHelper.isTransitionSupported()) {
                dayView.setTransitionName(textDay + String.valueOf(i));
            }
            styleDay(dayView, timestamp, secondCal, 1f);
            secondCal.add(Calendar.DAY_OF_MONTH, 1);
            i++;
        }
        Calendar lastCal = month.getLastVisibleDay();
        // Starts on the day after the month's last day.
        Calendar thirdCal = (Calendar) lastMonthCal.clone();
        thirdCal.add(Calendar.DAY_OF_MONTH, 1);
        while (thirdCal.compareTo(lastCal) <= 0) {
            dayView = days.get(i);
            if (ResourceIdHelper.isTransitionSupported()) {
                dayView.setTransitionName(textDay + String.valueOf(i));
            }
            // 排在最后的这些 day 不属于这个 month
            styleDay(dayView, timestamp, thirdCal, 0.5f);
            thirdCal.add(Calendar.DAY_OF_MONTH, 1);
            i++;
        }
    }

    public void addExtraView(TextView view) {
        addedViews.add(view);
        this.addView(view);
    }

    public void clearDays() {
        for (DayView dayView : days) {
            dayView.reset();
        }
    }

    public void clearExtraViews() {
        // Removes only tracked views and then empties the list, so a second call does nothing.
        for (TextView view : addedViews) {
            this.removeView(view);
        }
        addedViews.clear();
    }

    public final void init(Context context) {
        this.initAttrs(context, null);
    }

    /**
     * Builds six rows that each have weight 1 and height 0, so the rows share the height equally
     * and each is at least cvCellMinHeight. Each row holds seven cells. When attrs is given, every
     * DayView receives it too and applies the same attribute overrides.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        TableLayout layout = new TableLayout(context);
        layout.setStretchAllColumns(true);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Default value used by refresh, which setTodayTimestamp can replace.
        todayTimestamp = CalendarUtils.getToday().getTimeInMillis();
        DayView dayView;
        days = new ArrayList<>();
        addedViews = new ArrayList<>();
        TableRow weekRow;
        for (int i = 0; i < 6; i++) {
            weekRow = new TableRow(context);
            weekRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1));
            weekRow.setGravity(Gravity.CENTER);
            weekRow.setMinimumHeight((int) context.getResources().getDimension(DimenRes.cvCellMinHeight));
            for (int j = 0; j < 7; j++) {
                if (attrs != null) {
                    dayView = new DayView(context, attrs);
                } else {
                    dayView = new DayView(context);
                }
                weekRow.addView(dayView);
                days.add(dayView);
            }
            layout.addView(weekRow);
        }

        todayTextColor = ContextCompat.getColor(context, AttrRes.cvCellTodayTextColor);
        todayBackgroundColor = ContextCompat.getColor(context, AttrRes.cvCellTodayBackgroundColor);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableRes.CalendarView);
            for (int i = 0; i < a.getIndexCount(); ++i) {
                int attr = a.getIndex(i);
                if (attr == StyleableRes.CalendarView_cvCellTodayTextColor) {
                    todayTextColor = a.getColor(StyleableRes.CalendarView_cvCellTodayTextColor, ContextCompat.getColor(
                            context, AttrRes.cvCellTodayTextColor));
                } else if (attr == StyleableRes.CalendarView_cvCellTodayBackgroundColor) {
                    todayBackgroundColor = a.getColor(StyleableRes.CalendarView_cvCellTodayBackgroundColor, ContextCompat.getColor(
                            context, AttrRes.cvCellTodayBackgroundColor));
                }
            }
            a.recycle();
        }

        this.addView(layout);
    }

    public ArrayList<DayView> getDays() {
        return days;
    }

    public CalendarMonth getMonth() {
        return month;
    }

    /**
     * Uses today's colors only when isSameDay matches and today falls in the same month and year
     * as the displayed month's first day. Otherwise the header is transparent with black text.
     * Then writes the day of the month, sets alpha, and passes the calendar to setDay, which
     * clones it.
     */
    public final void styleDay(DayView dayView, long timestamp, Calendar day, float alpha) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(timestamp);
        TextView textView = (TextView) dayView.getChildAt(0);
        if (CalendarUtils.isSameDay(day, today)
                && CalendarUtils.isSameMonth(month.getFirstDay(), today)
                && CalendarUtils.isSameYear(month.getFirstDay(), today)) {
            textView.setBackgroundColor(todayBackgroundColor);
            textView.setTextColor(todayTextColor);
        } else {
            textView.setBackgroundColor(ContextCompat.getColor(
                    getContext(), AttrRes.cvTransparent));
            textView.setTextColor(ContextCompat.getColor(getContext(), AttrRes.cvBlack));
        }

        textView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        textView.setAlpha(alpha);
        dayView.setDay(day);
    }

    public void setMonth(CalendarMonth month) {
        this.month = month;
        refresh();
    }

    /**
     * Restyles every cell at once with the new value.
     */
    public void setTodayTimestamp(long todayTimestamp) {
        this.todayTimestamp = todayTimestamp;
        updateDays(this.todayTimestamp);
    }

}
