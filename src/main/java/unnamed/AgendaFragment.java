/*
 * Lists the events of one day, the Calendar passed to newInstance, in a swipe-refreshable
 * RecyclerView with an empty-state placeholder and a toolbar titled with that date. onCreate reads
 * the date from the arguments and creates the event list and an adapter that shares it.
 * onCreateView builds the views and then calls reloadEvents, which asks the AgendaListener for
 * events between the day's start and end and refreshes the list. Back navigation, the categories
 * menu item, event taps, pulls and resumes are forwarded to that listener, and each is skipped
 * when no listener can be found.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBCalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AgendaFragment
        extends BaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener,
        RBCalendarEventAdapter.OnEventClickListener {

    public static final String TAG = AgendaFragment.class.getSimpleName();

    public static final String ARG_KEY = StringDecoder.decode(new byte[]{});

    /**
     * Static, so one formatter is shared by every instance; it is used only to format the toolbar
     * title in onCreateView.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}));

    public AgendaListener listener;
    public Calendar selectedDate;
    public ArrayList<RBCalendarEvent> events;
    public RBCalendarEventAdapter adapter;
    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    public View emptyPlaceholder;
    public RecyclerView recyclerView;
    public Toolbar toolbar;

    /**
     * Resolves the listener lazily: it keeps an existing one, otherwise it uses the parent
     * fragment if that implements AgendaListener. It returns false when neither is available, so
     * callers skip their callback.
     */
    public boolean ensureListener() {
        if (listener == null && getParentFragment() instanceof AgendaListener) {
            listener = (AgendaListener) getParentFragment();
        }
        return listener != null;
    }

    public void reloadEvents() {
        if (ensureListener()) {
            // Cleared in place rather than replaced, because the adapter was built in onCreate
            // around this same list.
            events.clear();

            // start and end are each read from selectedDate right after a CalendarUtils call, so
            // the queried range spans whatever day those calls leave selectedDate on.
            CalendarUtils.clearTime(selectedDate);
            long start = selectedDate.getTimeInMillis();
            CalendarUtils.setToEndOfDay(selectedDate);
            long end = selectedDate.getTimeInMillis();

            events.addAll(listener.getEventsBetween(start, end));
            updateEmptyPlaceholder();
            // Stops the swipe spinner started by a pull; onRefresh itself never stops it.
            swipeRefresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The placeholder shows only when the list is empty; with one or more events it is GONE.
     */
    public final void updateEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(events.size() > 0
                ? View.GONE
                : View.VISIBLE);
    }

    public void onToolbarNavigate() {
        if (ensureListener()) {
            listener.onBackRequested();
        }
    }

    /**
     * A pull only tells the listener the agenda is visible; the list is refilled and the spinner
     * stopped only when reloadEvents runs.
     */
    @Override
    public void onRefresh() {
        if (ensureListener()) {
            listener.onAgendaVisible();
        }
    }

    public static AgendaFragment newInstance(Calendar date, AgendaListener listener) {
        AgendaFragment fragment = new AgendaFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable(StringDecoder.decode(new byte[]{}), date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does; without them getArguments() returns
        // null and this line throws.
        selectedDate = (Calendar) getArguments().getSerializable(StringDecoder.decode(new byte[]{}));
        events = new ArrayList<>();
        adapter = new RBCalendarEventAdapter(context, events, selectedDate, AgendaFragment.this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, @Nullable Bundle savedInstanceState) {
        rootView = i.inflate(R.layout.fragment_rb_calendar_agenda, c, false);

        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        ImageView icon = emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_empty_page_calendar);
        icon.setImageDrawable(drawable);

        TextView message = emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
        message.setText(App.getInstance().getResourceString(R.string.rb_no_record));
        // Hidden until reloadEvents below sets its real state from the event count.
        emptyPlaceholder.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerDecorations.DividerBuilder builder = new RecyclerDecorations.DividerBuilder(context);
        builder.setInset(0);
        builder.hideLastDivider();
        recyclerView.addItemDecoration(builder.build());

        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        toolbar = setupToolbar(rootView, R.id.toolbar, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarNavigate();
            }
        });
        toolbar.setTitle(dateFormat.format(selectedDate.getTime()));
        toolbar.inflateMenu(R.menu.menu_rb_calendar_agenda);
        toolbar.setOnMenuItemClickListener(this);

        // Must run last, because it uses emptyPlaceholder and swipeRefresh, assigned above, and
        // the adapter from onCreate.
        reloadEvents();
        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show_categories: {
                if (ensureListener()) {
                    listener.onCategoriesRequested();
                }
                // Reports the item as handled even when no listener is available, so it is not
                // passed on.
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume notifies the listener through the same path as a swipe refresh.
        onRefresh();
    }

    @Override
    public void onEventClick(View view, RBCalendarEvent event) {
        if (ensureListener()) {
            // Passes the event's title as the eid argument.
            listener.onEventSelected(event.getTitle());
        }
    }

    public interface AgendaListener {
        void onBackRequested();
        void onEventSelected(String eid);
        void onCategoriesRequested();
        ArrayList<RBCalendarEvent> getEventsBetween(long start, long end);
        void onAgendaVisible();
    }

}
