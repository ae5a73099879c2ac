/*
 * Horizontal seek bar holding a progress fraction from 0 to 1 and drawing a thumb along a thin
 * track. By touch the thumb moves only by dragging it: a press must land on or near the thumb,
 * moves update progress live, and only lifting the finger reports the final value to the listener.
 * setProgress sets the position from code.
 */
package com.rentavel.dragonce.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentavel.dragonce.R;

import unnamed.Clipboard;

/**
 * VideoSeekBar 是自定义视频进度条
 */
public class VideoSeekBar extends View {
    /**
     * Static, so the drawable, track paint and thumb size are loaded by the first instance and
     * shared by all later ones.
     */
    public static Drawable thumbDrawable;
    public static Paint trackPaint = new Paint();
    public static int thumbWidth, thumbHeight;

    public int dragOffset = 0;
    public float progress = 0.0f;
    public boolean dragging = false;
    public OnSeekBarDragListener dragListener;

    public interface OnSeekBarDragListener {
        void onSeekFinished(float progress);
    }

    public VideoSeekBar(Context context) {
        super(context);
        loadResources(context);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadResources(context);
    }

    public final void loadResources(Context context) {
        if (thumbDrawable == null) {
            thumbDrawable = context.getResources().getDrawable(R.drawable.selector_rectangle_rounded_bluegrey);
            trackPaint.setColor(0x99999999);
            thumbWidth = thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setOnSeekBarDragListener(OnSeekBarDragListener listener) {
        dragListener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int thumbTop = (getMeasuredHeight() - thumbHeight) / 2;
        // The thumb's left edge slides over width minus thumbWidth; with width 500 and thumbWidth
        // 40, progress 0.5 puts it at 230.
        int thumbLeft = (int) ((getMeasuredWidth() - thumbWidth) * progress);   //其实就是根据progress

        // Draw the track as a gray line in the center
        canvas.drawRect(thumbWidth / 2, getMeasuredHeight() / 2 - Clipboard.dpToPx(1.0F),
                getMeasuredWidth() - thumbWidth / 2, getMeasuredHeight() / 2 + Clipboard.dpToPx(1.0F),
                trackPaint);

        // Draw thumb
        thumbDrawable.setBounds(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop + thumbHeight);
        thumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;

        float x = event.getX();
        float y = event.getY();
        float thumbLeft = (int) ((getMeasuredWidth() - thumbWidth) * progress);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is widened by (height - thumbWidth) / 2 on each side; with height 60
            // and thumbWidth 40, a press up to 10 px beside the thumb still starts a drag.
            if (thumbLeft - (getMeasuredHeight() - thumbWidth) / 2 <= x && x <= thumbLeft + thumbWidth + (getMeasuredHeight() - thumbWidth) / 2
                    && y >= 0 && y <= getMeasuredHeight()) {
                dragging = true;
                // Remembers where on the thumb the finger landed so the thumb does not jump under
                // the finger on the first move.
                dragOffset = (int) (x - thumbLeft);
                // Stops the parent from taking over the gesture while dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                if (event.getAction() == MotionEvent.ACTION_UP && dragListener != null) {
                    // thumbLeft was truncated to whole pixels, so the reported value is progress
                    // rounded down to a pixel step; a cancel ends the drag without calling the
                    // listener.
                    dragListener.onSeekFinished(thumbLeft / (getMeasuredWidth() - thumbWidth));
                }
                dragging = false;
                invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // Turns the finger position into a fraction: with width 500, thumbWidth 40, x 300
                // and dragOffset 20, the clamped left edge is 280 and progress becomes 280 / 460,
                // about 0.61.
                progress = (int) (x - dragOffset);
                progress = (progress < 0) ? 0 : ((progress > getMeasuredWidth() - thumbWidth) ? getMeasuredWidth() - thumbWidth : progress);    //移动位置计算
                progress /= (getMeasuredWidth() - thumbWidth);  //相对比例
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void setProgress(float progress) {
        if (progress < 0) progress = 0;
        else if (progress > 1) progress = 1;
        this.progress = progress;
        invalidate();
    }
}
