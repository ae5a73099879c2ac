/*
 * Stand-in for RecyclerFastScroller (com.pluscubed:recycler-fast-scroll is not served on Maven
 * Central). A thin track beside a RecyclerView with a handle that follows the list's scroll
 * position; dragging the handle scrolls the list to the matching position. Touches on the handle
 * go first to the listener set with setOnHandleTouchListener.
 */
package com.pluscubed.recyclerfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerFastScroller extends FrameLayout {
    private final View handle;
    private RecyclerView recyclerView;
    private OnTouchListener handleTouchListener;

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle, new LayoutParams(width, width * 6));
        handle.setOnTouchListener((view, event) -> {
            if (handleTouchListener != null) {
                handleTouchListener.onTouch(view, event);
            }
            if (recyclerView != null && recyclerView.getAdapter() != null
                    && (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE)) {
                float y = event.getRawY() - getLocationOnScreenY();
                float fraction = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
                int count = recyclerView.getAdapter().getItemCount();
                recyclerView.scrollToPosition(Math.min(count - 1, Math.round(fraction * (count - 1))));
            }
            return true;
        });
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                float fraction = range <= 0 ? 0f : (float) list.computeVerticalScrollOffset() / range;
                handle.setTranslationY(fraction * Math.max(0, getHeight() - handle.getHeight()));
            }
        });
    }

    public void setOnHandleTouchListener(OnTouchListener listener) {
        this.handleTouchListener = listener;
    }

    private int getLocationOnScreenY() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1];
    }
}
