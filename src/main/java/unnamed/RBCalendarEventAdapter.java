/*
 * Shows one day's calendar events in a RecyclerView, one row per event with its time range, a
 * category colour bar and detail text. Each bind clamps the event's start and end to the day held
 * in calendar, so an event that crosses midnight shows only the part inside that day. Taps are
 * passed to the OnEventClickListener given at construction, if there is one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBCalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RBCalendarEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One static formatter is shared by every adapter instance; its pattern comes from
     * StringDecoder.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}));
    public Context context;
    public ArrayList<RBCalendarEvent> events;
    /**
     * The day being shown; each bind compares event times against it with CalendarUtils.isSameDay.
     */
    public Calendar calendar;
    public OnEventClickListener listener;
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View timeView;
        public TextView startTimeView;
        public TextView endTimeView;
        public View colorView;
        public TextView headerView;

        public EventViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.timeView = this.rootView.findViewById(R.id.event_time);
            this.startTimeView = (TextView) this.rootView.findViewById(R.id.event_start_time);
            this.endTimeView = (TextView) this.rootView.findViewById(R.id.event_end_time);
            this.colorView = this.rootView.findViewById(R.id.event_color);
            this.headerView = (TextView) this.rootView.findViewById(R.id.event_header);
            TextView describeView = (TextView) this.rootView.findViewById(R.id.event_sub);
        }
    }

    /**
     * Keeps the list reference it is given, and getItemCount reads its size on every call, so the
     * list must not be null.
     */
    public RBCalendarEventAdapter(Context context, ArrayList<RBCalendarEvent> events, Calendar calendar, OnEventClickListener listener) {
        this.context = context;
        this.events = events;
        this.calendar = calendar;
        this.listener = listener;
    }

    public RBCalendarEvent getEvent(int position) {
        return this.events.get(position);
    }

    @Override
    public int getItemCount() {
        return this.events.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (rawHolder instanceof EventViewHolder) {
            EventViewHolder holder = (EventViewHolder) rawHolder;
            RBCalendarEvent event = getEvent(position);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(event.getStart());
            // Setting the zone after the millis keeps the same instant and recomputes the fields
            // in the default zone.
            startCalendar.setTimeZone(TimeZone.getDefault());
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(event.getEnd());
            endCalendar.setTimeZone(TimeZone.getDefault());
            // If the shown day is Tuesday and an event runs from Monday 22:00 to Tuesday 09:00,
            // the start is moved to Tuesday with its time cleared, and the end stays 09:00.
            if (!CalendarUtils.isSameDay(startCalendar, this.calendar)) {
                startCalendar.setTimeInMillis(this.calendar.getTimeInMillis());
                CalendarUtils.clearTime(startCalendar);
            }
            // An end on a later day is moved to the end of the shown day.
            if (!CalendarUtils.isSameDay(endCalendar, this.calendar)) {
                endCalendar.setTimeInMillis(this.calendar.getTimeInMillis());
                CalendarUtils.setToEndOfDay(endCalendar);
            }
            // A colour index of 0 hides the whole time row, so no times are formatted.
            if (event.getColorIndex() == 0) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.startTimeView.setText(dateFormat.format(startCalendar.getTime()));
                holder.endTimeView.setText(dateFormat.format(endCalendar.getTime()));
            }
            // The event type wraps around the category list: type 7 with 5 ids picks index 2. The
            // list must not be empty, and the type should be non-negative for the index to stay in
            // range.
            holder.colorView.setBackgroundColor(ContextCompat.getColor(this.context, CategoryIds.categoryIds.get(event.getType() % CategoryIds.categoryIds.size()).intValue()));
            holder.headerView.setText(event.getDetail());
            // Each bind installs a new listener that captures this row's event; a null listener
            // makes taps do nothing.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEventClick(v, event);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder created here is an EventViewHolder, so the instanceof check in
        // onBindViewHolder always passes.
        return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_calendar_event, parent, false));
    }

    public interface OnEventClickListener {
        void onEventClick(View view, RBCalendarEvent rBCalendarEvent);
    }
}
