/*
 * ImageView whose onMeasure passes the width spec as the height spec too, so its height is
 * measured under the same constraint; an exact width gives a square.
 */
package com.rentavel.dragonce.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqaureImageView extends ImageView {

	public SqaureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SqaureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SqaureImageView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
