package com.rentavel.dragonce.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that stops paging while it is disabled (the photo viewer disables it while an image is
 * zoomed) and ignores the pointer-index error that zoomable children can cause during a swipe.
 */
public class HotFixViewPager extends ViewPager {

    public HotFixViewPager(Context context) {
        super(context);
    }

    public HotFixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
