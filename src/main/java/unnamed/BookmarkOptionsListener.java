/*
 * Handles the choice made in the long-press options dialog for one bookmark or to-do row. Choice 0
 * opens a confirmation dialog. That dialog's positive button hands this listener to
 * RemoveConfirmListener, which calls the fragment's deleteItem with the stored item. Choice 1
 * opens ChatroomInnerActivity for the chatroom that the item's message belongs to, looked up in
 * the fragment's chatrooms map.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.BookmarkOrToDoItem;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

public class BookmarkOptionsListener implements DialogInterface.OnClickListener {
	public final BookmarkTodoFragment fragment;
	public final BookmarkOrToDoItem clickedItem;
	public final int position;

	public BookmarkOptionsListener(BookmarkTodoFragment fragment, BookmarkOrToDoItem clickedItem, int position) {
		this.fragment = fragment;
		this.clickedItem = clickedItem;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index is a position in the options list built in onItemLongClick. When the chatroom
		// was quit or deleted, entry 1 is dropped there, so for such an item index 1 is whatever
		// option followed it.
		switch (which) {
			case 0:
				// remove/delete
				AppDialog.Builder builder = new AppDialog.Builder(fragment.getActivity());
				// Priority 1 marks bookmarks and 2 marks to-dos, as set in loadPage. Any other
				// value leaves the dialog without a title or message.
				if (clickedItem.priority == 2) {
					builder.setTitle(App.getInstance().getResourceString(R.string.remove) + StringDecoder.decode(new byte[]{}) + App.getInstance().getResourceString(R.string.todo));
					builder.setMessage(App.getInstance().getFormattedString(R.string.are_you_sure_to_remove_this, App.getInstance().getResourceString(R.string.todo)));
				} else if (clickedItem.priority == 1) {
					builder.setTitle(App.getInstance().getResourceString(R.string.remove) + StringDecoder.decode(new byte[]{}) + App.getInstance().getResourceString(R.string.bookmark));
					builder.setMessage(App.getInstance().getFormattedString(R.string.are_you_sure_to_remove_this, App.getInstance().getResourceString(R.string.bookmark)));
				}
				builder.setPositiveButton(App.getInstance().getResourceString(R.string.remove).toUpperCase(), new RemoveConfirmListener(this));
				builder.setNegativeButton(App.getInstance().getResourceString(R.string.cancel), null);
				builder.show();
				break;
			case 1:
				// go to chatroom
				BookmarkOrToDoItem item = clickedItem;
				// extraC holds the chatroom id of the message, which is the key loadPage uses to
				// fill the chatrooms map.
				Chatroom cr = fragment.chatrooms.get(item.message.extraC);
				Intent intent = new Intent(fragment.hostActivity, ChatroomInnerActivity.class);
				intent.putExtra(StringDecoder.decode(new byte[]{}), cr);
				// Casts the host to MainActivity to read its credential, so hosting this fragment
				// in any other activity throws ClassCastException here.
				intent.putExtra(StringDecoder.decode(new byte[]{}), ((MainActivity) fragment.getActivity()).credential);
				fragment.startActivity(intent);
				break;
		}

	}

}
