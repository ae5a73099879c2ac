/*
 * Shows a page's events in a month calendar, loading data in a chain: onViewCreated calls
 * loadPageValue, which calls loadTodayInfo, which calls loadEventsForVisibleMonths. Events for the
 * visible month and its two neighbours are fetched over HTTP and merged into the shared events
 * map, and loadedMonths records which months are already fetched. The CalendarView and the child
 * AgendaFragment read events back through getEvents and getEventsBetween. The progress bar grows
 * with each step; once it reaches 100, the placeholder is hidden and the calendar is shown. The
 * toolbar's pin items follow whether PagePinStore holds a pin for this page.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBCalendarCategory;
import com.rentavel.dragonce.data.model.RBCalendarEvent;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;
import com.miledor.library.ui.calendar.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RbCalendarFragment extends MobilePageFragment
     implements Toolbar.OnMenuItemClickListener, CalendarView.EventDelegate, AgendaFragment.AgendaListener {

    public static final String TAG = StringDecoder.decode(new byte[]{});

    /**
     * Backs categoryAdapter, so the categories dialog shows exactly this list; it is emptied at
     * the start of each events load and refilled from the response, deduplicated by name.
     */
    public ArrayList<RBCalendarCategory> categories;
    public CategoryAdapter categoryAdapter;

    /**
     * Keyed by event title, so two events with the same title cannot coexist; a later one replaces
     * the earlier one unless isSameEvent says they match.
     */
    public HashMap<String,RBCalendarEvent> events;
    /**
     * Holds dateFormat-formatted keys of months whose events arrived successfully; clearAndReload
     * empties it to force a full refetch.
     */
    public HashSet<String> loadedMonths;

    public CalendarView calendarView;
    public String pageJson;
    public RBPageValue pageValue;
    /**
     * Today as device-shifted millis, set in loadTodayInfo and reused by the Today menu item.
     */
    public long todayMillis;

    /**
     * Non-null only while the day agenda is shown; onClose and onBackRequested branch on it.
     */
    public AgendaFragment dayFragment;

    public Toolbar toolbar;
    /**
     * Latest events request; a new load cancels it if it has not finished, so at most one events
     * response is awaited at a time.
     */
    public RequestTask pendingRequest;
    public String filterJson;
    public DragonceProgressBar progressBar;
    public View placeholderView;
    public CalendarHost host;
    public SimpleDateFormat dateFormat;
    public View rootView;
    /**
     * Only ever set to true after onCreate, so once the agenda has become visible, every later
     * events load, success or failure, asks the agenda to reload.
     */
    public AtomicBoolean refreshRequested;

    /**
     * An event is kept if its start or end lies inside [fromTs, toTs] or it spans either bound,
     * all inclusive; e.g. an event 10–20 with range 12–15 has neither end inside but satisfies
     * start <= 12 <= end, so it is returned. The result is sorted with compareByTime.
     */
    @Override
    public ArrayList<RBCalendarEvent> getEventsBetween(long fromTs, long toTs) {
        ArrayList<RBCalendarEvent> rescheduleEvents = new ArrayList<>();

        for(RBCalendarEvent event : events.values()) {
            if((fromTs <= event.getStart() && event.getStart() <= toTs)
             || (fromTs <= event.getEnd() && event.getEnd() <= toTs)
             || (event.getStart() <= fromTs && fromTs <= event.getEnd())
             || (event.getStart() <= toTs && toTs <= event.getEnd()))
            {
                rescheduleEvents.add(event);
            }
        }

        Collections.sort(rescheduleEvents, new Comparator<RBCalendarEvent>() {
            @Override
            public int compare(RBCalendarEvent o1, RBCalendarEvent o2) {
                return  o1.compareByTime(o2);
            }
        });
        return rescheduleEvents;
    }

    /**
     * Every month switch re-checks the three-month window; months already in loadedMonths are not
     * requested again.
     */
    @Override
    public void onMonthChanged(CalendarMonth m) {
        loadEventsForVisibleMonths();
    }

    /**
     * The passed calendar is modified in place: cleared to the start of the day, then moved to the
     * end of the day, so showCategoryFragment receives the end-of-day instant.
     */
    @Override
    public void onDayClicked(View v,  Calendar firstDateSelected) {
        CalendarUtils.clearTime(firstDateSelected);
        long dayStartTs = firstDateSelected.getTimeInMillis();

        CalendarUtils.setToEndOfDay(firstDateSelected);

        ArrayList<CalendarEvent> dayEvents = getEvents(dayStartTs, firstDateSelected.getTimeInMillis());

        // A day with no events opens nothing.
        if (dayEvents.size() > 0) {
            showCategoryFragment(firstDateSelected);
        }
    }

    /**
     * While the agenda is open, closing it is handed to the agenda's own toolbar navigation;
     * otherwise the host closes this page.
     */
    @Override
    public void onClose() {
        if (dayFragment != null) {
            dayFragment.onToolbarNavigate();
        } else {
            host.closeChildPage(this);
        }
    }

    /**
     * Same inclusive overlap test as getEventsBetween, but converts each event to a record and
     * does not sort, so the order follows the HashMap's iteration.
     */
    @Override
    public ArrayList<CalendarEvent> getEvents(long fromTs, long toTs) {
        ArrayList<CalendarEvent> rescheduleEvents = new ArrayList<>();

        for(RBCalendarEvent event : events.values()) {
            if((fromTs <= event.getStart() && event.getStart() <= toTs)
                    || (fromTs <= event.getEnd() && event.getEnd() <= toTs)
                    || (event.getStart() <= fromTs && fromTs <= event.getEnd())
                    || (event.getStart() <= toTs && toTs <= event.getEnd()))
            {
                rescheduleEvents.add(event.toEventRecord());
            }
        }

        return rescheduleEvents;
    }

    /**
     * Hides menu group 0 until a successful load re-shows it through refreshPinMenuState.
     */
    public void clearAndReload() {
        toolbar.getMenu().setGroupVisible(0, false);
        // Events are emptied before refreshAllMonths so the view redraws without stale entries.
        events.clear();

        calendarView.refreshAllMonths();
        // With every key gone, all three months count as missing and the next load requests the
        // whole window.
        loadedMonths.clear();

        loadEventsForVisibleMonths();
    }

    /**
     * The name field is prefilled with the page alias; if the user clears it, the alias is used as
     * the pin name.
     */
    public final void showCreatePinDialog() {
        View dialogContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_mobile_page_pin, null, false);

        EditText nameInput = (EditText) dialogContentView.findViewById(R.id.pin_name);
        nameInput.getText().append(mobilePage.alias);
        nameInput.setHint(mobilePage.alias);

        AppDialog dialog = new AppDialog.Builder(context)
                .setTitle(R.string.create_mobile_page_pin_title)
                .setView(dialogContentView)
                .setPositiveButton(R.string.create_mobile_page_pin_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failure from the pin store is only printed, and the dialog is
                        // dismissed either way.
                        try {
                            String name = nameInput.getText().toString();
                            if(name.isEmpty()) {
                                name = mobilePage.alias;
                            }

                            PagePinStore pinStore = PagePinStore.getInstance(context);
                            pinStore.addPin(app, mobilePage, name);

                            refreshPinMenuState();
                            Toast.makeText(context,
                                    App.getInstance().getResourceString(R.string.create_mobile_page_pin_success)
                                    , Toast.LENGTH_LONG).show();
                        }
                        catch(Exception error) {
                            error.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Forces the soft keyboard up and selects the prefilled text so typing replaces it; the
        // dismiss listener hides the keyboard again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
                nameInput.selectAll();
            }
        });

        dialog.show();
    }

    /**
     * The window is previous, current and next month; the request covers only the span from the
     * earliest to the latest month not yet loaded.
     */
    public void loadEventsForVisibleMonths() {
        try {
            //1. compute time range
            //2. load events
            //3. add events and categories

            CalendarMonth currentMonth = calendarView.getShowingMonth();

            CalendarMonth previousMonth = currentMonth.previous();
            CalendarMonth nextMonth = currentMonth.next();

            String currentKey = dateFormat.format(currentMonth.getCalendar().getTime());
            String previousKey = dateFormat.format(previousMonth.getCalendar().getTime());
            String nextKey = dateFormat.format(nextMonth.getCalendar().getTime());

            final boolean isCurrentMonthLoaded = loadedMonths.contains(currentKey);
            final boolean isPreviousMonthLoaded = loadedMonths.contains(previousKey);
            final boolean isNextMonthLoaded = loadedMonths.contains(nextKey);

            // Nothing to do when all three months are cached.
            if(isCurrentMonthLoaded && isPreviousMonthLoaded && isNextMonthLoaded) {
                return;
            }

            // Timestamps are sent in seconds. The start comes from the earliest unloaded month;
            // e.g. previous loaded and current missing gives current's range start.
            long fromTimestamp;
            if(!isPreviousMonthLoaded) {
                fromTimestamp = previousMonth.getRangeStart().getTimeInMillis() / 1000;
            } else if(!isCurrentMonthLoaded){
                fromTimestamp = currentMonth.getRangeStart().getTimeInMillis() / 1000;
            } else {
                fromTimestamp = nextMonth.getRangeStart().getTimeInMillis() / 1000;
            }

            // The end comes from the latest unloaded month. If only previous is missing, from is
            // previous start and to falls to the else branch, previous end. If previous and next
            // are missing but current is loaded, the range spans all three months and current is
            // fetched again.
            long toTimestamp;
            if(!isNextMonthLoaded) {
                toTimestamp = nextMonth.getRangeEnd().getTimeInMillis() / 1000;
            } else if(!isCurrentMonthLoaded){
                toTimestamp = currentMonth.getRangeEnd().getTimeInMillis() / 1000;
            } else {
                toTimestamp = previousMonth.getRangeEnd().getTimeInMillis() / 1000;
            }

            final String currentMonthKey = currentKey;

            // Cancelling prevents an older response from running its success handler after the
            // newer request was sent.
            if(pendingRequest != null && !pendingRequest.isFinished()) {
                pendingRequest.cancel();
            }

            // Cleared before sending, so the categories dialog is empty until the response refills
            // it.
            categories.clear();

            HashMap<String, Object> queryParams = RequestParams.buildTimeRangeParams(
                    activity, app, mobilePage, fromTimestamp, toTimestamp, pageValue.buildFlatValues());

            // An empty, "{}" or "[]" filter adds nothing; any other filter JSON is flattened into
            // the query.
            if(filterJson != null && !filterJson.isEmpty() && !filterJson.equals("{}")
                    && !filterJson.equals("[]")) {
                queryParams.putAll(JsonConverter2.toMap(filterJson, StringDecoder.decode(new byte[]{})));
            }

            pendingRequest = HttpRequests.getAsyncParsed(context, ActionCodes.PAGE_DATA,
                    queryParams, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onFailure(Exception error) {
                    error.printStackTrace();
                    StringDecoder.decode(new byte[]{});
                    onLoadError(error);

                    // Even on failure, the agenda reloads from whatever is already in events.
                    if(refreshRequested.get() && dayFragment != null) {
                        dayFragment.reloadEvents();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    try {

                        // Months are marked loaded only on success, using the flags captured when
                        // the request was built, so a failed or cancelled request leaves them to
                        // be asked for again.
                        if(!isNextMonthLoaded) {
                            loadedMonths.add(nextKey);
                        }

                        if(!isPreviousMonthLoaded) {
                            loadedMonths.add(previousKey);
                        }

                        if(!isCurrentMonthLoaded) {
                            loadedMonths.add(currentMonthKey);
                        }

                        JSONObject response = (JSONObject) result;

                        // Reaching 100 fires the progress listener that swaps the placeholder for
                        // the calendar.
                        if(progressBar.getProgress() != 100) {
                            progressBar.setProgress(100);
                        }

                        // Re-shows the menu group hidden during loading.
                        refreshPinMenuState();

                        if(!response.isNull("data")) {
                            JSONArray eventsArray = response.optJSONArray(StringDecoder.decode(new byte[]{}));

                            for(int i = 0; i < eventsArray.length(); i++) {
                                JSONObject eventObject = eventsArray.optJSONObject(i);
                                String eventTitle = eventObject.optString(StringDecoder.decode(new byte[]{}));

                                // Server times are seconds; they become millis, then the device
                                // offset is subtracted. E.g. 86,400 s with a +2 h offset gives
                                // 86,400,000 − 7,200,000 = 79,200,000 ms.
                                long eventStartTs = eventObject.optLong(StringDecoder.decode(new byte[]{}));
                                eventStartTs = eventStartTs * 1000l;
                                eventStartTs -= getTimezoneOffsetMillis();

                                long eventEndTs = eventObject.optLong(StringDecoder.decode(new byte[]{}));
                                eventEndTs = eventEndTs * 1000l;
                                eventEndTs -= getTimezoneOffsetMillis();

                                // The one-based value becomes zero-based and is floored at 0; raw
                                // 0 or 1 gives 0, raw 3 gives 2.
                                int colorIndex = eventObject.optInt(StringDecoder.decode(new byte[]{}))-1;
                                if(colorIndex <= 0) {
                                    colorIndex = 0;
                                } else {
                                    colorIndex = eventObject.optInt(StringDecoder.decode(new byte[]{}))-1;
                                }

                                String category = eventObject.optString(StringDecoder.decode(new byte[]{})).trim();
                                int iconIndex = eventObject.optInt(StringDecoder.decode(new byte[]{}));

                                RBCalendarEvent calendarEvent = new RBCalendarEvent(
                                        eventTitle,
                                        eventStartTs,
                                        eventEndTs,
                                        colorIndex,
                                        category,
                                        iconIndex
                                );

                                // Only new titles, or entries differing per isSameEvent, are
                                // written.
                                if (!events.containsKey(eventTitle) || !calendarEvent.isSameEvent(events.get(eventTitle))) {
                                    events.put(eventTitle, calendarEvent);
                                }
                            }

                            // The view is refreshed once, after all events are merged.
                            calendarView.refreshEvents();
                        }

                        if(!response.isNull("")) {
                            JSONObject categoriesObject = response.optJSONObject(StringDecoder.decode(new byte[]{}));
                            int categoriesLength = categoriesObject.length();
                            // Categories are read under the keys "1" to "n". Colors cycle through
                            // CategoryIds.categoryIds; with three entries, category 4 uses index
                            // (4−1) % 3 = 0.
                            for(int i = 1; i <= categoriesLength; i++) {
                                int catIndex = (i-1) % CategoryIds.categoryIds.size();
                                int colorId = ContextCompat.getColor(getContext(), CategoryIds.categoryIds.get(catIndex));
                                RBCalendarCategory category = new RBCalendarCategory(
                                        categoriesObject.optString(String.valueOf(i)),
                                        colorId
                                );

                                // Linear name check keeps the list free of duplicate names across
                                // the loop.
                                boolean alreadyExists = false;
                                for(RBCalendarCategory existingCategory : categories) {
                                    if(existingCategory.getName().equals(category.getName())) {
                                        alreadyExists = true;
                                    }
                                }

                                if(!alreadyExists) {
                                    categories.add(category);
                                }
                            }
                        }

                        if(refreshRequested.get() && dayFragment != null) {
                            dayFragment.reloadEvents();
                        }
                    } catch (Exception ex) {
                        // Any parse or cast error inside success is routed through onFailure, so
                        // the agenda reload path still runs.
                        onFailure(ex);
                    }
                }
            });
        }
        catch(Exception ex) {
            // Covers errors raised before the request is sent, such as while building the
            // parameters.
            ex.printStackTrace();
            StringDecoder.decode(new byte[]{});
            onLoadError(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Implemented by the hosting activity; onCreate casts the activity to it, which throws
     * ClassCastException if the activity does not implement it.
     */
    public interface CalendarHost {
        void openFilter(MobilePageFragment task, String pageValue, String initValue);
        void closeChildPage(MobilePageFragment task);
        void onCategorySelected(MobilePageFragment task, String category);
    }

    /**
     * Stores the raw JSON, later passed to the filter screen, and the parsed value. A widget
     * status code of 1 closes the page with a toast; any other code continues with loadTodayInfo.
     */
    public final void loadPageValue() {
        HashMap<String, Object> params =
                RequestParams.buildPageFlagParams(context, app, mobilePage, filterJson);

        HttpRequests.getAsyncParsed(context, ActionCodes.PAGE_VALUE, params,
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception error) {
                        error.printStackTrace();
                        StringDecoder.decode(new byte[]{});
                        onLoadError(error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            RbCalendarFragment.this.pageJson = result.toString();
                            RbCalendarFragment.this.pageValue = new RBPageValue((JSONObject) result);
                            advanceProgressBar();

                            if(((RBWidgetRuntimeMeta) pageValue.getWidgets()
                                    .get(mobilePage.wId)).getStatusCode() == 1) {
                                host.closeChildPage(RbCalendarFragment.this);
                                Toast.makeText(context, StringDecoder.decode(new byte[]{}), Toast.LENGTH_SHORT).show();
                            } else {
                                loadTodayInfo();
                            }
                        } catch (Exception ex) {
                            onFailure(ex);
                        }
                    }
                });
    }

    /**
     * Halves the remaining distance to 100 with integer division: 5 becomes 52, then 76. It stalls
     * at 99 (99 + 0), so only the explicit set in the events success reaches 100.
     */
    public final void advanceProgressBar() {
        progressBar.setProgress(progressBar.getProgress()
                + ((100 - progressBar.getProgress()) / 2));
    }

    public final void onLoadError(Exception ex) {
    }

    /**
     * Today arrives in seconds and is shifted like event times. The toolbar title comes from the
     * payload, the view jumps to today, and only then are events loaded, so the window is built
     * around today's month.
     */
    public final void loadTodayInfo() {
        try {
            HashMap<String, Object> queryParams = RequestParams.buildPageInfoParams(
                    context, app, mobilePage, pageValue.buildFlatValues());

            HttpRequests.getAsyncParsed(context, ActionCodes.PAGE_DATA,
                    queryParams, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onFailure(Exception error) {
                    error.printStackTrace();
                    StringDecoder.decode(new byte[]{});
                    onLoadError(error);
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject payload = (JSONObject) result;

                        advanceProgressBar();

                        todayMillis = payload.optLong(StringDecoder.decode(new byte[]{}));
                        todayMillis = todayMillis * 1000;
                        todayMillis -= getTimezoneOffsetMillis();

                        Calendar todayCal = GregorianCalendar.getInstance();
                        todayCal.setTimeInMillis(todayMillis);

                        toolbar.setTitle(payload.optString(StringDecoder.decode(new byte[]{})));

                        calendarView.setToday(todayMillis);
                        calendarView.goToDate(todayCal);

                        loadEventsForVisibleMonths();
                    } catch (Exception ex) {
                        onFailure(ex);
                    }
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            StringDecoder.decode(new byte[]{});
            onLoadError(ex);
        }
    }

    /**
     * Raw offset plus the DST saving when the current moment is in daylight time. The offset is
     * computed for now, not for the timestamp being converted. E.g. raw +1 h during a 1 h DST
     * gives 7,200,000 ms.
     */
    public long getTimezoneOffsetMillis() {
        TimeZone deviceTimezone = TimeZone.getDefault();

        long dstSavingMillis = 0;
        if(deviceTimezone.inDaylightTime(new Date())) {
            dstSavingMillis = deviceTimezone.getDSTSavings();
        }
        long offsetMillis = deviceTimezone.getRawOffset() + dstSavingMillis;
        return offsetMillis;
    }

    /**
     * Reloads the calendar, then removes the agenda; dayFragment set to null makes onClose go to
     * the host afterwards.
     */
    @Override
    public void onBackRequested() {
        clearAndReload();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(dayFragment);
        transaction.commit();

        dayFragment = null;
    }

    @Override
    public void onEventSelected(String category) {
        host.onCategorySelected(RbCalendarFragment.this, category);
    }

    /**
     * Merges the filter into pageValue and reloads every month; errors are only printed.
     */
    public void applyPageFilter(String filter) {
        try {
            if(filter != null) {
                filterJson = null;
            }
            PageValueMerger.mergePageValues(filter, pageValue);

            clearAndReload();
        } catch(Exception ex) {
            ex.printStackTrace();
            StringDecoder.decode(new byte[]{});
        }
    }

    @Override
    public void onCategoriesRequested() {
        showCategoriesDialog();
    }

    /**
     * Replaces whatever is in the container and keeps a reference for onClose and onBackRequested.
     */
    public final void showCategoryFragment(Calendar currentDay) {
        dayFragment = AgendaFragment.newInstance(currentDay, this);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, dayFragment, AgendaFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host must be set here because every network callback and menu action may use it.
        this.host = (CalendarHost) getActivity();

        this.events = new HashMap<>();
        this.categories = new ArrayList<>();
        this.refreshRequested = new AtomicBoolean();
        this.refreshRequested.set(false);

        dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}));
        this.loadedMonths = new HashSet<>();

        // The adapter gets the same list instance, so later changes to categories show in the
        // dialog.
        this.categoryAdapter = new CategoryAdapter(categories);

        // Requires arguments to be set; a missing key falls back to the decoded default.
        filterJson = getArguments().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rb_calendar, container, false);

        this.placeholderView = (View) rootView.findViewById(R.id.loading_placeholder);
        ((TextView) placeholderView.findViewById(R.id.empty_placeholder_text)).setText(this.mobilePage.alias);
        ImageView placeholderImage = (ImageView) placeholderView.findViewById(R.id.empty_placeholder_icon);
        placeholderImage.setImageResource(R.drawable.ic_empty_page_calendar);

        this.progressBar = (DragonceProgressBar) rootView.findViewById(R.id.progress_bar);
        // Starts at 5 so the bar shows movement before any response.
        progressBar.setProgress(5);
        progressBar.setMax(100);
        progressBar.setOnProgressChangedListener(new DragonceProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int currentProgress) {
                // Reveals the calendar once progress reaches max; calendarView is assigned below,
                // before any load can finish, since loading starts in onViewCreated.
                if(currentProgress >= progressBar.getMax()) {
                    placeholderView.setVisibility(View.GONE);
                    calendarView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        this.calendarView = (CalendarView) rootView.findViewById(R.id.rbCalendarView);
        calendarView.setDelegate(this);

        toolbar = setupToolbar(rootView, R.id.toolbar, 0);
        this.toolbar.setTitle(this.mobilePage.alias);
        this.toolbar.inflateMenu(R.menu.menu_rb_calendar);
        // Menu group 0 stays hidden until the first successful events load.
        this.toolbar.getMenu().setGroupVisible(0, false);
        this.toolbar.setOnMenuItemClickListener(this);

        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every item click is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.menu_show_categories:
                showCategoriesDialog();
                break;
            case R.id.menu_today: {
                CalendarMonth visibleMonth = calendarView.getShowingMonth();
                // Jumps only when the visible month is not today's month.
                if (!visibleMonth.isCurrentMonth()) {
                    Calendar todayCal = GregorianCalendar.getInstance();
                    todayCal.setTimeInMillis(todayMillis);
                    calendarView.goToDate(todayCal);
                }
                break;
            }
            case R.id.menu_pin:
                showCreatePinDialog();
                break;
            case R.id.menu_remove_pin:
                showRemovePinDialog();
                break;
            case R.id.menu_refresh:
                clearAndReload();
                break;
            case R.id.menu_filter: {
                // Sends the serialized page value and the raw JSON saved by loadPageValue.
                host.openFilter(RbCalendarFragment.this, pageValue.toJsonString(), pageJson);
                break;
            }
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the loading chain once the views exist.
        loadPageValue();
    }

    /**
     * Without a stored pin, or if the lookup throws, no dialog appears.
     */
    public final void showRemovePinDialog() {
        final PagePinStore pinStore = PagePinStore.getInstance(context);

        try {
            final RBMobilePagePin pin = pinStore.findPin(app.appId, mobilePage.mpId);
            if(pin != null) {
                AppDialog dialog = new AppDialog.Builder(context)
                        .setTitle(R.string.remove_mobile_page_pin_title)
                        .setMessage(R.string.remove_mobile_page_pin_message)
                        .setPositiveButton(R.string.remove_mobile_page_pin_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    pinStore.removePin(pin);

                                    refreshPinMenuState();
                                    Toast.makeText(context,
                                            App.getInstance().getResourceString(R.string.remove_mobile_page_pin_success)
                                            , Toast.LENGTH_LONG).show();
                                } catch(Exception error) {
                                    error.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.show();
            }
        } catch(Exception error) {
            error.printStackTrace();
        }
    }

    public void showCategoriesDialog() {
        AppDialog.Builder builder = new AppDialog.Builder(context);
        // A null listener means row taps do nothing beyond what the adapter handles.
        builder.setAdapter(this.categoryAdapter, null);
        builder.setCancelable(true);
        AppDialog menu = builder.create();

        int[] attrs = new int[] { android.R.attr.listDivider };
        // The divider comes from the theme's listDivider attribute; the TypedArray is recycled
        // once it is read.
        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable divider = ta.getDrawable(0);
        ta.recycle();
        menu.getListView().setDivider(divider);

        menu.show();
    }

    @Override
    public void onAgendaVisible() {
        // Set before reloading so the coming events response triggers the agenda reload.
        refreshRequested.set(true);
        clearAndReload();
    }

    public final void refreshPinMenuState() {
        toolbar.getMenu().setGroupVisible(0, true);
        // Item at index 1 is shown only when the page has a filter.
        toolbar.getMenu().getItem(1).setVisible(mobilePage.isFilter());

        PagePinStore pinStore = PagePinStore.getInstance(context);
        MenuItem pinButton = toolbar.getMenu().findItem(R.id.menu_pin);
        MenuItem pinRemButton = toolbar.getMenu().findItem(R.id.menu_remove_pin);

        // Both pin items are hidden first, then exactly one is shown based on the lookup; if the
        // lookup throws, both stay hidden.
        if(pinButton != null && pinRemButton != null) {
            pinButton.setVisible(false);
            pinRemButton.setVisible(false);

            try {
                if(pinStore.findPin(app.appId, mobilePage.mpId)!=null) {
                    pinRemButton.setVisible(true);
                } else {
                    pinButton.setVisible(true);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }
}
