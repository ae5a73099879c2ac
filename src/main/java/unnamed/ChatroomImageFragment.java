/*
 * Shows a chatroom's image messages in a three-column grid. The grid starts from a database cache,
 * is refreshed by swipe or on first display when online, and loads older items in batches of 50
 * once the last item scrolls into view. The shared messages list and the hasMore and loading flags
 * connect the fetch, the scroll listener and refreshContent, and loading keeps only one fetch in
 * flight. On pause the list is written back to the caches. Tapping an image opens a photo viewer
 * over the content, and a fading label shows the first visible item's send date while scrolling.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.CRMessageListSeq;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.ChatroomPickerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatroomImageFragment extends BaseFragment
    implements MediaImageAdapter.ImageActionListener,
    SwipeRefreshLayout.OnRefreshListener {

  public Credential credential;
  public Chatroom chatroom;
  /**
   * Loaded from the database cache in onCreate and not null afterwards; cleared on a successful
   * refresh and merged into by every successful fetch.
   */
  public CRMessageList messages;
  /**
   * Set only from a successful response, so it stays false until then and scrolling to the end
   * starts no paging before the first reply.
   */
  public boolean hasMore;
  /**
   * Set true when a fetch starts and false in both callbacks, so fetchMessages drops calls made
   * while a request is pending.
   */
  public boolean loading;

  public SwipeRefreshLayout swipeRefresh;
  public RecyclerView recycler;
  public MediaImageAdapter adapter;
  public GridLayoutManager layoutManager;
  public TextView dateToast;
  public Animation fadeIn;
  public Animation fadeOut;
  public View emptyPlaceholder;
  public ProgressBar progressBar;

  /**
   * The viewer currently shown, or null; its edit and dismiss callbacks reset it.
   */
  public PhotoViewerFragment actionSheet;

  /**
   * Credential and chatroom go into the argument bundle, and onCreate reads them back from it,
   * also after the fragment is recreated.
   */
  public static ChatroomImageFragment newInstance(Credential credential, Chatroom chatroom) {
    ChatroomImageFragment fragment = new ChatroomImageFragment();

    Bundle args = new Bundle();
    args.putSerializable(StringDecoder.decode(new byte[]{}), credential);
    args.putSerializable(StringDecoder.decode(new byte[]{}), chatroom);
    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    this.credential = (Credential) args.getSerializable(StringDecoder.decode(new byte[]{}));
    this.chatroom = (Chatroom) args.getSerializable(StringDecoder.decode(new byte[]{}));

    // Must follow reading the arguments, because the database lookup is keyed on credential and
    // chatroom fields.
    loadCachedMessages();

    hasMore = false;
    loading = false;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_media_folder_image, container, false);
  }

  @Override public void onPause() {
    super.onPause();

    saveMessagesCache(); // 缓存最新的 messages
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(this);

    recycler = view.findViewById(R.id.recycler_grid);
    dateToast = view.findViewById(R.id.textView_date_toast);

    emptyPlaceholder = view.findViewById(R.id.empty_placeholder);
    TextView message = emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
    message.setText(App.getInstance().getResourceString(R.string.no_photo));
    ImageView icon = emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
    icon.setImageResource(R.drawable.ic_empty_photo);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    // The adapter holds the same messages instance, so later clears and merges appear through
    // notifyDataSetChanged without handing over a new list.
    adapter = new MediaImageAdapter(activity, credential, messages, this);
    layoutManager = new GridLayoutManager(activity, 3);
    recycler.setLayoutManager(layoutManager);
    recycler.setAdapter(adapter);
    recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Starting a drag shows the date label again for the current position.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          refreshScrollDate();
        }

        // 滑动触发加载更多
        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Paging starts when the last visible position is the adapter's last item and the server
        // reported more; repeated triggers during a pending request are dropped by the loading
        // flag.
        if (lastCompletelyVisibleItemPosition == adapter.getItemCount() - 1) {
          if (hasMore) {
            fetchMessages(false);
          }
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

    initViews();
  }

  /**
   * Called from onViewCreated once all views are found; hides the label, placeholder and spinner,
   * chains the fades, then loads from the network or shows the cached list.
   */
  public final void initViews() {
    dateToast.setVisibility(View.GONE);
    emptyPlaceholder.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
    fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
    // Delays the fade-out by 2000 ms, so the label stays readable for two seconds after the
    // fade-in ends.
    fadeOut.setStartOffset(2000);
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        dateToast.setVisibility(View.GONE);
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    // fadeIn makes the label visible when it starts and hands over to fadeOut when it ends, and
    // fadeOut's end hides the label again.
    fadeIn.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        dateToast.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
        dateToast.startAnimation(fadeOut);
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });

    setHasOptionsMenu(true);

    // Offline only the cached messages are shown; hasMore stays false, so scrolling tries no
    // paging.
    if (NetworkUtil.isConnected(getActivity())) {
      fetchMessages(true);
    } else {
      progressBar.setVisibility(View.GONE);
      loading = false;
      refreshContent();
    }
  }

  /**
   * With refresh true the request asks for the newest page; otherwise the send time of the list's
   * last item is the cursor. Both cursor parts stay 0 on refresh or on an empty list.
   */
  public void fetchMessages(final boolean refresh) {
    if (loading) {
      return;
    }
    loading = true;

    int sendTimeSec = 0;
    int sendTimeUsec = 0;
    if (messages.size() > 0 && !refresh) {
      CRMessage message = messages.getByIndex(messages.size() - 1);
      if (message != null) {
        sendTimeSec = message.sendTimeSec;
        sendTimeUsec = message.sendTimeUsec;
      }
    }

    // Asks for up to 50 messages of the two listed types in this chatroom; the callbacks update
    // views and fields directly.
    HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHAT_MESSAGES_URL,
        RequestParams.buildCountsAndList(activity, chatroom.cid, 50, sendTimeSec, sendTimeUsec,
            new String[]{"2", "8"}), new ApiCallbacks.ResultCallback2() {
          // The list and hasMore stay unchanged, and clearing loading lets a later scroll or swipe
          // retry.
          @Override public void onFailure(Exception e) {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            loading = false;
          }

          @Override public void onSuccess(Object result) {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            // The old list is dropped only once a refresh succeeds, so a failed refresh keeps the
            // cached images on screen.
            if (refresh) {
              messages.clear2();
              adapter.notifyDataSetChanged();
              emptyPlaceholder.setVisibility(View.GONE);
            }

            JSONObject originObj = (JSONObject) result;
            ChatRoomInfo info = new ChatRoomInfo(originObj, credential, chatroom.cid);
            messages.mergeFrom(info.getMessages());
            // hasMore comes from the parsed response and decides whether scrolling to the end
            // fetches again.
            hasMore = info.isEnabled();
            loading = false;
            refreshContent();
          }
        });
  }

  /**
   * An empty list shows the placeholder; otherwise hasMore goes to the adapter, the grid redraws
   * and the date label updates.
   */
  public final void refreshContent() {
    if (messages.size() == 0) {
      emptyPlaceholder.setVisibility(View.VISIBLE);
    } else {
      emptyPlaceholder.setVisibility(View.GONE);
      adapter.setHasMore(hasMore);
      adapter.notifyDataSetChanged();
      refreshScrollDate();
    }
  }

  /**
   * Falls back to an empty list when the cache has none, so later code can call size() without a
   * null check.
   */
  public final void loadCachedMessages() {
    this.messages = DatabaseManager.getInstance()
        .loadMessages(8, credential.uid, credential.sub, chatroom.cid);
    if (this.messages == null) {
      this.messages = new CRMessageList();
    }
  }

  /**
   * Saves the list's sequence under the same four keys loadCachedMessages reads, and copies the
   * map's messages into the message cache.
   */
  public final void saveMessagesCache() {
    CRMessageListSeq seq = new CRMessageListSeq(8, credential.uid,
        credential.sub, chatroom.cid, messages.getSequence());
    DatabaseManager.getInstance().saveSequence(seq);
    MessageCache.getInstance().cacheMessages(new ArrayList<>(messages.getMap().values()));
  }

  /**
   * The viewer gets the chatroom id, the tapped message's index, the whole list, and a restriction
   * flag that is set when the message is hidden or the user is restricted staff.
   */
  @Override public void onImageClick(View v, CRMessage message) {
    Bundle extraData = new Bundle();
    extraData.putInt(StringDecoder.decode(new byte[]{}), 3);
    extraData.putString(StringDecoder.decode(new byte[]{}), chatroom.cid);
    extraData.putBoolean(StringDecoder.decode(new byte[]{}), true);
    extraData.putBoolean(StringDecoder.decode(new byte[]{}),
        message.isHidden() || isRestrictedStaff());
    extraData.putInt(StringDecoder.decode(new byte[]{}), messages.indexOfKey(message.mid));
    extraData.putSerializable(StringDecoder.decode(new byte[]{}), messages);
    actionSheet = PhotoViewerFragment.newInstance(getActivity(), extraData, new PhotoViewerFragment.PhotoViewerListener() {
      @Override public void onForward(CRMessage message) {
        // Forwarding opens the chatroom picker with the credential, chatroom id and message id.
        Intent intent = new Intent(getActivity().getApplicationContext(), ChatroomPickerActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}), credential)
              .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid)
              .putExtra(StringDecoder.decode(new byte[]{}), message.mid);
        getActivity().startActivity(intent);
      }

      @Override public void onTodo(CRMessage message) {
        toggleBookmarkOrTodo(ApiUrls.TODO_TYPE, chatroom.cid, message);
      }

      @Override public void onBookmark(CRMessage message) {
        toggleBookmarkOrTodo(ApiUrls.BOOKMARK_TYPE, chatroom.cid, message);
      }

      // Editing and dismissing both remove the viewer and clear the reference, so the next tap
      // builds a new one.
      @Override public void onImageEdited(BaseRequest req, BaseRequest update) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(actionSheet);
        transaction.commit();
        actionSheet = null;
      }

      @Override public void onDismiss() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(actionSheet);
        transaction.commit();
        actionSheet = null;
      }
    });
    Preconditions.checkNotNull(actionSheet);
    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    // Added over the activity's content view under the viewer's lookup key, not inside this
    // fragment's layout.
    transaction.add(android.R.id.content, actionSheet, PhotoViewerFragment.LOOKUP_KEY);
    transaction.commit();
  }

  public final void toggleBookmarkOrTodo(final String type, String cid, final CRMessage message) {
    HttpRequests.getAsyncOnCurrentLooper(getActivity(), ApiUrls.BOOKMARK_TODO_URL,
        RequestParams.tripleParams(getActivity(), type, cid, message.mid), new ApiCallbacks.ResultCallback2() {
          @Override public void onFailure(Exception e) {
            Toast.makeText(activity, activity.getString(type.equals(ApiUrls.BOOKMARK_TYPE) ? R.string.err_bookmark : R.string.err_todo), Toast.LENGTH_SHORT).show();
          }

          @Override public void onSuccess(Object result) {
            JSONObject obj = (JSONObject) result;
            if (Boolean.valueOf(obj.optBoolean(StringDecoder.decode(new byte[]{})))) {
              Toast.makeText(activity, activity.getString(type.equals(ApiUrls.BOOKMARK_TYPE) ? R.string.crinner_bookmark_fail : R.string.crinner_todo_fail), Toast.LENGTH_SHORT).show();
            } else {
              Intent intent = new Intent("com.rentavel.dragonce.UPDATE_BOOKMARK_TODO");
              intent.putExtra(StringDecoder.decode(new byte[]{}), message.mid);
              if (ApiUrls.BOOKMARK_TYPE.equals(type)) {
                Toast.makeText(activity, App.getInstance().getResourceString(R.string.crinner_bookmark_success), Toast.LENGTH_SHORT).show();
                intent.putExtra(StringDecoder.decode(new byte[]{}), true);
              } else if (ApiUrls.TODO_TYPE.equals(type)) {
                Toast.makeText(activity, App.getInstance().getResourceString(R.string.crinner_todo_success), Toast.LENGTH_SHORT).show();
                intent.putExtra(StringDecoder.decode(new byte[]{}), false);
              }
              LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
          }
        });
  }

  /* START [SCRUBBER]----------------------------------------------------------------------------*/

  public final void refreshScrollDate() {
    // RecyclerView returns -1 here when no item is laid out, and then the label is left as it is.
    int visiblePosition = layoutManager.findFirstVisibleItemPosition();
    if (visiblePosition >= 0) {
      CRMessage message = messages.getByIndex(visiblePosition);
      String dateText = DateFormatter.format(message.sendTimeSec, false);
      dateToast.setText(dateText);
      Animation animation = dateToast.getAnimation();
      // A new fade-in starts when no animation is attached or the fade-out has ended; a
      // still-running fade-out is restarted instead, which delays the hiding by another offset.
      if (animation == null || (animation == fadeOut && animation.hasEnded())) {
        dateToast.startAnimation(fadeIn);
      } else if (animation == fadeOut) {
        fadeOut.start();
      }
    }
  }

  /* END [SCRUBBER]------------------------------------------------------------------------------*/

  @Override public void onRefresh() {
    // Reloads the newest page, replacing the list only if the request succeeds.
    fetchMessages(true);
  }

  public boolean isRestrictedStaff() {
    // Users not in the staff map are never restricted; staff are restricted when they lack
    // permission for the room's speak level.
    ChatroomStaff staff = chatroom.staffs.get(credential.uid);
    if (staff != null) {
      return !staff.checkPermission(chatroom.getSpeakLevel());
    }
    return false;
  }
}
