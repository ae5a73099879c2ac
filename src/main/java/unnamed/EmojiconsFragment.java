package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.emoji.EmojiPicker;

/**
 * The emoji panel of the message boxes: an EmojiPicker whose tabs hold the recent emoji and the two emoji
 * sets, with a backspace button. Its host (parent fragment or activity) receives the taps through
 * OnEmojiconClickListener and EmojiconsListener.OnEmojiconsActionListener.
 */
public class EmojiconsFragment extends Fragment implements View.OnClickListener {

    public interface OnEmojiconClickListener {
        void onEmojiInput(TextValue emoji);
    }

    public boolean useSystemDefaults = false;

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EmojiPanelHost.ARG_USE_SYSTEM_DEFAULT, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    public static void input(EditText editText, TextValue emoji) {
        if (editText == null || emoji == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getValue());
    }

    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            useSystemDefaults = getArguments().getBoolean(EmojiPanelHost.ARG_USE_SYSTEM_DEFAULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmojiPicker picker = new EmojiPicker(inflater.getContext());
        final String[] titles = {getString(R.string.chat_recent_emoji), getString(R.string.chat_nature_emoji),
                getString(R.string.chat_symbol_emoji)};
        ViewPager pager = picker.findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return EmojiGridFragment.newInstance(useSystemDefaults);
                    case 1: return EmojiPanelHost.newInstance(EmojiCodes.EMOJIS, useSystemDefaults);
                    default: return EmojiPanelHost.newInstance(EmojiTable.emojis, useSystemDefaults);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabs = picker.findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(pager);
        picker.findViewById(R.id.emojis_backspace).setOnClickListener(this);
        return picker;
    }

    @Override
    public void onClick(View view) {
        if (getParentFragment() instanceof EmojiconsListener.OnEmojiconsActionListener) {
            ((EmojiconsListener.OnEmojiconsActionListener) getParentFragment()).onEmojiBackspace(view);
        } else if (getActivity() instanceof EmojiconsListener.OnEmojiconsActionListener) {
            ((EmojiconsListener.OnEmojiconsActionListener) getActivity()).onEmojiBackspace(view);
        }
    }
}
