package unnamed;

import android.view.View;

/**
 * Listeners of the emoji panel (EmojiconsFragment) that its host implements.
 */
public interface EmojiconsListener {

    interface OnEmojiconsActionListener {
        void onEmojiBackspace(View view);
    }
}
