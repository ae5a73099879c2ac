package com.rentavel.dragonce.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.EmojiCodes;
import unnamed.EmojiStore;
import unnamed.EmojiconsFragment;
import unnamed.EmojiconsListener;
import unnamed.TextValue;

/**
 * Job 44, the emoji picker of the message boxes: its host here stands for MessageBoxFragment (which
 * implements the same two listeners and hands the emoji to the same EmojiconsFragment.input/backspace),
 * because the conversation screen waits for App's closure to compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiPickerTest {

    public static class BoxHost extends AppCompatActivity
            implements EmojiconsFragment.OnEmojiconClickListener, EmojiconsListener.OnEmojiconsActionListener {
        EditText box;

        @Override
        protected void onCreate(Bundle state) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(state);
            FrameLayout root = new FrameLayout(this);
            box = new EditText(this);
            root.addView(box);
            FrameLayout panel = new FrameLayout(this);
            panel.setId(R.id.emoji_fragment_placeholder);
            root.addView(panel);
            setContentView(root);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.emoji_fragment_placeholder, EmojiconsFragment.newInstance(false)).commitNow();
        }

        @Override
        public void onEmojiInput(TextValue emoji) {
            EmojiconsFragment.input(box, emoji);
        }

        @Override
        public void onEmojiBackspace(View view) {
            EmojiconsFragment.backspace(box);
        }
    }

    @Test
    public void aTappedEmojiIsTypedKeptAsRecentAndErased() {
        BoxHost host = Robolectric.buildActivity(BoxHost.class).setup().get();
        ((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        GridView nature = grid(host.findViewById(R.id.emoji_fragment_placeholder), EmojiCodes.EMOJIS.length);
        nature.performItemClick(nature.getAdapter().getView(0, null, nature), 0, 0);

        String dog = EmojiCodes.EMOJIS[0].getValue();
        assertEquals(dog, host.box.getText().toString());
        assertEquals(dog, EmojiStore.getInstance(host).get(0).getValue());

        host.findViewById(R.id.emojis_backspace).performClick();
        assertEquals("", host.box.getText().toString());
    }

    private static GridView grid(View view, int count) {
        if (view instanceof GridView && ((GridView) view).getAdapter().getCount() == count) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) view).getChildAt(i), count);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
