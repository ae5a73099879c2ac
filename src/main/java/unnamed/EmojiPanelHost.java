package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;

/**
 * One page of the emoji panel: a grid of emoji. A tap types the emoji through the panel's host and adds it
 * to the recent ones.
 */
public class EmojiPanelHost extends Fragment implements AdapterView.OnItemClickListener {

    public static final String ARG_EMOJIS = "emojis";
    public static final String ARG_USE_SYSTEM_DEFAULT = "useSystemDefaults";

    public static EmojiPanelHost newInstance(TextValue[] emojis, boolean useSystemDefault) {
        EmojiPanelHost fragment = new EmojiPanelHost();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EMOJIS, emojis);
        args.putBoolean(ARG_USE_SYSTEM_DEFAULT, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(new EmojiconAdapter(view.getContext(), (TextValue[]) args.getSerializable(ARG_EMOJIS),
                args.getBoolean(ARG_USE_SYSTEM_DEFAULT)));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextValue emoji = (TextValue) parent.getItemAtPosition(position);
        Fragment host = getParentFragment();
        TextValueCallback recents = null;
        if (host != null) {
            for (Fragment page : host.getChildFragmentManager().getFragments()) {
                if (page instanceof TextValueCallback) {
                    recents = (TextValueCallback) page;
                }
            }
        }
        if (recents != null) {
            recents.deliver(getContext(), emoji);
        } else {
            EmojiStore.getInstance(getContext()).addRecent(emoji);
        }
        while (host != null && !(host instanceof EmojiconsFragment.OnEmojiconClickListener)) {
            host = host.getParentFragment();
        }
        if (host != null) {
            ((EmojiconsFragment.OnEmojiconClickListener) host).onEmojiInput(emoji);
        } else if (getActivity() instanceof EmojiconsFragment.OnEmojiconClickListener) {
            ((EmojiconsFragment.OnEmojiconClickListener) getActivity()).onEmojiInput(emoji);
        }
    }
}
