/*
 * RelativeLayout holding one centred circle child and two animator sets that grow and shrink it.
 * init builds the paint, the circle and both sets. startExpandAnimation and startShrinkAnimation
 * show the circle, end the opposite set and install the caller's listener; the shrink set also
 * hides the circle when it ends. stopAnimation hides the circle and ends both sets. The
 * one-argument constructor and edit mode skip init, leaving paint and both sets null.
 */
package com.rentavel.dragonce.library.ui;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.rentavel.dragonce.R;

import java.util.ArrayList;

import unnamed.StringDecoder;

public class RippleBackground extends RelativeLayout {

    public Paint paint;
    public float rippleSize;
    public int rippleColor;
    public int rippleDuration;
    public AnimatorSet expandSet;
    public AnimatorSet shrinkSet;
    /**
     * Filled only by init, which adds a single circle.
     */
    public ArrayList<RippleCircle> circles = new ArrayList<>();

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleBackground(Context context) {
        super(context);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        // Color, size and the 320 ms duration are fixed here and not read from attrs.
        rippleColor = ContextCompat.getColor(context, R.color.voice_color_orange);
        rippleSize = getResources().getDimension(R.dimen.voice_button_ripple_size);
        rippleDuration = 320;

        expandSet = new AnimatorSet();
        shrinkSet = new AnimatorSet();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(rippleColor);

        // The circle view is twice rippleSize on each side, so rippleSize is its radius at full
        // view size.
        LayoutParams rippleParams = new LayoutParams((int) (2 * rippleSize), (int) (2 * rippleSize));
        rippleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        RippleCircle circle = new RippleCircle(getContext());
        addView(circle, rippleParams);
        circles.add(circle);

        {
            ArrayList<Animator> list = new ArrayList<>();

            // Animates a float property of the circle, named by a decoded string, from 0.29 to
            // 0.83 over rippleDuration; the shrink set runs the same range in reverse.
            ObjectAnimator firstExpandAnimator = ObjectAnimator.ofFloat(circle, StringDecoder.decode(new byte[]{}), 0.29f, 0.83f);
            firstExpandAnimator.setDuration(rippleDuration);
            list.add(firstExpandAnimator);
            ObjectAnimator secondExpandAnimator = ObjectAnimator.ofFloat(circle, StringDecoder.decode(new byte[]{}), 0.29f, 0.83f);
            secondExpandAnimator.setDuration(rippleDuration);
            list.add(secondExpandAnimator);

            // playTogether starts both animators at once, so the whole set lasts one
            // rippleDuration.
            expandSet.playTogether(list);
        }

        {
            ArrayList<Animator> list = new ArrayList<>();

            ObjectAnimator firstShrinkAnimator = ObjectAnimator.ofFloat(circle, StringDecoder.decode(new byte[]{}), 0.83f, 0.29f);
            firstShrinkAnimator.setDuration(rippleDuration);
            list.add(firstShrinkAnimator);
            ObjectAnimator secondShrinkAnimator = ObjectAnimator.ofFloat(circle, StringDecoder.decode(new byte[]{}), 0.83f, 0.29f);
            secondShrinkAnimator.setDuration(rippleDuration);
            list.add(secondShrinkAnimator);

            shrinkSet.playTogether(list);
        }
    }

    public class RippleCircle extends View {

        public RippleCircle(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The int division happens before widening to float, so a 101 px wide view gets radius
            // 50; the circle is inscribed in the smaller side.
            float radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }

    public void stopAnimation() {
        // GONE instead of the initial INVISIBLE, so the circle also gives up its layout space.
        for (RippleCircle button : circles) {
            button.setVisibility(View.GONE);
        }
        expandSet.end();
        shrinkSet.end();
    }

    public void startExpandAnimation(RippleAnimatorListener listener) {
        for (RippleCircle button : circles) {
            button.setVisibility(View.VISIBLE);
        }
        shrinkSet.end();
        // Clearing listeners first leaves only the caller's listener on the set.
        expandSet.removeAllListeners();
        expandSet.addListener(listener);
        expandSet.start();
    }

    public void startShrinkAnimation(RippleAnimatorListener listener) {
        for (RippleCircle button : circles) {
            button.setVisibility(View.VISIBLE);
        }
        expandSet.end();
        shrinkSet.removeAllListeners();
        // Added before the caller's listener, so the circle is already hidden when the caller's
        // onAnimationEnd runs.
        shrinkSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (RippleCircle button : circles) {
                    button.setVisibility(View.GONE);
                }
            }
        });
        shrinkSet.addListener(listener);
        shrinkSet.start();
    }

    /**
     * Ripple-specific listener type for the start methods; it adds no methods to
     * Animator.AnimatorListener.
     */
    public interface RippleAnimatorListener extends Animator.AnimatorListener {

    }
}
