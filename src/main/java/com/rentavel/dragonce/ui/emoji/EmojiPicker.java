/*
 * Places an inflated emoji-picker layout, which contains a tab strip and a pager, inside this
 * FrameLayout.
 */
package com.rentavel.dragonce.ui.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.R;
import com.google.android.material.tabs.TabLayout;

public class EmojiPicker extends FrameLayout {

    public FrameLayout contentView;

    public EmojiPicker(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent drops the layout root's layout_* attributes, so addView
        // gives it default FrameLayout parameters.
        contentView = (FrameLayout) inflater.inflate(R.layout.comp_layout_emoji_picker, null);
        addView(contentView);

        TabLayout tabs = contentView.findViewById(R.id.sliding_tabs);
        ViewPager viewPager = contentView.findViewById(R.id.view_pager);
    }
}
