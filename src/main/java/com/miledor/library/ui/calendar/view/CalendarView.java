/*
 * Shows a swipeable month calendar whose pager holds three month pages (previous, current and
 * next) and keeps the user on the middle one by reassigning months to the pages whenever a swipe
 * settles on an edge page. Construction runs in a fixed order: it inflates the layout, binds the
 * header controls, builds the pages around the today timestamp, creates the event manager, and
 * then applies styling from resources and XML attributes. Events come from the EventDelegate. The
 * event manager keeps per-day slot styles keyed by a formatted date string, applyEvents copies
 * them into each day's slots, and layoutEventSlots then overlays one title view per event per week
 * row across the columns it covers. The header buttons, the title's date picker and goToDate all
 * move the pager and rely on the same recentering.
 */
package com.miledor.library.ui.calendar.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AttrRes;
import unnamed.CalendarEvent;
import unnamed.CalendarEventManager;
import unnamed.CalendarMonth;
import unnamed.CalendarPagerAdapter;
import unnamed.CalendarUtils;
import unnamed.DatePickerHelper;
import unnamed.DayStyle;
import unnamed.DimenRes;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.ResourceIdHelper;
import unnamed.StyleableRes;
import unnamed.ViewUtils;

/**
 * Implements EventSource by forwarding to the delegate, so the event manager created in initView
 * draws its events from whatever delegate is set at the time of each call.
 */
public class CalendarView extends RelativeLayout
        implements View.OnClickListener, CalendarEventManager.EventSource {
    /**
     * Null until set. While it is null, getEvents returns null and scheduleMonthRefresh does
     * nothing. Assigning this field directly skips the day click listeners that setDelegate
     * installs.
     */
    public EventDelegate delegate;

    /**
     * Once setupMonths runs, this holds exactly three MonthViews: index 0 is the month before the
     * shown one, 1 is the shown month and 2 is the month after.
     */
    public CalendarPagerAdapter monthAdapter;
    /**
     * Created after setupPager in initView, so it is null while the pager is being built;
     * refreshEvents checks for that.
     */
    public CalendarEventManager eventManager;

    public ImageView backButton;
    public ImageView nextButton;
    public TextView titleText;
    public ViewPager viewPager;
    /**
     * Text color and size given to the overlay views that layoutEventSlots creates; only the color
     * can be overridden from XML attributes.
     */
    public int cellEventTextColor;
    public float cellTextSize;
    /**
     * Epoch milliseconds that setupMonths uses to choose the middle page's month.
     */
    public long today;

    /**
     * All three constructors end in initView. This one passes null attributes through init, so the
     * side pages use the MonthView constructor without attributes.
     */
    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CalendarView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void addView(View child) {
        // Only the one-argument overload is blocked; the layout inflated in initView attaches its
        // children with layout params through a different overload, so inflation is unaffected.
        throw new UnsupportedOperationException("You cannot add views directly!");
    }

    @Override
    public ArrayList<CalendarEvent> getEvents(long timeMillisFrom, long timeMillisTo) {
        // Returns null rather than an empty list when no delegate is set.
        return (delegate != null) ? delegate.getEvents(timeMillisFrom, timeMillisTo) : null;
    }

    public int getNumberOfSlots() {
        // Reads from eventManager, so it needs initView to have finished.
        return eventManager.getNumberOfSlots();
    }

    /**
     * A CalendarMonth object containing the state of the current visible month.
     *
     * @return the CalendarMonth object represent the current visible month.
     */
    public CalendarMonth getShowingMonth() {
        // Indexes the adapter's list by the pager position, so before a swipe settles this can be
        // page 0 or 2 rather than the middle page.
        return monthAdapter.getMonthViews().get(viewPager.getCurrentItem()).getMonth();
    }

    private MonthView getShowingMonthView() {
        return monthAdapter.getMonthViews().get(viewPager.getCurrentItem());
    }

    public final void scheduleMonthRefresh(final MonthView monthView, boolean async) {
        // Does nothing without a delegate, because layoutEventSlots asks the delegate for events.
        // Both branches keep applyEvents before layoutEventSlots, as layoutEventSlots requires.
        if (delegate != null) {
            if (async) {
                // The runnable runs on the UI thread after 250 ms and refreshes the page captured
                // here using the event manager's data at that moment, even if the page's month has
                // changed in the meantime.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyEvents(monthView);
                        layoutEventSlots(monthView);
                    }
                }, 250);
            } else {
                applyEvents(monthView);
                layoutEventSlots(monthView);
            }
        }
    }

    /**
     * Fills the slots of every day in the monthView with its stored event styles and overflow count.
     *
     * @param monthView the MonthView whose days receive the events.
     */
    public final void applyEvents(MonthView monthView) {
        for (int i = 0; i < monthView.getDays().size(); i++) {
            DayView dayView = monthView.getDays().get(i);
            // Each day is reset first, so days that lost their events since the last pass show
            // nothing; days without a stored list stay in that reset state.
            dayView.reset();
            // The same DATE_KEY_FORMAT string keys both the slot map and the overflow-count map,
            // so one key finds a day's styles and its count.
            String dateKey = CalendarEventManager.DATE_KEY_FORMAT.format(dayView.getDay().getTime());
            ArrayList<DayStyle> events = eventManager.getDaySlots().get(dateKey);
            int more = 0;
            // A missing overflow count means zero.
            if (eventManager.getMoreCounts().get(dateKey) != null) {
                more = eventManager.getMoreCounts().get(dateKey);
            }
            int numberOfSlots = eventManager.getNumberOfSlots();
            if (events != null && !events.isEmpty()) {
                dayView.setMore(more);
                dayView.setHasEvent(true);
                // Reads the stored list at indices 0 through numberOfSlots-1, so each non-empty
                // list is taken to hold one entry per slot.
                for (int j = 0; j < numberOfSlots; j++) {
                    dayView.bindSlot(j, events.get(j));
                }
            }
        }
    }

    /**
     * Call to layout the multiple days events from among other single days events.
     * This method will display the content of the event regardless of the column of slot number if it is a multi day event.
     *   - This method should always be performed after the applyEvents().
     *
     * @param month the monthView object that need to apply multi days view events their content and style to
     */
    public final void layoutEventSlots(MonthView month) {
        String key = "";
        // Removes the overlays from any previous pass, so repeated refreshes do not stack
        // duplicate title views.
        month.clearExtraViews();
        // Requires a delegate, since the returned list is iterated directly; the range runs from
        // the page's range start to its range end in milliseconds.
        ArrayList<CalendarEvent> events = delegate.getEvents(month.getMonth().getRangeStart().getTimeInMillis(), month.getMonth().getRangeEnd().getTimeInMillis());
        for (CalendarEvent event : events) {
            // Each event is checked against all six week rows, reading day weekSkip*7+column (row
            // 2, column 3 is day 17), so the page must hold at least 42 days. An event crossing
            // rows gets one overlay per row.
            for (int weekSkip = 0; weekSkip < 6; weekSkip++) {
                // start_col and slot mark the first column and slot index of the event in this
                // row, and end_col marks the column where it is known to end; -1 means not found
                // yet.
                int start_col = -1, end_col = -1, slot = -1;
                int column = 0;
                for (; column < 7; column++) {
                    DayStyle dayStyle;
                    DayView tempDay = month.getDays().get(weekSkip * 7 + column);
                    key = CalendarEventManager.DATE_KEY_FORMAT.format(tempDay.getDay().getTime());
                    ArrayList<DayStyle> items = eventManager.getDaySlots().get(key);
                    int num = 0;
                    if (eventManager.getMoreCounts().get(key) != null)
                        num = eventManager.getMoreCounts().get(key);
                    // First phase: find where the event begins in this row. Once start_col and
                    // slot are set, later columns go to the second phase instead.
                    if (slot == -1 && start_col == -1) {
                        if (items == null || items.isEmpty()) {
                            continue;
                        }
                        for (int j = 0; j < items.size(); j++) {
                            // On a day with an overflow count, the last slot is never matched.
                            if (j == items.size() - 1 && num > 0) continue;
                            dayStyle = items.get(j);
                            if (dayStyle == null || !dayStyle.getEventId().equals(event.getId()))
                                continue;
                            // Type 0 opens a span at this column, and type 1 opens and closes it
                            // here. Types 2 and 3 are accepted only in column 0, where they carry
                            // an event over from the previous row: 2 closes it at once and 3
                            // leaves it open. Any other type, or 2 and 3 elsewhere, is skipped.
                            switch (dayStyle.getType()) {
                                case 0:
                                    start_col = column;
                                    break;
                                case 1:
                                    start_col = column;
                                    end_col = column;
                                    break;
                                case 2:
                                    if (column != 0)
                                        continue;
                                    start_col = column;
                                    end_col = column;
                                    break;
                                case 3:
                                    if (column != 0)
                                        continue;
                                    start_col = column;
                                    break;
                                default:
                                    continue;
                            }
                            // Set only for an accepted type; if several slots match, the last one
                            // wins.
                            slot = j;
                        }
                        // The rest of this day is skipped either way; if nothing matched, the next
                        // column tries the first phase again.
                        continue;
                    }
                    // Second phase, only while the end is unknown: follow the event along the same
                    // slot index. Type 2 ends it here. Type 3 ends it at column 6, or here when it
                    // sits in this day's last slot and the next day has an overflow count,
                    // mirroring the rule that skips a last slot. Any other day keeps the scan
                    // going.
                    if (end_col == -1) {
                        if (items != null && !items.isEmpty()) {
                            dayStyle = items.get(slot);
                            if (dayStyle != null && dayStyle.getEventId().equals(event.getId())) {
                                if (dayStyle.getType() == 2) {
                                    break;
                                }
                                if (dayStyle.getType() == 3) {
                                    if (column == 6)
                                        break;
                                    if (slot == items.size() - 1) {
                                        // column is below 6 at this point, so column + 1 stays
                                        // within the row.
                                        DayView temp = month.getDays().get(weekSkip * 7 + column + 1);
                                        key = CalendarEventManager.DATE_KEY_FORMAT.format(temp.getDay().getTime());
                                        int temp_num = 0;
                                        if (eventManager.getMoreCounts().get(key) != null) {
                                            temp_num = eventManager.getMoreCounts().get(key);
                                        }
                                        if (temp_num > 0) {
                                            break;
                                        }
                                    }
                                }
                                continue;
                            }
                        }
                    }
                }
                // When the week runs out without a break, the event ends at the recorded end column
                if (column == 7) {
                    column = end_col;
                }
                // When end_col was never set, the assignment above leaves column at -1 and nothing
                // is drawn for this row. Example: start at column 2, type 3 on columns 3 and 4,
                // and type 2 on column 5 breaks with column 5, so the overlay spans columns 2 to
                // 5.
                if (start_col != -1 && column != -1 && slot != -1) {
                    Context context = getContext();
                    int padding = (int) context.getResources().getDimension(DimenRes.cvDayContentPadding);
                    DayView startDayView = month.getDays().get(weekSkip * 7 + start_col);
                    // The overlay is sized from the start day's slot view, so the slot views must
                    // already be laid out; before layout their width and height read as zero.
                    TextView view = startDayView.getSlots().get(slot);
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // The four offsets that ViewUtils computes relative to MonthView become the
                    // overlay's margins.
                    int left = ViewUtils.getLeftOffset(view, MonthView.class);
                    int top = ViewUtils.getTopOffset(view, MonthView.class);
                    int right = ViewUtils.getRightOffset(view, MonthView.class);
                    int bottom = ViewUtils.getBottomOffset(view, MonthView.class);
                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    // The width covers every column from start_col to column inclusive, so a slot
                    // width of 40 over columns 2 to 5 gives 160. The padding terms cancel, so the
                    // height equals the slot's height.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width * (column - start_col + 1), height + padding * 2 - padding * 2);
                    lp.setMargins(left, top, right, bottom);
                    // Horizontal padding is three times the vertical padding. Together with the
                    // single line and end ellipsis, a title longer than the span is cut short.
                    textView.setPadding(padding * 3, padding, padding * 3, padding);
                    textView.setSingleLine(true);
                    textView.setHorizontallyScrolling(false);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    ViewUtils.setText(textView, event.getTitle());
                    ViewUtils.setTextColor(textView, cellEventTextColor);
                    ViewUtils.setTextSize(textView, cellTextSize);
                    textView.setLayoutParams(lp);
                    // Added as an extra view, so the next clearExtraViews call removes it.
                    month.addExtraView(textView);
                }
            }
        }
    }

    /**
     * Clears the extra event views and the day contents of every month page.
     */
    public void refreshAllMonths() {
        // Clears all three pages, not only the shown one, and does not reload events.
        for (MonthView monthView : monthAdapter.getMonthViews()) {
            monthView.clearExtraViews();
            monthView.clearDays();
        }
    }

    public void goToDate(Calendar calendar) {
        // With a difference of 3 while March is shown, middleMonth is June: page 2 takes June and
        // the pager animates to it, then pages 1 and 0 take May and April. After the scroll
        // settles, the page listener recenters to May, June and July. A difference of 0 returns
        // without touching the title.
        int difference = CalendarUtils.monthsBetween(calendar, getShowingMonth().getCalendar());
        if (difference == 0) return;
        CalendarMonth startMonth = getShowingMonth();
        CalendarMonth middleMonth = startMonth.addMonths(difference);
        if (difference > 0) {
            monthAdapter.getMonthViews().get(2).setMonth(middleMonth);
            nextPage();
            monthAdapter.getMonthViews().get(1).setMonth(middleMonth.previous());
            monthAdapter.getMonthViews().get(0).setMonth(middleMonth.previous().previous());
        } else if (difference < 0) {
            // Mirror case: page 0 takes the target month, the pager animates back, and pages 1 and
            // 2 take the two months after it.
            monthAdapter.getMonthViews().get(0).setMonth(middleMonth);
            previousPage();
            monthAdapter.getMonthViews().get(1).setMonth(middleMonth.next());
            monthAdapter.getMonthViews().get(2).setMonth(middleMonth.next().next());
        }
        updateTitle();
    }

    /**
     * Create the month object and set its position in the adapter.
     * Recreating then set the viewPager in the appropriate position.
     */
    public final void setupMonths(Context context, AttributeSet attrs) {
        // Three null placeholders let the pages be stored by index with set.
        ArrayList<MonthView> monthViews = new ArrayList<>();
        monthViews.add(null);
        monthViews.add(null);
        monthViews.add(null);

        Calendar calendar = CalendarUtils.now();
        // The middle page's month comes from the today field rather than the current clock.
        calendar.setTimeInMillis(today);

        MonthView pageCurrent = new MonthView(context, attrs,
                new CalendarMonth(calendar));
        // Only the middle page's last day is flagged with setNeedToMeasure.
        pageCurrent.getDays().get(pageCurrent.getDays().size() - 1)
                .setNeedToMeasure(true);
        // The side pages are built with or without attrs to match how this view was created; the
        // middle page always receives the attrs argument, null included.
        if (attrs == null) {
            monthViews.set(1, pageCurrent);
            monthViews.set(2, new MonthView(context, monthViews.get(1).getMonth().next()));
            monthViews.set(0, new MonthView(context, monthViews.get(1).getMonth().previous()));
        } else {
            monthViews.set(1, pageCurrent);
            monthViews.set(2, new MonthView(context, attrs, monthViews.get(1).getMonth().next()));
            monthViews.set(0, new MonthView(context, attrs, monthViews.get(1).getMonth().previous()));

        }
        monthAdapter.setMonthViews(monthViews);
        monthAdapter.notifyDataSetChanged();
        // setupPager runs this before attaching the adapter, and moves the pager to page 1 again
        // once the adapter is attached.
        viewPager.setCurrentItem(1, false);
        updateTitle();
    }

    public final void setupPager(final Context context, final AttributeSet attrs) {
        //Set up the adapter
        monthAdapter = new CalendarPagerAdapter();
        setupMonths(context, attrs);
        viewPager.setAdapter(monthAdapter);

        //Set the page listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int position) {
                // The value 0 is ViewPager.SCROLL_STATE_IDLE, so recentering waits until a swipe
                // or animated page change has settled.
                if (position == 0) {
                    viewPager.invalidate();
                    int currentPos = viewPager.getCurrentItem();
                    // The months of pages 0 and 2 are read before any page is changed, because the
                    // steps below overwrite them. Example: with February, March and April shown
                    // and the pager settled on page 0, the pages become January, February and
                    // March; settled on page 2, they become March, April and May.
                    CalendarMonth tempMonth = monthAdapter.getMonthViews().get(0).getMonth();
                    CalendarMonth temp2Month = monthAdapter.getMonthViews().get(2).getMonth();
                    MonthView tempCurrentMonth1 = monthAdapter.getMonthViews().get(0);
                    MonthView tempCurrentMonth2 = monthAdapter.getMonthViews().get(2);
                    MonthView tempMonthView = monthAdapter.getMonthViews().get(1);
                    if (currentPos == 0) {
                        tempMonthView.setMonth(tempMonth);
                        scheduleMonthRefresh(tempMonthView, false);
                        // The jump back to page 1 is not animated, and the middle page already
                        // holds the month the user landed on.
                        viewPager.setCurrentItem(1, false);
                        tempCurrentMonth1.setMonth(tempMonth.previous());
                        scheduleMonthRefresh(tempCurrentMonth1, false);
                        tempCurrentMonth2.setMonth(tempMonth.next());
                        scheduleMonthRefresh(tempCurrentMonth2, false);
                    } else if (currentPos == 2) {
                        tempMonthView.setMonth(temp2Month);
                        scheduleMonthRefresh(tempMonthView, false);
                        viewPager.setCurrentItem(1, false);
                        tempCurrentMonth2.setMonth(temp2Month.next());
                        scheduleMonthRefresh(tempCurrentMonth2, false);
                        tempCurrentMonth1.setMonth(temp2Month.previous());
                        scheduleMonthRefresh(tempCurrentMonth1, false);
                    }

                    // The delegate hears of a month change only after a settle on an edge page,
                    // and it receives the new middle month after recentering.
                    if (currentPos != 1 && delegate != null) {
                        delegate.onMonthChanged(monthAdapter.getMonthViews().get(1).getMonth());
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Runs when a page is selected, before the scroll settles, so the title is read
                // from the selected edge page; it matches the middle page after recentering.
                updateTitle();
            }
        });
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three header controls registered in bindViews.
        int id = v.getId();
        if (id == IdRes.back_button) {
            previousPage();
        } else if (id == IdRes.next_button) {
            nextPage();
        } else if (id == IdRes.title_text) {
            DatePickerHelper.createDialog(getContext(), false, true, true, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Ignore callbacks from a picker that is not shown
                    if (!view.isShown()) {
                        return;
                    }

                    // Only year, month and day are set, so the time of day comes from
                    // CalendarUtils.now(); monthOfYear is zero-based, like Calendar.MONTH.
                    Calendar cal = CalendarUtils.now();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    goToDate(cal);
                }
            }, getShowingMonth().getCalendar()).show();
        }
    }

    /**
     * Must run after inflation, since every lookup reads the inflated layout; all three controls
     * share this view's onClick.
     */
    public final void bindViews() {
        findViewById(IdRes.control_bar);
        backButton = (ImageView) findViewById(IdRes.back_button);
        nextButton = (ImageView) findViewById(IdRes.next_button);
        titleText = (TextView) findViewById(IdRes.title_text);
        viewPager = (ViewPager) findViewById(IdRes.view_pager);

        titleText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public final void init(Context context) {
        initView(context, null);
    }

    public final void initView(final Context context, AttributeSet attrs) {
        //Inflate the view
        RelativeLayout.inflate(context, LayoutRes.calendar_view, this);
        bindViews();
        // today must be set before setupPager, whose setupMonths builds the middle page from it.
        today = CalendarUtils.now().getTimeInMillis();
        setupPager(context, attrs);
        // Created only after the pager is built, so the pages are set up without an event manager.
        eventManager = new CalendarEventManager(this);

        ViewUtils.setTextSize(titleText, context.getResources().getDimension(DimenRes.cvTitleTextSize));
        ViewUtils.setTypefaceStyle(titleText, Typeface.BOLD);
        ViewUtils.setTextColor(titleText, ContextCompat.getColor(context, AttrRes.cvTitleTextColor));
        ViewUtils.setImageResource(backButton, DrawableRes.ic_cal_aro01);
        ViewUtils.setImageResource(nextButton, DrawableRes.ic_cal_aro02);
        cellEventTextColor = ContextCompat.getColor(context, AttrRes.cvCellEventTextColor);
        cellTextSize = context.getResources().getDimension(DimenRes.cvCellTextSize);

        // EEE gives the abbreviated day name in the default locale. DAY_OF_WEEK values 1 to 7 run
        // from Sunday to Saturday, so header index 0 shows Sunday, for example "Sun" in English.
        SimpleDateFormat shortDayFormat = new SimpleDateFormat("EEE");
        for (int i = 0; i < 7; i++) {
            TextView text = (TextView) findViewById(ResourceIdHelper.getIndexedId(context, IdRes.cvWeekDay, i));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, i + 1);
            int color = ContextCompat.getColor(context, AttrRes.cvWeekDayTextColor);
            ViewUtils.setText(text, shortDayFormat.format(cal.getTime()));
            ViewUtils.setTextSize(text, context.getResources().getDimension(DimenRes.cvWeekDayTextSize));
            ViewUtils.setTextColor(text, color);
            ViewUtils.setTypefaceStyle(text, Typeface.BOLD);
        }

        if (attrs != null) {
            // getIndex visits only the attributes present in the XML, so unset ones keep the
            // defaults applied above; each lookup still passes that default as its fallback.
            TypedArray styled = getContext().obtainStyledAttributes(attrs, StyleableRes.CalendarView);

            for (int idx = 0; idx < styled.getIndexCount(); idx++) {
                int attr = styled.getIndex(idx);

                if (attr == StyleableRes.CalendarView_cvTitleTextColor) {
                    int color = styled.getColor(StyleableRes.CalendarView_cvTitleTextColor, ContextCompat.getColor(context, AttrRes.cvTitleTextColor));
                    ViewUtils.setTextColor(titleText, color);
                } else if (attr == StyleableRes.CalendarView_cvBackButtonSrc) {
                    int back = styled.getResourceId(StyleableRes.CalendarView_cvBackButtonSrc, DrawableRes.ic_cal_aro01);
                    ViewUtils.setImageResource(backButton, back);
                } else if (attr == StyleableRes.CalendarView_cvNextButtonSrc) {
                    int next = styled.getResourceId(StyleableRes.CalendarView_cvNextButtonSrc, DrawableRes.ic_cal_aro02);
                    ViewUtils.setImageResource(nextButton, next);
                } else if (attr == StyleableRes.CalendarView_cvWeekDayTextColor) {
                    for (int i = 0; i < 7; i++) {
                        TextView text = (TextView) findViewById(ResourceIdHelper.getIndexedId(context, IdRes.cvWeekDay, i));
                        int color = styled.getColor(StyleableRes.CalendarView_cvWeekDayTextColor, ContextCompat.getColor(context, AttrRes.cvWeekDayTextColor));
                        ViewUtils.setTextColor(text, color);
                    }
                } else if (attr == StyleableRes.CalendarView_cvCellEventTextColor) {
                    cellEventTextColor = styled.getColor(StyleableRes.CalendarView_cvCellEventTextColor, ContextCompat.getColor(context, AttrRes.cvCellEventTextColor));
                }
            }

            // Recycled only after the loop, since a recycled TypedArray must not be read.
            styled.recycle();
        }
    }

    /**
     * Force refresh of the events on the calendar
     */
    public void refreshEvents() {
        // Nothing happens before initView creates the event manager. The shown page is refreshed
        // only when loadMonth returns true, and that refresh is the delayed asynchronous one.
        if (eventManager != null) {
            CalendarMonth month = getShowingMonth();
            if (eventManager.loadMonth(month)) {
                MonthView showing = this.getShowingMonthView();
                scheduleMonthRefresh(showing, true);
            }
        }
    }

    public void setDelegate(final EventDelegate delegate) {
        this.delegate = delegate;
        // Needs monthAdapter, so it works only after construction, and it reaches every day of all
        // three pages.
        for (final MonthView monthView : monthAdapter.getMonthViews()) {
            for (DayView day : monthView.getDays()) {
                if (delegate != null) {
                    // Each listener captures the delegate passed here. A null delegate removes the
                    // listeners.
                    day.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DayView dayView = (DayView) v;
                            delegate.onDayClicked(v, dayView.getDay());
                        }
                    });
                } else {
                    day.setOnClickListener(null);
                }
            }
        }
    }

    public void setNumberOfSlots(int numberOfSlots) {
        // No work when the count is unchanged. Otherwise, for example going from 3 to 4, the
        // manager is updated first, every day of all three pages gets ensureSlots(4), and
        // refreshEvents reloads the shown month.
        if (getNumberOfSlots() != numberOfSlots) {
            eventManager.setNumberOfSlots(numberOfSlots);

            //Update all child day views with new number of slots
            for (MonthView monthView : monthAdapter.getMonthViews()) {
                for (DayView dayView : monthView.getDays()) {
                    dayView.ensureSlots(numberOfSlots);
                }
            }

            //Refresh the events shown in the slots
            refreshEvents();
        }
    }

    public void setToday(long today_date) {
        // The field is read only by setupMonths, which has already run by the time this can be
        // called, so the pages keep their months; the adapter receives the value as well.
        this.today=today_date;
        monthAdapter.setToday(today_date);
    }

    public final void updateTitle() {
        // Reads the current pager item, so it follows whichever page is selected.
        ViewUtils.setText(titleText, monthAdapter.getMonthViews().get(viewPager.getCurrentItem()).getMonth().toString());
    }

    public final void nextPage() {
        // Moves one page with animation; the page listener recenters the pager once the scroll
        // settles.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    public final void previousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    public interface EventDelegate {
        /**
         * Called when a DayView is clicked.
         *
         * @param view The view clicked
         * @param day  The day that was clicked
         */
        void onDayClicked(View view, Calendar day);

        /**
         * Called when the user swipes to update months.
         *
         * @param newMonth The new month that was swiped to
         */
        void onMonthChanged(CalendarMonth newMonth);

        /**
         * Supplies the events for a millisecond range. layoutEventSlots iterates the result
         * without a null check, and getEvents passes it through to the event manager.
         */
        ArrayList<CalendarEvent> getEvents(long timeMillisFrom, long timeMillisTo);
    }
}
