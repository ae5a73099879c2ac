/*
 * Confirms a removal. When the dialog's button is pressed, it deletes the long-pressed item
 * through the fragment and item held by the wrapped BookmarkOptionsListener.
 */
package unnamed;

import android.content.DialogInterface;

public class RemoveConfirmListener implements DialogInterface.OnClickListener {

	public final BookmarkOptionsListener mListener;

	public RemoveConfirmListener(BookmarkOptionsListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BookmarkOptionsListener listener = mListener;
		listener.fragment.deleteItem(listener.clickedItem);
	}

}
