/*
 * Horizontal progress bar with a fixed blue progress drawable that reports each setProgress call
 * to one optional listener.
 */
package com.rentavel.dragonce.ui.view.component;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.rentavel.dragonce.R;


/**
 * DragonceProgressBar 水平进度条子类, 使用自定义的监听接口监听进度变化
 */

public class DragonceProgressBar extends ProgressBar {
    public OnProgressChangedListener progressListener;

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public DragonceProgressBar(Context context) {
        this(context, null, android.R.style.Widget_ProgressBar_Horizontal);
    }

    public DragonceProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.style.Widget_ProgressBar_Horizontal);
    }

    //初始化各项设置
    public DragonceProgressBar(Context context, AttributeSet attrs, int horizontal) {
        // The third constructor argument is not used; the platform horizontal style is always
        // passed, and the progress drawable is then replaced from resources.
        super(context, attrs, android.R.style.Widget_ProgressBar_Horizontal);
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.other_progress_bar_linear_blue));
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return progressListener;
    }
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }
    /**
     * The listener runs after the superclass has stored the value, on the caller's thread, and
     * receives the argument as passed rather than the value the bar may have clamped it to.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (progressListener != null) {
            progressListener.onProgressChanged(progress);
        }
    }

}
