/*
 * Draws one calendar cell as a vertical stack: child 0 is a day-number header, followed by a
 * growable list of one-line slot TextViews that show event labels or a "+N" overflow count.
 * MonthView creates these cells in table rows, styles the header and hands each cell its date.
 * ensureSlots grows the slot list, bindSlot fills one slot, and reset clears the cell. After a
 * changed layout, a cell whose needToMeasure flag is set works out how many slots fit under its
 * header and reports that count to the nearest CalendarView ancestor.
 */
package com.miledor.library.ui.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AttrRes;
import unnamed.DayStyle;
import unnamed.DimenRes;
import unnamed.StyleableRes;
import unnamed.ViewUtils;

public class DayView extends LinearLayout {

    /**
     * While true, the next changed layout reports the fitting slot count upward, and the flag is
     * cleared once it has been reported.
     */
    public boolean needToMeasure;
    /**
     * Holds the slots in display order. The header is not in this list, so slot i is child i + 1
     * of this layout.
     */
    public ArrayList<TextView> slots;
    public Calendar day;
    /**
     * Holds the number of events that did not fit. When it is above zero, bindSlot turns the last
     * slot into a "+more" label.
     */
    public int more;
    public int hasMoreTextColor;
    /**
     * Whole-cell background used by setHasEvent(true).
     */
    public int hasRecordBackgroundColor;
    public int eventTextColor;
    /**
     * Pixel size read from cvCellTextSize in init and applied to the header and to every slot.
     */
    public float textSize;

    public DayView(Context context) {
        super(context);
        initView(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Clears slot i, then either shows the overflow count, when more > 0 and i is the last slot,
     * or paints an event label from dayStyle. A negative i does nothing, and an i at or beyond
     * slots.size() throws, so slots must exist first. With more = 3 and four slots, bindSlot(3,
     * style) shows "+3" and ignores style. A null dayStyle on any other slot leaves that slot
     * blank.
     */
    public void bindSlot(int i, DayStyle dayStyle) {
        if (i >= 0) {
            resetSlot(i);
            TextView slotTextView = slots.get(i);
            ViewUtils.setTextSize(slotTextView, textSize);
            if (more > 0 && i == (slots.size() - 1)) {
                ViewUtils.setText(slotTextView, "+" + String.valueOf(more));
                ViewUtils.setTextColor(slotTextView, hasMoreTextColor);
            } else {
                if (dayStyle != null) {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    // 为了 TextView 的高度而使用空格
                    ViewUtils.setText(slotTextView, " ");
                    ViewUtils.setTextColor(slotTextView, eventTextColor);
                    // The label's rounded corners follow dayStyle.getPosition(), and its fill is
                    // the color resource resolved against this view's context.
                    shape = createLabelBackground(dayStyle.getPosition(), ContextCompat.getColor(getContext(), dayStyle.getColorRes()));
                    ViewUtils.setBackground(slotTextView, shape);
                }
            }
        }
    }

    public final void addSlot(Context context) {
        // Margin and padding both come from cvDayContentPadding, the same dimension onLayout uses
        // for its slot height.
        int padding = (int) context.getResources().getDimension(DimenRes.cvDayContentPadding);
        int margin = (int) context.getResources().getDimension(DimenRes.cvDayContentPadding);
        TextView headerTextView = new TextView(context);
        headerTextView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, margin);
        headerTextView.setLayoutParams(params);
        // 为了 TextView 的高度而使用空格
        ViewUtils.setText(headerTextView, " ");
        ViewUtils.setTextSize(headerTextView, textSize);
        headerTextView.setPadding(3 * padding, padding, 3 * padding, padding);
        // A single line with an end ellipsis keeps each slot one text line tall, so long text is
        // cut off instead of growing the cell.
        headerTextView.setSingleLine(true);
        headerTextView.setHorizontallyScrolling(false);
        headerTextView.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(headerTextView);
        this.slots.add(headerTextView);
    }

    /**
     * Only adds slots and never removes any, so a count at or below the current size does nothing.
     */
    public void ensureSlots(int numberOfSlotsNeded) {
        while (this.slots.size() < numberOfSlotsNeded) {
            addSlot(getContext());
        }
    }

    /**
     * Clears the text and makes the background transparent. The text color is left as it was
     * because bindSlot sets it on each bind.
     */
    public void resetSlot(int i) {
        TextView slotTextView = slots.get(i);
        ViewUtils.setText(slotTextView, null);
        ViewUtils.setBackgroundColor(slotTextView,
                ContextCompat.getColor(getContext(), AttrRes.cvTransparent));
    }

    /**
     * Clears the overflow count, the cell background and every slot, but keeps the header's day
     * number.
     */
    public void reset() {
        setMore(0);
        setHasEvent(false);
        for (int i = 0; i < slots.size(); i++) {
            resetSlot(i);
        }
    }

    /**
     * Builds a filled rectangle with radius cvLabelRadius on some corners. The eight radii are x/y
     * pairs for top-left, top-right, bottom-right and bottom-left. Position 0 rounds only the left
     * side, 1 rounds all four corners, 2 rounds only the right side, and any other value leaves
     * every corner square.
     */
    public final GradientDrawable createLabelBackground(int position, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        float corner = getContext().getResources().getDimension(DimenRes.cvLabelRadius);
        float[] radius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        switch (position) {
            case 0:
                radius[0] = corner;
                radius[1] = corner;
                radius[6] = corner;
                radius[7] = corner;
                break;
            case 1:
                radius[0] = corner;
                radius[1] = corner;
                radius[2] = corner;
                radius[3] = corner;
                radius[4] = corner;
                radius[5] = corner;
                radius[6] = corner;
                radius[7] = corner;
                break;
            case 2:
                radius[2] = corner;
                radius[3] = corner;
                radius[4] = corner;
                radius[5] = corner;
                break;
        }
        shape.setCornerRadii(radius);
        shape.setColor(color);
        return shape;
    }

    public final void initView(Context context) {
        this.init(context, null);
    }

    public Calendar getDay() {
        return day;
    }

    public int getMore() {
        return more;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<TextView> getSlots() {
        return slots;
    }

    /**
     * Adds the header as child 0 and gives the cell width 0 and weight 1 in its TableRow. It then
     * loads default colors and applies any CalendarView attribute overrides. The slot list starts
     * empty.
     */
    public final void init(Context context, AttributeSet attrs) {
        this.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        this.setOrientation(LinearLayout.VERTICAL);
        TextView headerTextView = new TextView(context);
        headerTextView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) context.getResources().getDimension(DimenRes.cvDayContentPadding);
        params.setMargins(0, margin, 0, margin);
        headerTextView.setLayoutParams(params);
        int padding = (int) context.getResources().getDimension(DimenRes.cvDayTitlePadding);
        headerTextView.setPadding(0, padding, 0, padding);
        this.addView(headerTextView);
        ViewUtils.setTextColor(headerTextView, ContextCompat.getColor(
                context, AttrRes.cvCellTitleTextColor));
        textSize = context.getResources().getDimension(DimenRes.cvCellTextSize);
        ViewUtils.setTextSize(headerTextView, textSize);

        hasMoreTextColor = ContextCompat.getColor(context, AttrRes.cvCellHasMoreTextColor);
        hasRecordBackgroundColor = ContextCompat.getColor(context, AttrRes.cvCellHasRecordBackgroundColor);
        eventTextColor = ContextCompat.getColor(context, AttrRes.cvCellEventTextColor);

        slots = new ArrayList<>();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableRes.CalendarView);
            for (int i = 0; i < a.getIndexCount(); ++i) {
                int attr = a.getIndex(i);
                if (attr == StyleableRes.CalendarView_cvCellTitleTextColor) {
                    ViewUtils.setTextColor(headerTextView,
                            a.getColor(StyleableRes.CalendarView_cvCellTitleTextColor, ContextCompat.getColor(
                                    context, AttrRes.cvCellTitleTextColor)));
                    for (TextView slot : slots) {
                        ViewUtils.setTextColor(slot,
                                a.getColor(StyleableRes.CalendarView_cvCellTitleTextColor, ContextCompat.getColor(
                                        context, AttrRes.cvCellTitleTextColor)));
                    }
                } else if (attr == StyleableRes.CalendarView_cvCellEventTextColor) {
                    eventTextColor = a.getColor(StyleableRes.CalendarView_cvCellEventTextColor, ContextCompat.getColor(
                            context, AttrRes.cvCellEventTextColor));
                } else if (attr == StyleableRes.CalendarView_cvCellHasMoreTextColor) {
                    hasMoreTextColor = a.getColor(StyleableRes.CalendarView_cvCellHasMoreTextColor, ContextCompat.getColor(
                            context, AttrRes.cvCellHasMoreTextColor));
                } else if (attr == StyleableRes.CalendarView_cvCellHasRecordBackgroundColor) {
                    hasRecordBackgroundColor = a.getColor(StyleableRes.CalendarView_cvCellHasRecordBackgroundColor, ContextCompat.getColor(
                            context, AttrRes.cvCellHasRecordBackgroundColor));
                }
            }
            a.recycle();
        }
        more = 0;
        needToMeasure = false;
    }

    /**
     * After a size change, estimates the slot count as the space below the header divided by one
     * slot height, where a slot height is the header height plus twice cvDayContentPadding. For a
     * 40 px header, 4 px padding and a 200 px cell, slotHeight is 48, the space is 152, and 152 /
     * 48 gives 3 slots.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int padding = (int) getContext().getResources().getDimension(DimenRes.cvDayContentPadding);
            int slotHeight = getChildAt(0).getHeight() + 2 * padding;
            int availableSlots = this.getHeight() - slotHeight; // we remove header's height
            int numberOfSlots = availableSlots / slotHeight;

            if (needToMeasure) {
                ViewParent parent = getParent();
                // Walks up to the first CalendarView ancestor. If there is none, needToMeasure
                // stays true and the next changed layout tries again.
                while (parent != null) {
                    if (parent instanceof CalendarView) {
                        CalendarView cv = (CalendarView) parent;
                        cv.setNumberOfSlots(numberOfSlots);
                        needToMeasure = false;
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }
    }

    /**
     * Stores a clone because MonthView keeps advancing the calendar it passes here to style the
     * following cells.
     */
    public void setDay(Calendar day) {
        this.day = (Calendar) day.clone();
    }

    public void setHasEvent(boolean hasEvent) {
        if (hasEvent) {
            ViewUtils.setBackgroundColor(this, hasRecordBackgroundColor);
        } else {
            ViewUtils.setBackgroundColor(this,
                    ContextCompat.getColor(getContext(), AttrRes.cvTransparent));
        }
    }

    /**
     * Only stores the count, which appears on the next bindSlot of the last slot.
     */
    public void setMore(int more) {
        this.more = more;
    }


    public void setNeedToMeasure(boolean needToMeasure) {
        this.needToMeasure = needToMeasure;
    }

}
