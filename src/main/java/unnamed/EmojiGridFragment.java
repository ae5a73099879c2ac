/*
 * Shows a grid of emoji from the shared EmojiStore and records each picked emoji as a recent.
 * newInstance stores the system-defaults flag in the arguments, and onCreate reads it back.
 * onViewCreated then builds the adapter with that flag and sends the grid's item clicks to this
 * fragment. deliver adds the emoji to the store's recents and redraws the grid when a view exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

public class EmojiGridFragment extends EmojiPanelHost implements TextValueCallback {

	private static final String ARG_USE_SYSTEM_DEFAULT = "useSystemDefaults";
	
	public EmojiconAdapter adapter;
	public boolean useSystemDefaults = false;

	public static EmojiGridFragment newInstance(boolean useSystemDefaults) {
		EmojiGridFragment fragment = new EmojiGridFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_USE_SYSTEM_DEFAULT, useSystemDefaults);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			useSystemDefaults = getArguments().getBoolean(ARG_USE_SYSTEM_DEFAULT);
		}
		else {
			useSystemDefaults = false;
		}
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Dropping the adapter here means a deliver call after the view is gone still saves the
	    // recent but skips the redraw.
	    adapter = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final EmojiStore emojiStore = EmojiStore.getInstance(view.getContext());
		adapter = new EmojiconAdapter(view.getContext(), emojiStore, useSystemDefaults);
		GridView gridView = (GridView) view.findViewById(ViewIds2.Emoji_GridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void deliver(Context context, TextValue emoji) {
		EmojiStore.getInstance(context).addRecent(emoji);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
