/*
 * RelativeLayout that shrinks its own measured height, or resizes a target child, while a
 * transition state is set. A caller sets transitionState. The next onMeasure reads
 * Clipboard.isKeyboardShown and, in the adjust state, subtracts the target's height from the
 * height spec; in the reset state it rewrites the target's layout height. The state is cleared
 * back to none once its condition is met. The height helpers refill the shared visibleFrame from
 * the window's visible display frame before reading it.
 */
package com.rentavel.dragonce.library.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavel.dragonce.R;

import unnamed.AppPreferences;
import unnamed.Clipboard;

public class FixedHeightRelativeLayout extends RelativeLayout {

    /**
     * Values for transitionState; onMeasure only acts when the state is not STATE_NONE.
     */
    public static int STATE_NONE = 0;
    public static int STATE_ADJUST_HEIGHT = 1;
    public static int STATE_RESET_HEIGHT = 2;


    /**
     * Resource id read from the first attribute of the FixedHeightRelativeLayout styleable,
     * defaulting to 0 when that attribute is absent.
     */
    public int targetViewId;
    /**
     * Reused scratch rect; each reader refills it first, so its contents are only current right
     * after a getWindowVisibleDisplayFrame call.
     */
    public Rect visibleFrame = new Rect();

    public int transitionState = STATE_NONE;

    public FixedHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.targetViewId = context.obtainStyledAttributes(attrs, R.styleable.FixedHeightRelativeLayout).getResourceId(0, 0);
    }

    /**
     * Root height minus the status bar (only when the frame top is not 0), minus the navigation
     * bar, minus the visible frame height; e.g. root 2000, status 60, nav 100, frame 60..1100
     * gives 2000-60-100-1040 = 800.
     */
    public int getKeyboardHeight() {
        View rootView = this.getRootView();
        this.getWindowVisibleDisplayFrame(this.visibleFrame);
        int height = rootView.getHeight();
        height -= (this.visibleFrame.top != 0) ? Clipboard.getStatusBarHeight(this.getContext()) : 0;
        height -= Clipboard.getNavigationBarHeight(rootView);
        height = height - (this.visibleFrame.bottom - this.visibleFrame.top);
        return height;
    }

    /**
     * Same computation as getVisibleHeight: bottom minus top of the visible frame.
     */
    public int getUsableHeight() {
        this.getWindowVisibleDisplayFrame(this.visibleFrame);
        return this.visibleFrame.bottom - this.visibleFrame.top;
    }

    public int getVisibleHeight() {
        this.getWindowVisibleDisplayFrame(this.visibleFrame);
        return this.visibleFrame.bottom - this.visibleFrame.top;
    }

    /**
     * Takes effect on the next measure pass; this setter does not request a layout itself.
     */
    public void setTransitionState(int state) {
        this.transitionState = state;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Subtracted from the incoming height; it stays 0 unless the adjust branch runs with
        // dismiss false.
        int heightOffset = 0;
        if (this.transitionState != STATE_NONE) {
            View rootLayout = this.getRootView();
            boolean dismiss = Clipboard.isKeyboardShown(
					this.getContext(), rootLayout);
            View content = this.findViewById(this.targetViewId);
            if (content != null) {
                if (this.transitionState == STATE_ADJUST_HEIGHT) {
                    if (!dismiss) {
                        // Only a positive explicit height is used; MATCH_PARENT and WRAP_CONTENT
                        // are negative and 0 is not positive, so those fall back to the display
                        // height.
                        if (content.getLayoutParams().height > 0) {
                            heightOffset = content.getLayoutParams().height;
                        } else {
                            heightOffset = AppPreferences.getDisplayHeight(this.getContext());
                        }
                    } else {
                        // When dismiss is true, the adjust state ends without any offset.
                        this.transitionState = STATE_NONE;
                    }
                } else if (this.transitionState == STATE_RESET_HEIGHT) {
                    if (!dismiss) {
                        ViewGroup.LayoutParams params = content.getLayoutParams();
                        // Writes back the target's own height when positive, else the display
                        // height, then clears the state; e.g. WRAP_CONTENT (-2) becomes the
                        // display height.
                        if (content.getLayoutParams().height > 0) {
                            params.height = content.getLayoutParams().height;
                        } else {
                            params.height = AppPreferences.getDisplayHeight(this.getContext());
                        }

                        content.setLayoutParams(params);
                        this.transitionState = STATE_NONE;
                    } else {
                        // Collapses the target to 0 and keeps the reset state, so the next measure
                        // pass checks dismiss again.
                        ViewGroup.LayoutParams params = content.getLayoutParams();
                        params.height = 0;
                        content.setLayoutParams(params);
                    }
                }
            }
        }
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a spec height of 1920 with an offset of 600 measures children against an exact
        // 1320; width keeps its size but is also forced to EXACTLY.
        int h = View.MeasureSpec.getSize(heightMeasureSpec) - heightOffset;

        super.onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public FixedHeightRelativeLayout(Context context) {
        super(context);
    }
}
