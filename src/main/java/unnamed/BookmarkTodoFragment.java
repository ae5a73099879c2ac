/*
 * Shows a paged list of bookmarked or to-do chat messages, chosen by the type argument, and splits
 * to-dos into all, done and undone tabs. loadPage fetches a page and merges the returned staff and
 * chatroom records into the staffs and chatrooms maps. It stores each entry in items under its key
 * and appends that key to the id lists, then notifies the adapter, which reads the list for the
 * current tabIndex. Each tab keeps its own timestamp/offset cursor and hasMore flag. onViewCreated
 * resets these and loads a first page; scrolling to the bottom, picking a tab and pull-to-refresh
 * load further or fresh pages, and deleteItem removes an entry on the server and then locally.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.BookmarkOrToDoItem;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Staff;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomMessageDetailActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkTodoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	public static final String TYPE_BOOKMARK = StringDecoder.decode(new byte[]{});
	public static final String TYPE_TODO = StringDecoder.decode(new byte[]{});
	/**
	 * Compared with TYPE_BOOKMARK and TYPE_TODO throughout. In most branches (row layout, request
	 * uri, item priority) any value other than TYPE_BOOKMARK is handled as a to-do list.
	 */
	public String listType;
	public String myUid;
	public String parentId;
	public String extraId;
	public String extraName;
	public FragmentActivity hostActivity;
	public Credential credential;
	/**
	 * Passed to startActivityForResult in onItemClick and matched again in onActivityResult before
	 * a returned item is deleted.
	 */
	public int requestCode = 100;
	/**
	 * 0 selects the all cursor, 1 the done cursor and 2 the undone cursor. The loadMore methods
	 * and onRefresh set it, and onViewCreated uses it to decide which cursor to send for the first
	 * load.
	 */
	public int loadMode = 2;
	public SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set by loadPage when a request starts and cleared by clearRefreshFlag on failure or after a
	 * page has been merged.
	 */
	public AtomicBoolean isLoading = new AtomicBoolean(true);
	/**
	 * 0 means all, 1 means done and 2 means undone. It picks the id list used by the adapter,
	 * clicks, deletion and loadPage's clearing. Only selectTab changes it, and selectTab is
	 * reached from the options menu that onCreate enables for to-do lists.
	 */
	public int tabIndex = 0;

	/**
	 * Per-tab paging state: the timestamp and offset of the last entry loaded are sent as the
	 * start of the next page. A timestamp and offset of zero request a first page, which makes
	 * loadPage clear items and the current tab's list. Paging stops once the hasMore flag goes
	 * false.
	 */
	public AtomicBoolean hasMoreAll = new AtomicBoolean(true);
	public AtomicLong allTimestamp = new AtomicLong(0);
	public AtomicInteger allOffset = new AtomicInteger(0);
	public AtomicBoolean hasMoreDone = new AtomicBoolean(true); //hasMore done tasks
	public AtomicLong doneTimestamp = new AtomicLong(0);
	public AtomicInteger doneOffset = new AtomicInteger(0);
	public AtomicBoolean hasMoreUndone = new AtomicBoolean(true); //hasMore undone tasks
	public AtomicLong undoneTimestamp = new AtomicLong(0);
	public AtomicInteger undoneOffset = new AtomicInteger(0);

	/**
	 * All entries from every tab, keyed by the entry key read in loadPage. The three id lists hold
	 * keys into this map, so a key in a list with no entry here has no item to show.
	 */
	public HashMap<String, BookmarkOrToDoItem> items = new HashMap<>();

	/**
	 * Ordered keys per tab. Adapter positions index straight into the list for the current
	 * tabIndex, and loadPage appends keys in server order.
	 */
	public ArrayList<String> allIds = new ArrayList<>();
	public ArrayList<String> doneIds = new ArrayList<>();
	public ArrayList<String> undoneIds = new ArrayList<>();

	/**
	 * Filled by loadPage from each response and keyed by uid and chatroom id. Nothing in this
	 * class clears them, so records accumulate across pages and a later record for the same key
	 * replaces an earlier one.
	 */
	public HashMap<String, ChatroomStaff> staffs = new HashMap<>();
	public HashMap<String, Chatroom> chatrooms = new HashMap<>();

	/**
	 * Packs the five values into the fragment arguments. onCreate reads them back in the same
	 * order when there is no saved state.
	 */
	public static BookmarkTodoFragment newInstance(String parentId, String extraName, String extraId, String type, String myUid) {
		BookmarkTodoFragment f = new BookmarkTodoFragment();
		Bundle args = new Bundle();
		args.putString(StringDecoder.decode(new byte[]{}), parentId);
		args.putString(StringDecoder.decode(new byte[]{}), extraId);
		args.putString(StringDecoder.decode(new byte[]{}), extraName);
		args.putString(StringDecoder.decode(new byte[]{}), myUid);
		args.putString(StringDecoder.decode(new byte[]{}), type);
		f.setArguments(args);
		return f;
	}

	/**
	 * Maps a row position to a key in the current tab's id list and then to the item in items.
	 * Count and lookup both switch on tabIndex, so changing tabs needs a notifyDataSetChanged to
	 * redraw.
	 */
	public BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			if (tabIndex == 0) {
				return allIds.size();
			} else if (tabIndex == 1) {
				return doneIds.size();
			} else {
				return undoneIds.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (tabIndex == 0) {
				String key = allIds.get(position);
				if (position >= allIds.size()) {
					return null;
				}
				return items.get(key);
			} else if (tabIndex == 1) {
				String key = doneIds.get(position);
				if (position >= doneIds.size()) {
					return null;
				}
				return items.get(key);
			} else {
				String key = undoneIds.get(position);
				if (position >= undoneIds.size()) {
					return null;
				}
				return items.get(key);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BookmarkOrToDoItem item = (BookmarkOrToDoItem) getItem(position);
			/*
			priority:
				1: bookmark
				2: todo
			position:
				12: message view
			* */
			View view = convertView;
			// Rows are recycled through convertView and keep the visibility and text of the row
			// they showed before. For that reason the code below sets each view it relies on again
			// for every bind.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.fragment_bookmark_todo_row, null);
			}
			if (listType.equals(TYPE_BOOKMARK)) {
				view.findViewById(R.id.checkBox).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
				((CheckBox) view.findViewById(R.id.checkBox)).setChecked(item.checked);
				((CheckBox) view.findViewById(R.id.checkBox)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringDecoder.decode(new byte[]{});
						StringDecoder.decode(new byte[]{});
						BookmarkOrToDoItem item;
						if (tabIndex == 0) {
							item = items.get(allIds.get(position));
						} else if (tabIndex == 1) {
							item = items.get(doneIds.get(position));
						} else {
							item = items.get(undoneIds.get(position));
						}
						String key = item.title;
						// Builds a to-do action for the message's chatroom id and message id. The
						// checked or unchecked action is chosen from the box's new state.
						HashMap<String, Object> params = RequestParams.fourStringParams(hostActivity, ApiUrls.todoAction, item.message.extraC, item.message.mid, ((CheckBox) v).isChecked() ? ApiUrls.checkedAction : ApiUrls.uncheckedAction);
						// update server at background
						HttpRequests.getAsyncOnCurrentLooper(hostActivity, ApiUrls.endpoint, params, new ApiCallbacks.ResultCallback2() {
							@Override
							public void onFailure(Exception e) {

							}

							@Override
							public void onSuccess(Object response) {
							}
						});

						// Copies the new state into the item and, if the key is absent, puts it at
						// the front of doneIds or undoneIds. That tab then lists it first when it
						// is shown next.
						item.checked = ((CheckBox) v).isChecked();
						if (item.checked) {
							if (!doneIds.contains(item.title)) {
								doneIds.add(0, item.title);
							}
						} else {
							if (!undoneIds.contains(item.title)) {
								undoneIds.add(0, item.title);
							}
						}
					}
				});
			}
			((TextView) view.findViewById(R.id.textView3)).setText(DateFormatter.formatTime(hostActivity, (int) item.timestamp));

			// Hides the image, text and other-types areas first, because a recycled row may still
			// show them. The message-type branches below show again only what each type needs.
			view.findViewById(R.id.imageView).setVisibility(View.GONE);
			view.findViewById(R.id.textView2).setVisibility(View.GONE);
			view.findViewById(R.id.other_types).setVisibility(View.GONE);

			// Position 12 is set by loadPage only for entries carrying a msg object. Other entries
			// show just the time and whatever the recycled row held.
			if (item.position == 12) {
				//profile pic
				RoundedImageView image = (RoundedImageView) view.findViewById(R.id.view);
				// Avatar choice: an announcement gets a fixed icon. A one-to-one room loads the
				// photo of the staff member whose uid is in item.note. Any other room loads its
				// group photo id gpFID, and a placeholder is used when the id is missing.
				if (chatrooms.get(item.message.extraC).isAnnouncement()) {
					image.setImageResource(R.drawable.ic_list_announce);
				} else if (chatrooms.get(item.message.extraC).isOneToOne()) {
					// item.note is read from the message in loadPage and used as the key into the
					// staffs map filled from the same response.
					if (item.note != null && !item.note.isEmpty()) {
						ImageLoader.getInstance(hostActivity)
								.displayResource(new ProfileImageRequest(credential, item.note, staffs.get(item.note).photo), image, R.drawable.ic_profile_prlacehoder1_png, null, false);
					} else {
						image.setImageResource(R.drawable.ic_profile_prlacehoder1_png);
					}
				} else {
					Chatroom c = chatrooms.get(item.message.extraC);
					if (c.gpFID != null && !c.gpFID.isEmpty()) {
						ImageLoader.getInstance(hostActivity)
								.displayResource(new CacheRequest(credential, c.cid, c.gpFID), image, R.drawable.ic_profile_prlacehoder2_png, null, false);
					} else {
						image.setImageResource(R.drawable.ic_profile_prlacehoder2_png);
					}
				}

				// Message type codes per the inline notes: "0" shows the text, with the
				// own-message label in front of the user's own messages, and "2" shows a preview
				// image. All other codes use the other-types row.
				if (item.message.type.equals("0")) { //text
					view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
					if (item.message.isSentBy(credential.uid)) {
						((TextView) view.findViewById(R.id.textView2))
								.setText(App.getInstance().getResourceString(R.string.crlist_me_send) + item.message.text);
					} else {
						((TextView) view.findViewById(R.id.textView2)).setText(item.message.text);
					}
				} else if (item.message.type.equals("2")) { //image
					view.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
					ImageLoader.getInstance(hostActivity)
							.displayResource(
									new CachedRequest(credential, item.message.extraC, item.message.getPreviewPicKey()),
									(ImageView) view.findViewById(R.id.imageView),
									R.drawable.other_placeholder_image, null, false);
				} else { // other types
					view.findViewById(R.id.other_types).setVisibility(View.VISIBLE);
					view.findViewById(R.id.imageView2).setVisibility(View.GONE);
					view.findViewById(R.id.imageView3).setVisibility(View.GONE);
					view.findViewById(R.id.imageView4).setVisibility(View.GONE);
					view.findViewById(R.id.imageView5).setVisibility(View.GONE);
					// The four type icons and the status icon are all hidden first, and each case
					// below shows only its own icon. An unmatched type code leaves every icon
					// hidden.
					view.findViewById(R.id.status_icon).setVisibility(View.GONE);

					// Codes 3 and 8 share the imageView3 icon with the attachment name. Codes 10
					// to 13 use the poll icon with a poll label and name, and codes 14 to 18 use
					// the discussion icon.
					switch (item.message.type) {
						case "1":
							view.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7)).setText(DateFormatter.formatVoice(item.message.voiceLength));
							break;
						case "4":
							view.findViewById(R.id.imageView5).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7)).setText(item.message.attachmentName);
							break;
						case "3":
							view.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7)).setText(item.message.attachmentName);
							break;
						case "8":
							view.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7)).setText(item.message.attachmentName);
							break;
						case "7":
							view.findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.textView7))
									.setText(StringDecoder.decode(new byte[]{}));
							break;
						case "10":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_polls);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crinner_poll_create)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.pollName);
							break;
						case "11":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_polls);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crinner_poll_remind)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.pollName);
							break;
						case "12":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_polls);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crlist_poll_close)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.pollName);
							break;
						case "13":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_polls);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crlist_poll_release)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.pollName);
							break;
						case "14":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_discuss);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crinner_dt_create)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.dtText);
							break;
						case "15":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_discuss);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crlist_dt_close)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.dtText);
							break;
						case "16":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_discuss);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crlist_dt_reopen)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.dtText);
							break;
						case "17":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_discuss);
							// Unlike the other discussion cases, this one formats the target
							// chatroom name into a resource string instead of appending text.
							String cname = item.message.dtTargetCName;
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getFormattedString(R.string.crlist_dt_share, cname));
							break;
						case "18":
							view.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.status_icon)).setImageResource(R.drawable.ic_crlist_discuss);
							((TextView) view.findViewById(R.id.textView7))
									.setText(App.getInstance().getResourceString(R.string.crlist_dt_share_to_you)
											+ StringDecoder.decode(new byte[]{})
											+ item.message.dtText);
							break;
					}
				}

				// One-to-one rooms are titled by the room title, and the sender's uname is used
				// when the title is null. That fallback is written back into the chatroom so later
				// rows of the same room reuse it.
				if (chatrooms.get(item.message.extraC) != null && chatrooms.get(item.message.extraC).is1to1) { // 1to1
					String name = chatrooms.get(item.message.extraC).title;
					if (name == null) {
						name = item.message.uname;
						chatrooms.get(item.message.extraC).title = name;
					}
					((TextView) view.findViewById(R.id.textView)).setText(name);
					// In one-to-one rows the own-message label appears only for messages sent by
					// myUid, and it is hidden otherwise.
					if (item.message.senderUid.equals(myUid)) {
						((TextView) view.findViewById(R.id.textView6)).setText(R.string.crlist_me_send);
						view.findViewById(R.id.textView6).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.textView6).setVisibility(View.GONE);
					}
				} else { // group chat
					// Group rooms take their name from the room title, then from the staff names
					// joined with a separator, then from the sender's uname. When no chatroom
					// records are loaded yet, the sender's uname or a fixed string is used.
					view.findViewById(R.id.textView6).setVisibility(View.VISIBLE);
					if (chatrooms.size() > 0) {
						if (chatrooms.get(item.message.extraC).title != null && !chatrooms.get(item.message.extraC).title.isEmpty()) {
							((TextView) view.findViewById(R.id.textView)).setText(chatrooms.get(item.message.extraC).title);
						} else if (chatrooms.get(item.message.extraC).staffNames.size() > 0) {
							((TextView) view.findViewById(R.id.textView)).setText(TextUtils.join(
									StringDecoder.decode(new byte[]{})
									, chatrooms.get(item.message.extraC).staffNames));
						} else {
							((TextView) view.findViewById(R.id.textView)).setText(item.message.uname);
						}
					} else {
						if (item.message.uname != null) {
							((TextView) view.findViewById(R.id.textView)).setText(item.message.uname);
						} else {
							((TextView) view.findViewById(R.id.textView))
									.setText(StringDecoder.decode(new byte[]{}));
						}
					}

					// Group rows prefix the message text with the sender. Own messages get the
					// own-message label, and others get the sender's uname followed by a
					// separator.
					if (item.message.senderUid.equals(myUid)) {
						((TextView) view.findViewById(R.id.textView2))
								.setText(App.getInstance().getResourceString(R.string.crlist_me_send) + item.message.text);
						((TextView) view.findViewById(R.id.textView6)).setText(App.getInstance().getResourceString(R.string.crlist_me_send));
					} else {
						((TextView) view.findViewById(R.id.textView2)).setText(item.message.uname + StringDecoder.decode(new byte[]{}) + item.message.text);
						((TextView) view.findViewById(R.id.textView6)).setText(item.message.uname + StringDecoder.decode(new byte[]{}));
					}
				}
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (this.getCount() == 0 && isAdded() && !isRemoving() && !isDetached()) {
				if (listType.equals(TYPE_TODO)) {
					BookmarkTodoFragment.this.getView().findViewById(R.id.no_todo).setVisibility(View.VISIBLE);
				} else if (listType.equals(TYPE_BOOKMARK)) {
					BookmarkTodoFragment.this.getView().findViewById(R.id.no_bookmark).setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();

		credential = App.getInstance().loadCredential();

		if (savedInstanceState != null) {
			parentId = savedInstanceState.getString(StringDecoder.decode(new byte[]{}));
			extraId = savedInstanceState.getString(StringDecoder.decode(new byte[]{}));
			extraName = savedInstanceState.getString(StringDecoder.decode(new byte[]{}));
			myUid = savedInstanceState.getString(StringDecoder.decode(new byte[]{}));
			listType = savedInstanceState.getString(StringDecoder.decode(new byte[]{}));
			hasMoreAll.set(savedInstanceState.getBoolean(StringDecoder.decode(new byte[]{}), true));
			hasMoreDone.set(savedInstanceState.getBoolean(StringDecoder.decode(new byte[]{}), true));
			hasMoreUndone.set(savedInstanceState.getBoolean(StringDecoder.decode(new byte[]{}), true));
			// The saved state holds the ArrayLists written by onSaveInstanceState. Their items are
			// not saved, and loadPage refills the map after onViewCreated.
			allIds = (ArrayList<String>) savedInstanceState.getSerializable(StringDecoder.decode(new byte[]{}));
			doneIds = (ArrayList<String>) savedInstanceState.getSerializable(StringDecoder.decode(new byte[]{}));
			undoneIds = (ArrayList<String>) savedInstanceState.getSerializable(StringDecoder.decode(new byte[]{}));
		} else {
			Bundle args = getArguments();
			parentId = args.getString(StringDecoder.decode(new byte[]{}));
			extraId = args.getString(StringDecoder.decode(new byte[]{}));
			extraName = args.getString(StringDecoder.decode(new byte[]{}));
			myUid = args.getString(StringDecoder.decode(new byte[]{}));
			listType = args.getString(StringDecoder.decode(new byte[]{}));
		}

		if (TYPE_TODO.equals(listType)) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(StringDecoder.decode(new byte[]{}), parentId);
		outState.putString(StringDecoder.decode(new byte[]{}), extraId);
		outState.putString(StringDecoder.decode(new byte[]{}), extraName);
		outState.putString(StringDecoder.decode(new byte[]{}), myUid);
		outState.putString(StringDecoder.decode(new byte[]{}), listType);
		outState.putBoolean(StringDecoder.decode(new byte[]{}), hasMoreAll.get());
		outState.putBoolean(StringDecoder.decode(new byte[]{}), hasMoreDone.get());
		outState.putBoolean(StringDecoder.decode(new byte[]{}), hasMoreUndone.get());
		outState.putSerializable(StringDecoder.decode(new byte[]{}), allIds);
		outState.putSerializable(StringDecoder.decode(new byte[]{}), doneIds);
		outState.putSerializable(StringDecoder.decode(new byte[]{}), undoneIds);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookmark_list, container, false);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
		swipeRefreshLayout.setOnRefreshListener(this);

		if (listType.equals(TYPE_TODO)) {
			view.findViewById(R.id.no_todo).setVisibility(View.VISIBLE);
			view.findViewById(R.id.no_bookmark).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.no_todo).setVisibility(View.GONE);
			view.findViewById(R.id.no_bookmark).setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		final ListView listView = (ListView) getView().findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setClickable(true);
		listView.setLongClickable(true);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		hasMoreAll.set(true);
		allTimestamp.set(0);
		allOffset.set(0);
		hasMoreDone.set(true);
		doneTimestamp.set(0);
		doneOffset.set(0);
		hasMoreUndone.set(true);
		undoneTimestamp.set(0);
		undoneOffset.set(0);

		if (loadMode == 1) {
			loadPage(BookmarkTodoFragment.this.getContext(), doneTimestamp.get(), doneOffset.get(), false, 20,
					StringDecoder.decode(new byte[]{}));
		} else if (loadMode == 2) {
			loadPage(BookmarkTodoFragment.this.getContext(), undoneTimestamp.get(), undoneOffset.get(), false, 20,
					StringDecoder.decode(new byte[]{}));
		} else {
			loadPage(BookmarkTodoFragment.this.getContext(), allTimestamp.get(), allOffset.get(), false, 20,
					StringDecoder.decode(new byte[]{}));
		}
	}

	/**
	 * Ends a load: clears isLoading and stops the refresh spinner. The null check covers calls
	 * made before onCreateView has set the layout.
	 */
	public final void clearRefreshFlag() {
		isLoading.set(false);
		if (this.swipeRefreshLayout != null) {
			this.swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Sends a delete for the item's chatroom id and message id, using the to-do action for to-do
	 * lists and the bookmark action otherwise. startOrDefer runs before the request, and
	 * resetState runs in both callbacks.
	 */
	public final void deleteItem(final BookmarkOrToDoItem item) {
		String action = ApiUrls.bookmarkAction;
		if (listType.equals(TYPE_BOOKMARK)) {
			action = ApiUrls.bookmarkAction;
		} else if (listType.equals(TYPE_TODO)) {
			action = ApiUrls.todoAction;
		}
		// The key is captured now because the callback runs later and must find the entry by key
		// in lists that may have changed meanwhile.
		final String finalTitle = item.title;
		HashMap<String, Object> params = RequestParams.fourStringParams(hostActivity, action, item.message.extraC, item.message.mid, ApiUrls.deleteAction);
		((BaseActivity) getActivity()).startOrDefer();
		HttpRequests.getAsyncOnCurrentLooper(hostActivity, ApiUrls.endpoint, params, new ApiCallbacks.ResultCallback2() {
			@Override
			public void onFailure(Exception e) {
				((BaseActivity) getActivity()).resetState();
				if (listType.equals(TYPE_BOOKMARK)) {
					Toast.makeText(getActivity(), R.string.delete_bookmark_failed, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.delete_todo_failed, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(Object response) {
				((BaseActivity) getActivity()).resetState();
				int pos;
				if (tabIndex == 1) {
					pos = doneIds.indexOf(finalTitle);
				} else if (tabIndex == 2) {
					pos = undoneIds.indexOf(finalTitle);
				} else {
					pos = allIds.indexOf(finalTitle);
				}
				// A key not found in the current tab's list (for example after a reload emptied
				// it) makes the success callback change nothing.
				if (pos == -1) {
					return;
				}
				BookmarkOrToDoItem item = items.get(finalTitle);

				// Only the current tab's list loses the key, together with the items entry, before
				// the adapter is refreshed.
				if (pos >= 0) {
					if (tabIndex == 0) {
						allIds.remove(pos);
					} else if (tabIndex == 1) {
						doneIds.remove(pos);
					} else if (tabIndex == 2) {
						undoneIds.remove(pos);
					}
				}
				if (item != null) {
					items.remove(finalTitle);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Each loadMore method does nothing once its tab's hasMore flag is false. Otherwise it records
	 * loadMode and asks for 20 more entries after that tab's cursor.
	 */
	public final void loadMoreAll() {
		if (hasMoreAll.get()) {
			String grouping = StringDecoder.decode(new byte[]{});
			loadMode = 0;
			loadPage(BookmarkTodoFragment.this.getContext(), allTimestamp.get(), allOffset.get(), false, 20, grouping);
		}
	}

	public final void loadMoreDone() {
		if (hasMoreDone.get()) {
			String grouping = StringDecoder.decode(new byte[]{});
			loadMode = 1;
			loadPage(BookmarkTodoFragment.this.getContext(), doneTimestamp.get(), doneOffset.get(), false, 20, grouping);
		}
	}

	public final void loadMoreUndone() {
		if (hasMoreUndone.get()) {
			String grouping = StringDecoder.decode(new byte[]{});
			loadMode = 2;
			loadPage(BookmarkTodoFragment.this.getContext(), undoneTimestamp.get(), undoneOffset.get(), false, 20, grouping);
		}
	}

	/**
	 * Sets the placeholder text for the current tab and loads that tab's next page. Both
	 * scroll-to-bottom and selectTab call it.
	 */
	public final void refreshTab() {
		TextView tv = (TextView) getView().findViewById(R.id.td_no_item_placeholder2);
		if (tabIndex == 0) {
			tv.setText(App.getInstance().getResourceString(R.string.bktd_atd_msg));
			loadMoreAll();
		} else if (tabIndex == 1) {
			tv.setText(App.getInstance().getResourceString(R.string.bktd_atd_msg_done));
			loadMoreDone();
		} else if (tabIndex == 2) {
			tv.setText(App.getInstance().getResourceString(R.string.bktd_atd_msg_undone));
			loadMoreUndone();
		}
	}

	/**
	 * All three hasMore flags are set true before the range check. An index outside 0 to 2, such
	 * as 3, therefore only re-enables paging and returns without changing the tab or loading.
	 */
	public void selectTab(int i) {
		hasMoreDone.set(true);
		hasMoreUndone.set(true);
		hasMoreAll.set(true);
		if (i < 0 || i >= 3) return;
		tabIndex = i;
		refreshTab();
	}

	/**
	 * Requests count entries from the chosen cursor using the bookmark or to-do list action. It
	 * shows the spinner and sets isLoading, and a failure only clears both through
	 * clearRefreshFlag.
	 */
	public final void loadPage(Context context, final long timestamp, final long offset, boolean asc, int count, String grouping) { // called by onRefresh too
		isLoading.set(true);
		String uri = listType.equals(TYPE_BOOKMARK) ? ApiUrls.bookmarkListAction : ApiUrls.todoListAction;
		swipeRefreshLayout.setRefreshing(true);

		HashMap<String, Object> params = RequestParams.buildTimedParams(context, uri, timestamp, offset, asc, count, grouping);
		HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.endpoint, params, new ApiCallbacks.ResultCallback2() {
			@Override
			public void onFailure(Exception e) {
				clearRefreshFlag();
			}

			@Override
			public void onSuccess(final Object response) {
				// Staff and chatroom records are merged before any entry is added and before the
				// adapter is notified. That order matters because getView looks up chatrooms and
				// staffs for every row.
				swipeRefreshLayout.setRefreshing(false);

				JSONArray feeds;
				JSONObject resp = (JSONObject) response;
				JSONObject staffs_part = resp.optJSONObject(StringDecoder.decode(new byte[]{}));
				if (staffs_part != null) {
					// photo is set to the returned string when the field is present and non-null.
					// It is set to null when the field is JSON null, and it keeps its default when
					// the field is absent.
					Iterator<String> uids = staffs_part.keys();
					while (uids.hasNext()) {
						String key = uids.next();
						Staff staff = new ChatroomStaff();
						staff.uid = key;
						JSONObject staff_part = staffs_part.optJSONObject(key);
						staff.name = staff_part.optString(StringDecoder.decode(new byte[]{}));
						if (staff_part.has("")) {
							if (!staff_part.isNull("")) {
								staff.photo = staff_part.optString(StringDecoder.decode(new byte[]{}));
							} else {
								staff.photo = null;
							}
						}
						staffs.put(key, (ChatroomStaff) staff);
					}
				}
				JSONObject chatrooms_part = resp.optJSONObject(StringDecoder.decode(new byte[]{}));
				if (chatrooms_part != null) {
					Iterator<String> cids = chatrooms_part.keys();
					while (cids.hasNext()) {
						String cid = cids.next();
						JSONObject chatroom_part = chatrooms_part.optJSONObject(cid);
						Chatroom chatroom = new Chatroom();
						chatroom.cid = cid;
						if (!chatroom_part.isNull("")) {
							chatroom.title = chatroom_part.optString(StringDecoder.decode(new byte[]{}));
						}
						// "removed" and "quit" count as true only when present, non-null and equal
						// to "1". A missing value, a null value or any other value gives false.
						if (chatroom_part.has("removed") &&
								!chatroom_part.isNull("removed")
								) {
							if (chatroom_part.optString("removed")
									.equals("1")) chatroom.deleted = true;
							else chatroom.deleted = false;
						} else {
							chatroom.deleted = false;
						}
						if (chatroom_part.has("quit") &&
								!chatroom_part.isNull("quit")
								) {
							if (chatroom_part.optString("quit")
									.equals("1")) chatroom.quited = true;
							else chatroom.quited = false;
						} else {
							chatroom.quited = false;
						}
						// staffNames always starts as a new list. When the title field is JSON
						// null, the title is rebuilt from these names, leaving out the current
						// user's uname. For example, names A, me and B with uname me give A, then
						// the separator, then B.
						chatroom.staffNames = new ArrayList<>();
						JSONArray staff_names = chatroom_part.optJSONArray(StringDecoder.decode(new byte[]{}));
						if (staff_names != null) {
							for (int j = 0; j < staff_names.length(); j++) {
								chatroom.staffNames.add(staff_names.optString(j));
							}
							if (chatroom_part.isNull("")) {
								chatroom.title = StringDecoder.decode(new byte[]{});
								for (String kid : chatroom.staffNames) {
									if (!kid.equals(credential.uname)) {
										if (chatroom.title.length() != 0) {
											chatroom.title += StringDecoder.decode(new byte[]{});
										}
										chatroom.title += kid;
									}
								}
							}
						}
						if (!chatroom_part.isNull("")) {
							chatroom.gpFID = chatroom_part.optString(StringDecoder.decode(new byte[]{}));
						} else {
							chatroom.gpFID = null;
						}
						chatroom.is1to1 = chatroom_part.optBoolean(StringDecoder.decode(new byte[]{}));
						chatroom.ann = chatroom_part.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
						// A chatroom record from this page replaces any earlier one with the same
						// id.
						chatrooms.put(cid, chatroom);
					}
				}
				// A first-page response (timestamp and offset both 0) replaces the data instead of
				// adding to it. It clears the whole items map but only the current tab's id list.
				if (timestamp == 0 && offset == 0) {
					items.clear();
					if (tabIndex == 0) {
						allIds.clear();
					} else if (tabIndex == 1) {
						doneIds.clear();
					} else if (tabIndex == 2) {
						undoneIds.clear();
					}
				}

				if (listType.equals(TYPE_BOOKMARK)) {
					feeds = resp.optJSONArray(StringDecoder.decode(new byte[]{}));
				} else {
					feeds = resp.optJSONArray(StringDecoder.decode(new byte[]{}));
				}

				for (int i = 0; i < feeds.length(); i++) {

					// Each entry is parsed inside its own try, so a malformed entry is logged and
					// skipped while the rest of the page is still read.
					try {
						JSONObject feedObj = feeds.optJSONObject(i);

						// Entries that have neither a msg nor a feed object are skipped without
						// moving any cursor.
						if (!feedObj.has("msg") && !feedObj.has("feed")) {
							continue;
						}

						// Each entry overwrites the cursor, so after the loop the cursor holds the
						// last entry's timestamp and offset. For a page of 20 entries, the next
						// request starts after entry 20.
						if (listType.equals(TYPE_BOOKMARK)) {
							allTimestamp.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optLong(StringDecoder.decode(new byte[]{})));
							allOffset.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{})));
						} else {
							if (tabIndex == 1) {
								doneTimestamp.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optLong(StringDecoder.decode(new byte[]{})));
								doneOffset.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{})));
							} else if (tabIndex == 2) {
								undoneTimestamp.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optLong(StringDecoder.decode(new byte[]{})));
								undoneOffset.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{})));
							} else {
								allTimestamp.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optLong(StringDecoder.decode(new byte[]{})));
								allOffset.set(feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{})));
							}
						}

						BookmarkOrToDoItem item = new BookmarkOrToDoItem();
						item.title = feedObj.optString(StringDecoder.decode(new byte[]{}));
						item.timestamp = feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optLong(StringDecoder.decode(new byte[]{}));
						item.kind = feedObj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}));
						// With a status field, "1" marks the item checked and adds its key to
						// doneIds. Any other value adds it to undoneIds. Either way the matching
						// cursor moves to this entry. Entries without a status join neither list.
						if (feedObj.has("status")) {
							if (feedObj.optString("status")
									.equals("1")) {
								item.checked = true;
								if (!doneIds.contains(item.title)) {
									doneIds.add(item.title);
								}
								doneTimestamp.set(item.timestamp);
								doneOffset.set(item.kind);
							} else {
								item.checked = false;
								if (!undoneIds.contains(item.title)) {
									undoneIds.add(item.title);
								}
								undoneTimestamp.set(item.timestamp);
								undoneOffset.set(item.kind);
							}
						}
						// Priority 1 or 2 is later read by the removal dialog text and passed to
						// the detail screen.
						if (listType.equals(TYPE_BOOKMARK)) {
							item.priority = 1;
						} else {
							item.priority = 2;
						}

						// Only entries with a msg object get position 12 and a parsed message, so
						// only they are drawn in full by getView and offered options on long
						// press.
						if (feedObj.has("msg")) {
							JSONObject msg = feedObj.optJSONObject(StringDecoder.decode(new byte[]{}));
							item.position = 12;
							item.message = new CRMessage(msg, credential, feedObj.optString(StringDecoder.decode(new byte[]{})));
							item.message.mid = feedObj.optString(StringDecoder.decode(new byte[]{}));
							item.message.extraC = feedObj.optString(StringDecoder.decode(new byte[]{}));
							item.message.extraB = feedObj.optString(StringDecoder.decode(new byte[]{}));
							item.note = msg.optString(StringDecoder.decode(new byte[]{}));
							item.message.extraC = feedObj.optString(StringDecoder.decode(new byte[]{}));
						}
						// Every parsed entry's key joins allIds once. The items map is always
						// overwritten, so a repeated key keeps its position in the list but shows
						// the newer item.
						if (!allIds.contains(feedObj.optString(""))) {
							allIds.add(feedObj.optString(StringDecoder.decode(new byte[]{})));
						}
						items.put(feedObj.optString(StringDecoder.decode(new byte[]{})), item);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// The hasMore flag changes only when the response carries it, and it is stored for
				// the current tab. A false value stops that tab's loadMore calls.
				if (resp.has("hasMore")) {
					StringDecoder.decode(new byte[]{});
					String.valueOf(resp.optBoolean(StringDecoder.decode(new byte[]{})));
					if (tabIndex == 1) {
						hasMoreDone.set(resp.optBoolean(StringDecoder.decode(new byte[]{})));
					} else if (tabIndex == 2) {
						hasMoreUndone.set(resp.optBoolean(StringDecoder.decode(new byte[]{})));
					} else {
						hasMoreAll.set(resp.optBoolean(StringDecoder.decode(new byte[]{})));
					}
				}
				clearRefreshFlag();

				// Both placeholders are hidden when any list has entries. The notify that follows
				// shows one again if the current tab is empty, for example an empty done tab while
				// allIds has items.
				if (allIds.size() > 0 || doneIds.size() > 0 || undoneIds.size() > 0) {
					if (isAdded()) {
						BookmarkTodoFragment.this.getView().findViewById(R.id.no_todo).setVisibility(View.GONE);
						BookmarkTodoFragment.this.getView().findViewById(R.id.no_bookmark).setVisibility(View.GONE);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Positions past the end of the current tab's list are ignored. Otherwise the detail screen is
	 * opened with the chatroom, message, chatroom id, credential, staff map, priority and key,
	 * started from the host activity with requestCode.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		BookmarkOrToDoItem item;
		if (tabIndex == 0) {
			if (position >= allIds.size()) return;
			item = items.get(allIds.get(position));
		} else if (tabIndex == 1) {
			if (position >= doneIds.size()) return;
			item = items.get(doneIds.get(position));
		} else {
			if (position >= undoneIds.size()) return;
			item = items.get(undoneIds.get(position));
		}
		if (item != null) {
			CRMessage msg = item.message;
			Intent i = new Intent(hostActivity, ChatroomMessageDetailActivity.class);
			i.putExtra(StringDecoder.decode(new byte[]{}),
					chatrooms.get(item.message.extraC));
			i.putExtra(StringDecoder.decode(new byte[]{}),
					msg);
			i.putExtra(StringDecoder.decode(new byte[]{}),
					msg.extraC);
			i.putExtra(StringDecoder.decode(new byte[]{}),
					App.getInstance().loadCredential());

			i.putExtra(StringDecoder.decode(new byte[]{}),
					staffs);
			i.putExtra(StringDecoder.decode(new byte[]{}),
					item.priority);
			i.putExtra(StringDecoder.decode(new byte[]{}),
					item.title);

			i.putExtra(StringDecoder.decode(new byte[]{}),
					1);

			hostActivity.startActivityForResult(i, requestCode);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
		final BookmarkOrToDoItem item;
		if (tabIndex == 0) {
			if (position >= allIds.size()) return true;
			item = items.get(allIds.get(position));
		} else if (tabIndex == 1) {
			if (position >= doneIds.size()) return true;
			item = items.get(doneIds.get(position));
		} else {
			if (position >= undoneIds.size()) return true;
			item = items.get(undoneIds.get(position));
		}

		AppDialog.Builder builder = new AppDialog.Builder(BookmarkTodoFragment.this.getActivity());
		// Only message entries get options. For any other entry the builder is shown with nothing
		// set.
		if (item.position == 12) { // bookmark/todo on a normal message
			List<String> optionsList;
			if (listType.equals(TYPE_BOOKMARK)) {
				optionsList = new ArrayList<>(Arrays.asList(
						App.getInstance().getResourceStringArray(R.array.chatroom_bookmark_options)
				));
			} else {
				optionsList = new ArrayList<>(Arrays.asList(
						App.getInstance().getResourceStringArray(R.array.chatroom_todo_options)
				));
			}
			// Dropping entry 1 hides the go-to-chatroom choice for quit or deleted rooms. Later
			// entries move up one index, and BookmarkOptionsListener switches on the shown index.
			if (chatrooms.get(item.message.extraC).quited || chatrooms.get(item.message.extraC).deleted) {
				optionsList.remove(1); // let the go to chatroom option disappears
			}
			String[] options = optionsList.toArray(new String[optionsList.size()]);
			builder.setItems(options, new BookmarkOptionsListener(this, item, position));
		}
		builder.show();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.todo_filter_all:
				allIds.clear();
				allTimestamp.set(0);
				allOffset.set(0);
				selectTab(0);
				return true;
			case R.id.todo_filter_done:
				doneIds.clear();
				doneTimestamp.set(0);
				doneOffset.set(0);
				selectTab(1);
				return true;
			case R.id.todo_filter_undone:
				undoneIds.clear();
				undoneTimestamp.set(0);
				undoneOffset.set(0);
				selectTab(2);
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loads the next page when scrolling stops with the last row visible. On an empty list the
		// last visible position is -1 and the count minus one is also -1, so the condition holds
		// and a load starts.
		if (scrollState == SCROLL_STATE_IDLE &&
				view.getLastVisiblePosition() >= view.getCount() - 1) {
			StringDecoder.decode(new byte[]{});
			StringDecoder.decode(new byte[]{});
			refreshTab();
		}
	}

	@Override
	public void onRefresh() {
		items.clear();
		if (tabIndex == 0) {
			allTimestamp.set(0);
			allOffset.set(0);
			String grouping = StringDecoder.decode(new byte[]{});
			loadMode = 0;
			loadPage(BookmarkTodoFragment.this.getContext(), allTimestamp.get(), allOffset.get(), false, 20, grouping);
		} else if (tabIndex == 1) {
			doneTimestamp.set(0);
			doneOffset.set(0);
			String grouping = StringDecoder.decode(new byte[]{});
			loadMode = 1;
			loadPage(BookmarkTodoFragment.this.getContext(), doneTimestamp.get(), doneOffset.get(), false, 20, grouping);
		} else if (tabIndex == 2) {
			undoneTimestamp.set(0);
			undoneOffset.set(0);
			String grouping = StringDecoder.decode(new byte[]{});
			loadMode = 2;
			loadPage(BookmarkTodoFragment.this.getContext(), undoneTimestamp.get(), undoneOffset.get(), false, 20, grouping);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra(StringDecoder.decode(new byte[]{}), -1);
			StringDecoder.decode(new byte[]{});
			String.valueOf(position);
			if (position < 0) return;
			String mid = data.getStringExtra(StringDecoder.decode(new byte[]{}));
			StringDecoder.decode(new byte[]{});
			deleteItem(items.get(mid));
		}
	}

}
