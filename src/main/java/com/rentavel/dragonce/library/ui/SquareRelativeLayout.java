/*
 * RelativeLayout whose onMeasure hands in the width spec as the height spec, so the layout and its
 * children are measured against a height equal to the width; e.g. an exact 300 px width gives 300
 * px height.
 */
package com.rentavel.dragonce.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
