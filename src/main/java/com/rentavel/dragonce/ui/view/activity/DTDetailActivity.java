/*
 * Shows one discussion or task topic with its comments in a RecyclerView, and switches between a
 * default page, an info page, comment and reply editors and an attachment viewer, tracked in
 * panelMode. onRefresh loads the topic, stores it in the adapter as topic and header, and fills
 * the info page. reloadComments then fetches the pinned comments and the first page of the rest,
 * and scrolling to the end pages further through requestComments. A local broadcast receiver,
 * registered between onStart and onStop, counts new comments and either reloads or shows a fading
 * counter toast. Menu actions close, reopen, hide or share the topic and finish with a result
 * code. Support taps change the item at once and are sent after a 500 ms debounce through
 * SupportClickListener, SupportRequestTask and SupportRequestCallback.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.NotificationDTMessage;
import com.rentavel.dragonce.notification.NotificationPublisher;
import com.makeramen.roundedimageview.RoundedImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AttachmentFragment;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseRequest;
import unnamed.BundleRegistry;
import unnamed.ChatroomDbHelper;
import unnamed.CloudRequest;
import unnamed.CredentialDatabase;
import unnamed.DateFormatter;
import unnamed.Clipboard;
import unnamed.DtCommentFragment;
import unnamed.DtCommentFragment2;
import unnamed.ErrorHandler;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import unnamed.HttpRequests;
import unnamed.ImageLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.PhotoViewerFragment;
import unnamed.ProfileImageRequest;
import unnamed.RecyclerDecorations;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ApiUrls;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;
import unnamed.ItemMenuDialog;

public class DTDetailActivity extends com.rentavel.dragonce.ui.view.activity.BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set as the adapter tag in onCreate. That tag is also the broadcast action the
     * single-attachment download receiver filters on, so download updates for this screen reach
     * this adapter.
     */
    public static final String ADAPTER_TAG = StringDecoder.decode(new byte[]{});
    /**
     * Values for panelMode. openPanel, onBackPressed, closeCurrentPanel, switchPanel and
     * onActivityResult all branch on them, and onBackPressed also writes 0 directly, which equals
     * PANEL_DEFAULT_PAGE.
     */
    private static final int PANEL_DEFAULT_PAGE = 0;
    private static final int PANEL_INFO_PAGE = 1;
    private static final int PANEL_COMMENT_PAGE = 2;
    private static final int PANEL_REPLY_PAGE = 3;
    private static final int PANEL_ATTACHMENT_PAGE = 4;

    static {
        StringDecoder.decode(new byte[]{});
    }

    public Toolbar toolbar;
    public RelativeLayout detailPage;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public TextView commentButton;
    public LinearLayout infoPage;
    public ViewGroup fullContainer;
    public ViewGroup commentContainer;
    /**
     * Created anew by openPanel and switchPanel each time the comment editor opens. onBackPressed
     * and closeCurrentPanel call into it while panelMode is PANEL_COMMENT_PAGE, so it must be
     * non-null in that mode.
     */
    public DtCommentFragment commentFragment;
    /**
     * Created anew by openPanel for each reply panel. handleNewComments refreshes it whenever it
     * is non-null, and back handling calls it while panelMode is PANEL_REPLY_PAGE.
     */
    public DtCommentFragment2 replyFragment;
    /**
     * Counter for new comments. showNewCommentToast shows and animates it, hideToast fades it out,
     * and onCreate raises its bottom margin.
     */
    public TextView messageToast;
    public Credential credential;
    /**
     * Localized word for discussion or task, chosen in onCreate from listType and formatted into
     * titles, confirm dialogs and toasts.
     */
    public String typeLabel;
    public DTItemAdapter adapter;
    /**
     * Read from the intent. It is passed to ErrorHandler with each failure and is returned to the
     * caller in the hide result.
     */
    public String sourceKey;
    public String chatroomId;
    public String dtId;
    /**
     * Read from the intent. Together with canManage it decides whether the share item shows, and
     * it is passed to the long-press item menu.
     */
    public boolean shareable;
    public String listType;
    /**
     * Set from the topic response. It hides the comment button and is handed to the reply and
     * attachment fragments.
     */
    public boolean readOnly;
    /**
     * The page currently shown, as one of the PANEL_ constants. Back, result forwarding and
     * switchPanel all read it.
     */
    public int panelMode;
    /**
     * Read by onCreateOptionsMenu. openPanel sets it true for the default page and false for the
     * info, comment and reply pages; the attachment mode leaves it unchanged.
     */
    public boolean menuVisible;
    /**
     * False until a topic response sets it. It lets a user who is not the author close, reopen,
     * share and hide the topic.
     */
    public boolean canManage;
    /**
     * Set to this at the start of onCreate. Anonymous callbacks use it wherever they need the
     * activity as a Context.
     */
    public DTDetailActivity activity;
    /**
     * Last paged request for unpinned comments. A new page or a fresh first page starts only when
     * it is null or finished, so two page requests never run at once.
     */
    public RequestTask commentsTask;
    /**
     * These fields hold the requests started from the close, reopen and hide confirm dialogs.
     */
    public RequestTask closeTask;
    public RequestTask reopenTask;
    public RequestTask hideTask;
    // Set when new comments arrived while the list was not scrolled to the top
    public boolean reloadOnTopPending;
    /**
     * Number of comments by other users announced by broadcast since the last successful topic
     * load. onRefresh resets it to 0.
     */
    public int newCommentCount;
    /**
     * Handles a local broadcast about a topic update. It acts only when the topic id extra equals
     * dtId and the recipient list contains the current uid. Example: another user posts while the
     * count is 0, so the count becomes 1 and handleNewComments(1) runs. If the current user posted
     * and nothing is pending, the count stays 0 and onRefresh reloads at once. Any exception, such
     * as from absent extras, is caught and printed.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                String dtId = bundle.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                ArrayList<?> recipients = (ArrayList<?>) bundle.getSerializable(StringDecoder.decode(new byte[]{}));
                String uid = bundle.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                if (
                        dtId.equals(DTDetailActivity.this.getDtId())
                                && recipients != null
                                && recipients.contains(credential.uid)
                        ) {
                    // Comments posted by the current user are not counted as new
                    if (!uid.equals(credential.uid)) {
                        newCommentCount++;
                    }
                    // A positive count means comments by others are still pending, so the counter
                    // path is taken even when the current user's own post arrives.
                    if (newCommentCount > 0) {
                        handleNewComments(newCommentCount);
                    } else {
                        onRefresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs hideToastRunnable on the main thread 5 seconds after the counter appears. hideToast
     * removes that pending callback when it runs.
     */
    public Handler toastHandler = new Handler();
    public Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            hideToast();
        }
    };

    /**
     * Counts the messages whose dtId equals this screen's dtId; an empty list gives 0. Each
     * msg.dtId must be non-null, because equals is called on it.
     */
    public int countMatchingMessages(ArrayList<NotificationDTMessage> messages) {
        int count = 0;
        for (NotificationDTMessage msg : messages) {
            if (msg.dtId.equals(dtId)) {
                count++;
            }
        }
        return count;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public int getPanelMode() {
        return panelMode;
    }

    public String getDtId() {
        return dtId;
    }

    public String getListType() {
        return listType;
    }

    /**
     * Fills the info page from the topic. A hidden topic shows the hidden label as its status.
     * Otherwise a hash-code test followed by equals picks an index: 0 shows the closed label, 1
     * shows the open label, and any other value hides the status row. Author, origin and creation
     * time are always filled.
     */
    public final void bindTopicInfo(DTItem.Topic topic) {
        if (topic.hidden) {
            ((TextView) infoPage.findViewById(R.id.info_status_content))
                    .setText(App.getInstance().getResourceString(R.string.poll_list_status_hidden));
            infoPage.findViewById(R.id.info_status).setVisibility(View.VISIBLE);
        } else {
            String status = topic.status;
            int statusIndex = -1;
            int hashCode = status.hashCode();
            if (hashCode == 102) {
                if (status.equals("")) statusIndex = 0;
            } else if (hashCode == 110) {
                if (status.equals("")) statusIndex = 2;
            } else if (hashCode == 117) {
                if (status.equals("")) statusIndex = 1;
            }
            if (statusIndex == 0) {
                ((TextView) infoPage.findViewById(R.id.info_status_content)).setText(App.getInstance().getResourceString(R.string.dt_detail_discussion_status_closed));
                infoPage.findViewById(R.id.info_status).setVisibility(View.VISIBLE);
            } else if (statusIndex == 1) {
                ((TextView) infoPage.findViewById(R.id.info_status_content)).setText(App.getInstance().getResourceString(R.string.dt_detail_discussion_status_open));
                infoPage.findViewById(R.id.info_status).setVisibility(View.VISIBLE);
            } else {
                infoPage.findViewById(R.id.info_status).setVisibility(View.GONE);
            }
        }
        ((TextView) infoPage.findViewById(R.id.info_initiator_content)).setText(topic.authorName);
        ((TextView) infoPage.findViewById(R.id.info_initiated_in_content)).setText(topic.initiatedIn);
        ((TextView) infoPage.findViewById(R.id.info_create_time_content)).setText(DateFormatter.format(topic.createdAt, false));
        // A null or empty sharedTo hides the row. Otherwise entries are joined with a separator
        // between neighbours only; for example, three entries give entry, separator, entry,
        // separator, entry.
        if (topic.sharedTo != null && topic.sharedTo.length() > 0) {
            String out = StringDecoder.decode(new byte[]{});
            for (int i = 0; i < topic.sharedTo.length(); i++) {
                out += topic.sharedTo.optJSONObject(i).optString(StringDecoder.decode(new byte[]{}));
                if (i != topic.sharedTo.length() - 1) out += StringDecoder.decode(new byte[]{});
            }
            ((TextView) infoPage.findViewById(R.id.info_shared_to_content)).setText(out);
            infoPage.findViewById(R.id.info_shared_to).setVisibility(View.VISIBLE);
        } else {
            infoPage.findViewById(R.id.info_shared_to).setVisibility(View.GONE);
        }
        // The closed-time row needs both the status comparison and a non-zero closedAt; a zero
        // timestamp hides it.
        if (topic.status.equals("") && topic.closedAt != 0) {
            ((TextView) infoPage.findViewById(R.id.info_closed_time_content)).setText(DateFormatter.format(topic.closedAt, false));
            infoPage.findViewById(R.id.info_closed_time).setVisibility(View.VISIBLE);
        } else {
            infoPage.findViewById(R.id.info_closed_time).setVisibility(View.GONE);
        }
    }

    /**
     * Called from onStart and paired with unregisterUpdateReceiver in onStop, so updates that
     * arrive while the screen is stopped are not received. onResume cancels the topic's
     * notifications instead.
     */
    public final void registerUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.rentavel.dragonce.old.chatroom.UPDATE_DT_DETAIL"));
    }

    public final void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * Called by the two return methods and by SupportRequestCallback, which passes the adapter's
     * hasMoreComments flag.
     */
    public void refreshIfRequested(boolean needsReload) {
        if (needsReload) {
            onRefresh();
        }
    }

    /**
     * Switches to the default page first, then reloads the topic and comments through onRefresh
     * when needsReload is true.
     */
    public void returnToTopic(boolean needsReload) {
        openPanel(PANEL_DEFAULT_PAGE, null, -1);
        refreshIfRequested(needsReload);
    }

    /**
     * Takes the same two steps as returnToTopic: the default page, then onRefresh only when
     * needsReload is true.
     */
    public void returnToTopicAndRefresh(boolean needsReload) {
        openPanel(PANEL_DEFAULT_PAGE, null, -1);
        refreshIfRequested(needsReload);
    }

    /**
     * Called from the update receiver with the running count. Any open reply panel refreshes
     * first, whatever the scroll position.
     */
    public void handleNewComments(int count) {
        DtCommentFragment2 fragment = replyFragment;
        if (fragment != null) {
            fragment.onRefresh();
        }
        // Reload right away when the top of the list is visible, otherwise announce the new comments
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            reloadOnTopPending = false;
            onRefresh();
        } else {
            // The scroll listener clears this flag and reloads once row 1 becomes the first
            // completely visible row.
            reloadOnTopPending = true;
            showNewCommentToast(count);
        }
    }

    /**
     * Steps out of the current panel the way onBackPressed does, but without finishing and without
     * handling the attachment page. The info page returns to default, and the comment and reply
     * editors are asked to close through their fragments. The default and attachment modes do
     * nothing.
     */
    public void closeCurrentPanel() {
        if (panelMode == PANEL_INFO_PAGE) {
            openPanel(PANEL_DEFAULT_PAGE, null, -1);
        } else if (panelMode == PANEL_COMMENT_PAGE) {
            commentFragment.dismissInput();
        } else if (panelMode == PANEL_REPLY_PAGE) {
            replyFragment.dismissMessageBox();
        }
    }

    /**
     * Shows the counter text formatted with the count. It animates a float property of the toast
     * to 0.8 over one second with an accelerating curve, and schedules hideToastRunnable for 5000
     * ms later.
     */
    public void showNewCommentToast(int count) {
        toastHandler.postDelayed(hideToastRunnable, 5000L);
        messageToast.setVisibility(View.VISIBLE);
        messageToast.setText(App.getInstance().getFormattedString(R.string.dt_new_comment_toast, count));
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(messageToast, StringDecoder.decode(new byte[]{}), 0.8f);
        animatorSet.playTogether(scaleY);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Cancels the pending timed hide and animates the same property to 0 over one second. When the
     * animation ends it sets the toast INVISIBLE, so the view keeps its place in the layout.
     */
    public void hideToast() {
        toastHandler.removeCallbacks(hideToastRunnable);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(messageToast, StringDecoder.decode(new byte[]{}), 0f);
        animatorSet.playTogether(scaleY);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                messageToast.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Records the new mode first, so later callbacks and the menu see it, then adjusts the views.
     * Default and info toggle between detailPage and infoPage and set the toolbar title. Comment
     * and reply replace the fragment in commentContainer with a new editor. Attachment only
     * records the mode, because the content listener has already placed the AttachmentFragment.
     * invalidateOptionsMenu at the end runs onCreateOptionsMenu again with the new menuVisible.
     */
    public void openPanel(int panelMode, DTItem item, int index) {
        this.panelMode = panelMode;
        switch (panelMode) {
            case PANEL_DEFAULT_PAGE: {
                toolbar.setTitle(StringDecoder.decode(new byte[]{}));
                infoPage.setVisibility(View.GONE);
                detailPage.setVisibility(View.VISIBLE);
                menuVisible = true;
                break;
            }
            case PANEL_INFO_PAGE: {
                toolbar.setTitle(App.getInstance().getFormattedString(R.string.dt_detail_info_title, typeLabel));
                infoPage.setVisibility(View.VISIBLE);
                detailPage.setVisibility(View.GONE);
                menuVisible = false;
                break;
            }
            case PANEL_COMMENT_PAGE: {
                commentFragment = DtCommentFragment.newInstance(chatroomId, adapter.getTopic(), null);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(commentContainer.getId(), commentFragment, DtCommentFragment.TAG);
                transaction.commit();
                menuVisible = false;
                break;
            }
            case PANEL_REPLY_PAGE: {
                // item must be a DTItem.Comment here, or the cast throws ClassCastException. index
                // is the adapter position, handed on to the fragment.
                replyFragment = DtCommentFragment2.newInstance(chatroomId, adapter.getTopic(), (DTItem.Comment) item, index, readOnly);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(commentContainer.getId(), replyFragment, DtCommentFragment2.listKey);
                transaction.commit();
                menuVisible = false;
                break;
            }
            case PANEL_ATTACHMENT_PAGE:
                break;
        }
        invalidateOptionsMenu();
    }

    /**
     * Hands two requests to an editor. It first removes any photo viewer and, in attachment mode,
     * the attachment fragment. From the default or attachment page it creates a new comment
     * fragment whose ResumeTask sets panelMode to comment and forwards both requests once the
     * fragment resumes. On the reply page it forwards them to the existing reply fragment. In info
     * and comment modes only the removals are committed.
     */
    public void switchPanel(BaseRequest request, BaseRequest request2) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment preview = fragmentManager.findFragmentByTag(PhotoViewerFragment.LOOKUP_KEY);

        if (preview != null) transaction.remove(preview);

        if (getPanelMode() == PANEL_ATTACHMENT_PAGE) {
            Fragment attach = fragmentManager.findFragmentByTag(AttachmentFragment.broadcastAction);
            if (attach != null) transaction.remove(attach);
        }

        if (getPanelMode() == PANEL_DEFAULT_PAGE
                || getPanelMode() == PANEL_ATTACHMENT_PAGE) {
            commentFragment = DtCommentFragment.newInstance(chatroomId, adapter.getTopic(), new DtCommentFragment.ResumeTask() {
                @Override
                public void resume() {
                    panelMode = PANEL_COMMENT_PAGE;
                    commentFragment.onEditorStateChanged(request, request2);
                }
            });
            transaction.replace(commentContainer.getId(), commentFragment, DtCommentFragment.TAG);
            transaction.commit();
        } else {
            if (getPanelMode() == PANEL_REPLY_PAGE) {
                if (replyFragment != null) replyFragment.forwardToMessageBox(request, request2);
            }
            transaction.commit();
        }
    }

    /**
     * Builds the menu from scratch on each invalidateOptionsMenu. Group 7100 holds info, the more
     * submenu and refresh; group 7101 holds share, close, reopen and hide. Both groups first
     * follow menuVisible. Per-item rules then refine group 7101 once the topic is loaded; before
     * that, every item follows menuVisible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem infoItem = menu.add(7100, 7000, 0, R.string.chatroom_inner_menu_info);
        infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        infoItem.setIcon(R.drawable.ic_top_page_info);

        SubMenu subMenu = menu.addSubMenu(7100, 7001, 0, R.string.more);
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        subMenu.setIcon(R.drawable.ic_top_more);

        subMenu.add(7100, 7002, 0, R.string.poll_detail_refresh_title);
        MenuItem shareItem = subMenu.add(7101, 7003, 0, R.string.dt_menu_share);
        MenuItem closeItem = subMenu.add(7101, 7004, 0, R.string.dt_menu_close);
        MenuItem reopenItem = subMenu.add(7101, 7005, 0, R.string.dt_menu_reopen);
        MenuItem hideItem = subMenu.add(7101, 7006, 0, R.string.dt_menu_hide);

        menu.setGroupVisible(7100, menuVisible);
        subMenu.setGroupVisible(7100, menuVisible);
        menu.setGroupVisible(7101, menuVisible);
        subMenu.setGroupVisible(7101, menuVisible);

        if (adapter.getTopic() != null) {
            boolean isOwner = adapter.getTopic().authorUid.equals(credential.uid);
            // isOpen and isClosed are complements, so close and reopen are never visible together.
            // Both also require the user to be the topic author or to have canManage.
            boolean isOpen = adapter.getTopic().status.equals("");
            boolean isClosed = !adapter.getTopic().status.equals("");

            closeItem.setVisible(menuVisible && isOpen && (isOwner || canManage));
            reopenItem.setVisible(menuVisible && isClosed && (isOwner || canManage));
            shareItem.setVisible(menuVisible && (shareable || canManage));
            hideItem.setVisible(menuVisible && canManage);

            // A hidden topic hides all of group 7101, overriding the per-item choices above and
            // leaving info and refresh.
            if (adapter.getTopic().hidden) {
                menu.setGroupVisible(7101, false);
                subMenu.setGroupVisible(7101, false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the menu ids created in onCreateOptionsMenu; 7001 has no case here. Close, reopen
     * and hide each ask for confirmation, send a request, and on success show a toast, set a
     * result code and finish. The method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final AppDialog.Builder builder = new AppDialog.Builder(this);
        switch (item.getItemId()) {
            case 7000: {
                openPanel(PANEL_INFO_PAGE, null, -1);
                break;
            }
            case 7002: {
                onRefresh();
                break;
            }
            case 7003: {
                // Opens the chatroom picker under request code 103 with the credential, chatroom
                // id, topic id, list type and two int extras.
                Intent shareIntent = new Intent(this, ChatroomPickerActivity.class);
                shareIntent.putExtra(StringDecoder.decode(new byte[]{}), credential)
                        .putExtra(StringDecoder.decode(new byte[]{}), chatroomId)
                        .putExtra(StringDecoder.decode(new byte[]{}), dtId)
                        .putExtra(StringDecoder.decode(new byte[]{}), listType)
                        .putExtra(StringDecoder.decode(new byte[]{}), 3)
                        .putExtra(StringDecoder.decode(new byte[]{}), 103);
                startActivityForResult(shareIntent, 103);
                break;
            }
            case 7004: {
                builder.setTitle(App.getInstance().getFormattedString(R.string.dt_close_confirm_dialog_title, typeLabel));
                builder.setMessage(App.getInstance().getFormattedString(R.string.dt_close_confirm_dialog_content, typeLabel));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        closeTask = HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.DT_LIST,
                                RequestParams.threeStringParams(activity, ApiUrls.DT_CLOSE, getDtId(), "" + listType),
                                new ApiCallbacks.ResultCallback2() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // When ErrorHandler does not consume the error, a toast
                                        // names the failed action and the type, both in lower
                                        // case.
                                        if (!ErrorHandler.handle(activity, e, sourceKey)) {
                                            Toast.makeText(
                                                    activity,
                                                    App.getInstance().getFormattedString(R.string.dt_generic_fail_action_message,
                                                            App.getInstance().getResourceString(R.string.dt_menu_close).toLowerCase(), typeLabel.toLowerCase()),
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        Toast.makeText(activity, App.getInstance().getFormattedString(R.string.dt_close_success, typeLabel), Toast.LENGTH_SHORT).show();
                                        // Result 4 follows a successful close. Reopen uses 5, and
                                        // hide uses 6 with the topic id and sourceKey attached.
                                        setResult(4);
                                        finish();
                                    }
                                }
                        );
                    }
                });
                builder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null);
                builder.show();
                break;
            }
            case 7005: {
                builder.setTitle(App.getInstance().getFormattedString(R.string.dt_reopen_confirm_dialog_title, typeLabel));
                builder.setMessage(App.getInstance().getFormattedString(R.string.dt_reopen_confirm_dialog_content, typeLabel));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reopenTask = HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.DT_LIST,
                                RequestParams.threeStringParams(activity, ApiUrls.DT_REOPEN, getDtId(), "" + listType),
                                new ApiCallbacks.ResultCallback2() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        if (!ErrorHandler.handle(activity, e, sourceKey)) {
                                            Toast.makeText(
                                                    activity,
                                                    App.getInstance().getFormattedString(R.string.dt_generic_fail_action_message,
                                                            App.getInstance().getResourceString(R.string.dt_menu_reopen).toLowerCase(), typeLabel.toLowerCase()),
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        Toast.makeText(activity, App.getInstance().getFormattedString(R.string.dt_reopen_success, typeLabel), Toast.LENGTH_SHORT).show();
                                        setResult(5);
                                        finish();
                                    }
                                }
                        );
                    }
                });
                builder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null);
                builder.show();
                break;
            }
            case 7006: {
                builder.setTitle(App.getInstance().getFormattedString(R.string.dt_hide_confirm_dialog_title, typeLabel));
                builder.setMessage(App.getInstance().getFormattedString(R.string.dt_hide_confirm_dialog_content, typeLabel));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The hide request is built from listType, chatroomId and dtId. Close and
                        // reopen instead pass an action value with dtId and listType.
                        hideTask = HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.DT_LIST,
                                RequestParams.buildOptionalParams(activity, "" + listType, getChatroomId(), getDtId(), null, null),
                                new ApiCallbacks.ResultCallback2() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        if (!ErrorHandler.handle(activity, e, sourceKey)) {
                                            Toast.makeText(
                                                    activity,
                                                    App.getInstance().getFormattedString(R.string.dt_generic_fail_action_message,
                                                            App.getInstance().getResourceString(R.string.dt_menu_hide).toLowerCase(), typeLabel.toLowerCase()),
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        Toast.makeText(activity, App.getInstance().getFormattedString(R.string.dt_hide_success, typeLabel), Toast.LENGTH_SHORT).show();
                                        // The caller receives the topic id and sourceKey as two
                                        // extras with result 6.
                                        Intent data = new Intent();
                                        data.putExtra(StringDecoder.decode(new byte[]{}), getDtId());
                                        data.putExtra(StringDecoder.decode(new byte[]{}), sourceKey);
                                        setResult(6, data);
                                        finish();
                                    }
                                }
                        );
                    }
                });
                builder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null);
                builder.show();
                break;
            }
        }
        return false;
    }

    /**
     * Reads the launch extras, switches the account when asked, builds the views and adapter with
     * all its listeners, and starts the first load through onRefresh. The screen starts on the
     * default page with the comment button hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Without extras there is nothing to show, so the activity finishes before any view is
        // set. After finish() in onCreate the system skips onStart and onResume.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        sourceKey = extras.getString(StringDecoder.decode(new byte[]{}));
        chatroomId = extras.getString(StringDecoder.decode(new byte[]{}));
        dtId = extras.getString(StringDecoder.decode(new byte[]{}));
        shareable = extras.getBoolean(StringDecoder.decode(new byte[]{}));
        // listType must be present, because it is compared with equals below and concatenated into
        // request keys.
        listType = extras.getString(StringDecoder.decode(new byte[]{}));

        {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                // When this int extra equals 100, the account matching the uid and sub extras is
                // marked current in CredentialDatabase, and the credential is then loaded. A
                // SQLException is printed and the screen continues.
                int credentialId = intent.getExtras().getInt(StringDecoder.decode(new byte[]{}), 0);
                if (credentialId == 100) {
                    String sub = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
                    String uid = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
                    try {
                        CredentialDatabase.getInstance(this).markCurrentByUidAndSub(uid, sub);
                        credential = App.getInstance().loadCredential();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        typeLabel = listType.equals(DTListActivity.TYPE_DISCUSSION)
                ? App.getInstance().getResourceString(R.string.dt_discussion)
                : App.getInstance().getResourceString(R.string.dt_task);

        // Loaded again here whether or not the block above ran.
        credential = App.getInstance().loadCredential();
        setContentView(R.layout.activity_dt_detail);

        ViewGroup rootView = findViewById(R.id.rootView);
        ViewGroup fragmentContainer = findViewById(R.id.fragment_container);
        fullContainer = findViewById(R.id.fragment_container_full);
        commentContainer = findViewById(R.id.fragment_container_comment);

        toolbar = setupToolbar(R.id.toolbar, 0);
        detailPage = findViewById(R.id.detail_page);
        // The empty placeholder is removed from the detail page, so it is never drawn on this
        // screen.
        detailPage.removeView(findViewById(R.id.empty_placeholder));
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        commentButton = findViewById(R.id.dt_detail_comment_btn);
        infoPage = findViewById(R.id.info_page);

        messageToast = findViewById(R.id.message_toast);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageToast.getLayoutParams();
        // Bottom margin = the icon_size dimension, rounded, plus the value Clipboard.dpToPx
        // returns for 8.
        lp.bottomMargin = Math.round(App.getInstance().getResources().getDimension(R.dimen.icon_size)) + Clipboard.dpToPx(8f);
        messageToast.setLayoutParams(lp);

        // With no item animator, notifyItemChanged and notifyDataSetChanged redraw rows in place
        // without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new DTItemAdapter(this, listType);
        adapter.setTag(ADAPTER_TAG);
        // Runs when an attachment area or an image preview is tapped. More than one attachment
        // opens an AttachmentFragment over fullContainer with the ids that locate the item. A
        // topic gives its own id as parent, a comment gives its parent and its own id, and a reply
        // gives its parent, its parentUid and its own id. Exactly one attachment goes to
        // handleAttachmentClick, and zero does nothing. It returns null because there is no
        // delayed task.
        adapter.setContentListener(new DTItemAdapter.ItemClickListener() {
            @Override
            public Runnable onItemClick(View view, final DTItem item, final int index, final DTItemAdapter adapter) {
                if (item.attachments.size() > 1) {
                    String parentId = null;
                    String commentId = null;
                    String replyId = null;
                    if (item instanceof DTItem.Topic) {
                        parentId = item.id;
                    }
                    if (item instanceof DTItem.Comment) {
                        DTItem.Comment comment = (DTItem.Comment) item;
                        parentId = comment.parentId;
                        commentId = item.id;
                    }
                    if (item instanceof DTItem.Reply) {
                        DTItem.Reply reply = (DTItem.Reply) item;
                        parentId = reply.parentId;
                        commentId = reply.parentUid;
                        replyId = item.id;
                    }
                    AttachmentFragment attachmentFragment = AttachmentFragment.newInstance(activity, item.attachments, parentId, listType, commentId, replyId, readOnly);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(fullContainer.getId(), attachmentFragment, AttachmentFragment.broadcastAction);
                    transaction.commit();
                    openPanel(PANEL_ATTACHMENT_PAGE, item, -1);
                } else if (item.attachments.size() == 1) {
                    // Listen once for download progress of single attachments
                    if (!adapter.isReceiverRegistered()) {
                        // The receiver filters on the adapter tag and is registered at most once
                        // per adapter. Each broadcast carries an adapter position and a download
                        // state, which is written into the first attachment of the item at that
                        // position before that row is redrawn.
                        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                int position = intent.getExtras().getInt(StringDecoder.decode(new byte[]{}));
                                // position is an adapter position, so getItemAt maps it past the
                                // header and total-count rows.
                                DTItem.Attachment attachment = adapter.getItemAt(position).attachments.getByIndex(0);
                                attachment.downloadState = intent.getExtras().getInt(StringDecoder.decode(new byte[]{}));

                                adapter.notifyItemChanged(position);
                            }
                        }, new IntentFilter(adapter.getTag()));
                        adapter.setReceiverRegistered(true);
                    }

                    AttachmentFragment.handleAttachmentClick(activity, item.attachments.getByIndex(0), adapter, index, fullContainer, credential, activity.getSupportFragmentManager(), listType, adapter.getTag(), readOnly);
                }
                return null;
            }
        });
        // The reply button and the reply count open the same reply panel for the tapped comment,
        // with its adapter position.
        adapter.setReplyListener(new DTItemAdapter.ItemClickListener() {
            @Override
            public Runnable onItemClick(View view, DTItem item, int index, DTItemAdapter adapter) {
                // comment reply button clicked
                openPanel(PANEL_REPLY_PAGE, item, index);
                return null;
            }
        });
        adapter.setReplyCountListener(new DTItemAdapter.ItemClickListener() {
            @Override
            public Runnable onItemClick(View view, DTItem item, int index, DTItemAdapter adapter) {
                // comment reply count clicked
                openPanel(PANEL_REPLY_PAGE, item, index);
                return null;
            }
        });
        // SupportClickListener changes the support state locally and returns a request task, which
        // bindListeners posts after a delay.
        adapter.setSupportListener(new SupportClickListener(this));
        // Opens StaffPickerActivity with the supporters' uids as a set, so duplicates collapse.
        // The label is singular for exactly one supporter and plural otherwise. The bundle comes
        // from BundleRegistry and is filled in place, then its contents are copied into the
        // intent.
        adapter.setSupportCountListener(new DTItemAdapter.ItemClickListener() {
            @Override
            public Runnable onItemClick(View view, DTItem item, int index, DTItemAdapter adapter) {
                // supports count button clicked
                Intent intent = new Intent(DTDetailActivity.this, StaffPickerActivity.class);
                Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.staffPickerKey);
                HashSet<String> uidSet = new HashSet<>();
                for (int i = 0; i < item.supporters.length(); i++) {
                    uidSet.add(item.supporters.optString(i));
                }
                bundle.putSerializable(StringDecoder.decode(new byte[]{}), uidSet);
                String str = item.supporters.length() == 1
                        ? App.getInstance().getFormattedString(R.string.dt_detail_Support, item.supporters.length())
                        : App.getInstance().getFormattedString(R.string.dt_detail_Supports, item.supporters.length());
                bundle.putString(StringDecoder.decode(new byte[]{}), str);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DTDetailActivity.this.startActivity(intent);
                return null;
            }
        });
        // Opens the item menu with the topic status, whether the current user wrote the topic, and
        // shareable. It returns true, so the long press is consumed.
        adapter.setLongClickListener(new DTItemAdapter.ItemMenuListenerLong() {
            @Override
            public boolean onItemLongClick(View view, final DTItem item, int index, final DTItemAdapter adapter) {
                ItemMenuDialog.show(
                        DTDetailActivity.this,
                        item,
                        adapter.getTopic().status,
                        adapter.getTopic().authorUid.equals(credential.uid),
                        shareable,
                        new ItemMenuDialog.ItemMenuListener() {
                            @Override
                            public void onCopy(DTItem item) {
                                ClipboardManager clipboard = (ClipboardManager) DTDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(StringDecoder.decode(new byte[]{}), item.content);
                                clipboard.setPrimaryClip(clip);
                            }

                            @Override
                            public void onTogglePin(DTItem item) {
                                if (!(item instanceof DTItem.Comment)) {
                                    return;
                                }
                                DTItem.Comment comment = (DTItem.Comment) item;
                                final boolean hide = !comment.hidden;
                                String mode = hide
                                        ? StringDecoder.decode(new byte[]{})
                                        : StringDecoder.decode(new byte[]{});
                                String endpoint = mode
                                        + StringDecoder.decode(new byte[]{})
                                        + listType
                                        + StringDecoder.decode(new byte[]{});
                                String kuid = item.id;
                                String duid = comment.parentId == null ? adapter.getTopic().id : comment.parentId;
                                HttpRequests.getAsyncOnCurrentLooper(
                                        DTDetailActivity.this,
                                        ApiUrls.DT_LIST,
                                        RequestParams.buildOptionalThreeParams(DTDetailActivity.this, endpoint, getChatroomId(), duid, kuid),
                                        new ApiCallbacks.ResultCallback2() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                handleError(e);
                                            }

                                            @Override
                                            public void onSuccess(Object o) {
                                                adapter.setLoading(true);
                                                DTDetailActivity.this.reloadComments();
                                            }
                                        });
                            }
                        });
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(this);
        dividerBuilder.setDrawableRes(0, R.drawable.separator_grey_10dp);
        dividerBuilder.setOrientation(1);
        recyclerView.addItemDecoration(dividerBuilder.build());

        // onScrolled also fires after layout changes while the state is idle. Those calls return
        // at once, so only real scrolling triggers paging or the pending reload.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) return;
                // Load the next page of comments when the last row is reached
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !swipeRefreshLayout.isRefreshing()
                        && adapter.hasMoreComments()
                        && !adapter.isLoading()
                        && (commentsTask == null || commentsTask.isFinished())) {
                    // Paging needs all of these: the last row is visible, no refresh is running,
                    // the server reported more comments, nothing is loading, and no page request
                    // is pending. The count used by scrollToPosition already includes the progress
                    // row once loading is set.
                    adapter.setLoading(true);
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    // The last stored item is cast to DTItem.Comment, and its minCursor and
                    // maxCursor are passed so the next batch of 20 follows it.
                    DTItem lastItem = (DTItem.Comment) adapter.getItems().getByIndex(adapter.getItems().size() - 1);
                    String listKey = StringDecoder.decode(new byte[]{}) + listType + StringDecoder.decode(new byte[]{});
                    commentsTask = requestComments(DTDetailActivity.this, false, listKey, false, false, 20, lastItem.minCursor, lastItem.maxCursor, dtId);
                }
                // Reload when scrolled back to the top after new comments were announced
                if (reloadOnTopPending
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 1
                        && !swipeRefreshLayout.isRefreshing()
                        && !adapter.isLoading()
                        && (commentsTask == null || commentsTask.isFinished())) {
                    // Row 1 being the first completely visible row means the list is back next to
                    // the header. The flag is cleared before the reload, so the reload happens
                    // once.
                    reloadOnTopPending = false;
                    adapter.setLoading(true);
                    recyclerView.scrollToPosition(0);
                    onRefresh();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPanel(PANEL_COMMENT_PAGE, null, -1);
            }
        });
        // Initial state before the first load: menus shown, default page, no management rights and
        // no pending count. The comment button stays hidden until onRefresh learns whether the
        // topic accepts comments.
        menuVisible = true;
        panelMode = PANEL_DEFAULT_PAGE;
        canManage = false;
        newCommentCount = 0;

        commentButton.setVisibility(View.GONE);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh stays disabled until one of the requestComments callbacks re-enables it.
        swipeRefreshLayout.setEnabled(false);

        HttpRequests.getAsyncOnCurrentLooper(
                this,
                ApiUrls.DT_LIST,
                RequestParams.buildParamsWithThreeStrings(this, "" + listType, dtId, "1"),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        if (!ErrorHandler.handle(DTDetailActivity.this, e, sourceKey)) {
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(0);
                                    finish();
                                }
                            };
                            AppDialog.showGeneralError(DTDetailActivity.this, clickListener, clickListener);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        newCommentCount = 0;
                        if (o instanceof JSONObject) {
                            JSONObject json = (JSONObject) o;
                            DTItem.Topic topic = new DTItem.Topic(json);
                            // canManage and readOnly come from two string fields of the topic
                            // response, each compared with a fixed value.
                            canManage = json.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
                            readOnly = json.optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));

                            // Each topic attachment is prepared with the credential, chatroom id
                            // and topic id, and with no comment or reply id.
                            if (topic.attachments != null) {
                                for (int i = 0; i < topic.attachments.size(); i++) {
                                    topic.attachments.getByIndex(i).prepare(activity, credential, getChatroomId(), topic.id, null, null);
                                }
                            }

                            // Topic and header are set before reloadComments and before any row
                            // binds, because bindItem reads headerItem.id and topic.status.
                            adapter.setTopic(topic);
                            adapter.setHeaderItem(topic);
                            adapter.setLoading(true);
                            reloadComments();
                            bindTopicInfo(adapter.getTopic());

                            // The comment button shows only when the status comparison holds, the
                            // topic is not hidden and readOnly is false.
                            boolean enableComment = topic.status.equals("") && !topic.hidden;
                            commentButton.setVisibility(enableComment && !readOnly ? View.VISIBLE : View.GONE);
                            invalidateOptionsMenu();
                            // Cancels notifications for this topic now that its latest state has
                            // been loaded.
                            NotificationPublisher.cancelDtNotifications(getApplicationContext(), getDtId());
                        }
                    }
                }
        );

    }

    /**
     * Fetches one batch of top-level comments. isClean empties the list first and disables swipe
     * refresh. Pinned comments are placed at their index in the response, replacing any copy with
     * the same id. Unpinned comments are appended only when their id is not yet listed, and only
     * unpinned responses update hasMoreComments. Each outcome stops refreshing, re-enables swipe
     * and clears loading. topicId is stored as each comment's chatroom id and is the attachment
     * parent when a comment has no parentId.
     */
    public final RequestTask requestComments(final Context context, boolean isClean, String prefix, final boolean isPinned, boolean receivedOnly, int batch, long minCursor, long cursor, final String topicId) {
        if (isClean) {
            swipeRefreshLayout.setEnabled(false);
            adapter.getItems().clear2();
        }
        return HttpRequests.getAsyncOnCurrentLooper(
                context,
                ApiUrls.DT_LIST,
                RequestParams.timeRangeParams(context, prefix, isPinned, receivedOnly, batch, minCursor, cursor, topicId, (String) null),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                        adapter.setLoading(false);
                        handleError(e);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        JSONObject json = (JSONObject) o;
                        // If either of the two expected fields is null, loading stops and the list
                        // is redrawn unchanged.
                        if (json.isNull(StringDecoder.decode(new byte[]{})) || json.isNull(StringDecoder.decode(new byte[]{}))) {
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setEnabled(true);
                            adapter.setLoading(false);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        JSONArray dIds = json.optJSONArray(StringDecoder.decode(new byte[]{}));
                        JSONObject dObjects = json.optJSONObject(StringDecoder.decode(new byte[]{}));

                        for (int i = 0; i < dIds.length(); i++) {
                            String dId = dIds.optString(i);
                            DTItem.Comment item = new DTItem.Comment(dObjects.optJSONObject(dId));
                            item.setId(dId);
                            item.setTopLevel(true);
                            item.setChatroomId(topicId);
                            item.setPinned(isPinned);
                            if (item.attachments != null) {
                                for (int x = 0; x < item.attachments.size(); x++) {
                                    DTItem.Attachment attachment = (DTItem.Attachment) item.attachments.getByIndex(x);
                                    attachment.prepare(context, credential, getChatroomId(), (item.parentId == null) ? topicId : item.parentId, item.id, null);
                                }
                            }
                            // Pinned comments go to their fixed place, the others are appended once
                            if (isPinned) {
                                if (adapter.getItems().getSequence().contains(dId)) {
                                    adapter.getItems().removeKey(dId);
                                }
                                // Example: pinned ids a and b arrive, so a goes to index 0 and b
                                // to index 1. If b was already further down the list it is removed
                                // first, so it appears once.
                                adapter.getItems().insertAt(item, dId, i);
                            } else {
                                // An unpinned id that is already present, from the pinned request
                                // or an earlier page, is not added again.
                                if (!adapter.getItems().getSequence().contains(dId)) {
                                    adapter.getItems().append(item, dId);
                                }
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                        adapter.setLoading(false);
                        if (!isPinned) {
                            adapter.setHasMoreComments(json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Reloads comments in two requests that share one list key. The first is a clean pinned
     * request with batch and cursors 0, which empties the list. The second asks for the first 20
     * unpinned comments, but only when no page request is pending. The pinned request is not kept
     * in commentsTask, so it never blocks paging.
     */
    public final void reloadComments() {
        String listKey = StringDecoder.decode(new byte[]{}) + listType + StringDecoder.decode(new byte[]{});
        requestComments(this, true, listKey, true, false, 0, 0, 0, dtId);
        if (commentsTask == null || commentsTask.isFinished()) {
            commentsTask = requestComments(this, false, listKey, false, false, 20, 0, 0, dtId);
        }
    }

    /**
     * Returns whether ErrorHandler consumed the error. Callers that ignore the result leave any
     * fallback to ErrorHandler.
     */
    public boolean handleError(Exception e) {
        return ErrorHandler.handle(this, e, sourceKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerUpdateReceiver();
    }

    /**
     * Cancels this topic's notifications each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        NotificationPublisher.cancelDtNotifications(this, dtId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterUpdateReceiver();
    }

    /**
     * Back closes layers from the top: an open photo viewer first, then the page given by
     * panelMode. Only the default page finishes the activity, with result 0.
     */
    @Override
    public void onBackPressed() {
        Fragment photos = activity.getSupportFragmentManager().findFragmentByTag(PhotoViewerFragment.LOOKUP_KEY);
        if (photos instanceof PhotoViewerFragment) {
            ((PhotoViewerFragment) photos).onClose();
            return;
        }

        // When App's activity stack holds only this activity, MainActivity is started. This
        // happens in every panel mode, before the mode is handled.
        if (App.getInstance().activityStack.getActivityCount() == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        switch (panelMode) {
            case PANEL_DEFAULT_PAGE: {
                setResult(0);
                finish();
                break;
            }
            case PANEL_INFO_PAGE: {
                openPanel(PANEL_DEFAULT_PAGE, null, -1);
                break;
            }
            case PANEL_COMMENT_PAGE: {
                commentFragment.dismissInput();
                break;
            }
            case PANEL_REPLY_PAGE: {
                replyFragment.dismissMessageBox();
                break;
            }
            // The attachment fragment first pops its own child. Only when popChildFragment returns
            // true does panelMode go back to the default page.
            case PANEL_ATTACHMENT_PAGE: {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AttachmentFragment.broadcastAction);
                if (fragment != null) {
                    if (((AttachmentFragment) fragment).popChildFragment()) {
                        panelMode = 0;
                    }
                }
                break;
            }
        }
    }

    /**
     * Forwards results to the editor fragment that is open. In any other mode, which includes a
     * share result under 103 sent from the default page, nothing more happens here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (panelMode == PANEL_COMMENT_PAGE) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        } else if (panelMode == PANEL_REPLY_PAGE) {
            replyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adapter for the detail list. Row 0 is the topic header, row 1 is the total-count row once
     * comments exist, then come the comments, and a progress row sits at the end while loading.
     * items, loading and context come from BaseRecyclerAdapter. The activity sets the listeners,
     * and bindListeners reads them when a click happens.
     */
    public static class DTItemAdapter extends BaseRecyclerAdapter<DTItem> {
        public Credential credential;
        /**
         * Item shown in row 0. bindItem compares ids with it so the header never uses the image
         * preview.
         */
        public DTItem headerItem;
        public ItemClickListener supportListener;
        public ItemClickListener replyListener;
        public ItemClickListener contentListener;
        public ItemClickListener supportCountListener;
        public ItemClickListener replyCountListener;
        public ItemMenuListenerLong longClickListener;
        public DTItem.Topic topic;
        public String tag;
        /**
         * True once the activity has registered the download-state receiver for this adapter's
         * tag, which prevents a second registration.
         */
        public boolean receiverRegistered;
        /**
         * Set from unpinned comment responses. The scroll listener pages only while it is true,
         * and a support success reloads the detail only while it is true.
         */
        public boolean hasMoreComments;
        public String listType;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;

        }

        /**
         * Loads the credential used for profile images and supporter checks. Listeners, topic and
         * tag start null, so the activity must set them before binding and clicks.
         */
        public DTItemAdapter(Context context, String lst) {
            super(context);
            this.credential = App.getInstance().loadCredential();
            this.supportListener = null;
            this.replyListener = null;
            this.contentListener = null;
            this.supportCountListener = null;
            this.replyCountListener = null;
            this.topic = null;
            this.tag = null;
            this.receiverRegistered = false;
            this.hasMoreComments = false;
            this.listType = lst;
        }

        public boolean hasMoreComments() {
            return hasMoreComments;
        }

        public boolean isReceiverRegistered() {
            return receiverRegistered;
        }

        public void setReceiverRegistered(boolean receiverRegistered) {
            this.receiverRegistered = receiverRegistered;
        }

        public void setHasMoreComments(boolean hasMoreComments) {
            this.hasMoreComments = hasMoreComments;
        }

        /**
         * Example: 3 comments while loading gives 3 + 1 + 1 + 1 = 6 rows. With no comments and no
         * loading, only the header row remains.
         */
        @Override
        public int getItemCount() {
            int size = items.size() + 1; // Include header
            if (items.size() > 0) size++; // Include total comment count
            if (loading) size++;
            return size;
        }

        /**
         * Returns 2 for the header, 1 for the progress row, 3 for the total-count row and 0 for
         * items, checked in that order. Row 1 is the total row only when the topic has at least
         * one reply.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 2;
            if (loading && position == getItemCount() - 1) return 1;
            if (topic != null && topic.replyCount > 0 && position == 1) return 3;
            return 0;
        }

        public DTItem.Topic getTopic() {
            return topic;
        }

        public ItemClickListener getSupportListener() {
            return supportListener;
        }

        public ItemClickListener getReplyListener() {
            return replyListener;
        }

        public ItemClickListener getContentListener() {
            return contentListener;
        }

        public ItemClickListener getSupportCountListener() {
            return supportCountListener;
        }

        public ItemClickListener getReplyCountListener() {
            return replyCountListener;
        }

        public ItemMenuListenerLong getLongClickListener() {
            return longClickListener;
        }

        public void setSupportListener(ItemClickListener supportListener) {
            this.supportListener = supportListener;
        }

        public void setReplyListener(ItemClickListener replyListener) {
            this.replyListener = replyListener;
        }

        public void setLongClickListener(ItemMenuListenerLong iml) {
            this.longClickListener = iml;
        }

        public void setHeaderItem(DTItem headerItem) {
            this.headerItem = headerItem;
        }

        public void setSupportCountListener(ItemClickListener supportCountListener) {
            this.supportCountListener = supportCountListener;

        }

        public void setReplyCountListener(ItemClickListener replyCountListener) {
            this.replyCountListener = replyCountListener;

        }

        public void setContentListener(ItemClickListener contentListener) {
            this.contentListener = contentListener;

        }

        public void setTopic(DTItem.Topic topic) {
            this.topic = topic;
        }

        /**
         * Types 1 and 3 get their own holders; every other type, including the header type 2,
         * shares the topic-and-comment layout. A new holder has no adapter position yet, so
         * bindListeners receives -1 and each click looks up the position when it happens.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder cleg;
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (viewType) {
                case 1: {
                    cleg = new BaseRecyclerAdapter.ProgressViewHolder(inflater.inflate(R.layout.comp_listitem_progressbar, viewGroup, false));
                    break;
                }
                case 3: {
                    cleg = new TotalCommentViewHolder(inflater.inflate(R.layout.comp_listitem_detail_total_comment, viewGroup, false));
                    break;
                }
                default: {
                    cleg = new ItemViewHolder(inflater.inflate(R.layout.comp_listitem_dt_detail_topic_and_comment, viewGroup, false));
                    bindListeners(this, (ItemViewHolder) cleg, cleg.getAdapterPosition());
                }
            }
            return cleg;
        }

        /**
         * A null item from getItemAt hides the row's root view; bindItem makes it visible again
         * when the holder is reused.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder cleg, int position) {
            if (cleg instanceof TotalCommentViewHolder) {
                TotalCommentViewHolder tc = (TotalCommentViewHolder) cleg;
                // Uses the singular format for exactly one comment and the plural otherwise. A
                // null topic or zero count sets a fixed text instead.
                if (topic == null || topic.replyCount == 0) {
                    tc.totalCommentText.setText(StringDecoder.decode(new byte[]{}));
                } else {
                    if (topic.replyCount == 1) {
                        tc.totalCommentText.setText(App.getInstance().getFormattedString(R.string.dt_detail_total_comment, topic.replyCount));
                    } else {
                        tc.totalCommentText.setText(App.getInstance().getFormattedString(R.string.dt_detail_total_comments, topic.replyCount));
                    }
                }
            }
            if (cleg instanceof ItemViewHolder) {
                ItemViewHolder ic = (ItemViewHolder) cleg;
                DTItem item = getItemAt(position);
                if (item == null) {
                    ic.root.setVisibility(View.GONE);
                    return;
                }
                bindItem(ic, item);
            }
        }

        /**
         * Binds every part of the row on each call, resetting visibility first, because holders
         * are reused across topic, comment and reply rows. It needs topic and headerItem set;
         * onRefresh sets both before the comments load.
         */
        public void bindItem(final ItemViewHolder holder, DTItem item) {
            holder.root.setVisibility(View.VISIBLE);
            holder.supportCountText.setVisibility(View.GONE);

            // Info section
            ProfileImageRequest request = new ProfileImageRequest(credential, item.authorUid, item.authorSub);
            ImageLoader.getInstance(context).displayResource(request, holder.profileImage,
                    R.drawable.ic_profile_prlacehoder1_png, null, false);
            holder.timeText.setText(DateFormatter.format(item.createdAt, false));
            holder.usernameText.setText(item.authorName);

            // Content section
            holder.contentText.setText(item.content);
            holder.viewMoreText.setVisibility(View.GONE);

            // Attachment section
            if (item.attachments == null || item.attachments.size() == 0) {
                holder.attachmentWrap.setVisibility(View.GONE);
                holder.imagePreviewWrap.setVisibility(View.GONE);
            } else if (item.attachments.size() > 1) {
                holder.attachmentWrap.setVisibility(View.VISIBLE);
                holder.attachmentMultiple.setVisibility(View.VISIBLE);
                holder.attachmentSingle.setVisibility(View.GONE);
                holder.attachmentCountText.setText(App.getInstance().getFormattedString(R.string.dt_detail_attachments, item.attachments.size()));
                holder.imagePreviewWrap.setVisibility(View.GONE);
            } else if (item.attachments.size() == 1) {
                final DTItem.Attachment attachment = (DTItem.Attachment) item.attachments.getByIndex(0);
                // Single images are shown as a preview, except on the header item
                if (attachment.type.equals("0") && !headerItem.id.equals(item.id)) {
                    holder.attachmentWrap.setVisibility(View.GONE);
                    holder.attachmentMultiple.setVisibility(View.GONE);
                    holder.attachmentSingle.setVisibility(View.GONE);
                    holder.imagePreviewWrap.setVisibility(View.VISIBLE);

                    // Loads the image through a CloudRequest built from the attachment's source,
                    // ids and file id plus listType. The progress bar hides on success and stays
                    // visible on error.
                    ImageLoader.getInstance(context).displayResource(
                            new CloudRequest(App.getInstance().loadCredential(),
                                    attachment.sourceType,
                                    attachment.sourceId,
                                    attachment.parentId,
                                    attachment.itemId,
                                    listType,
                                    attachment.fileId),
                            holder.imagePreview,
                            R.drawable.other_placeholder_image,
                            new ImageLoader.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.imageProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                }
                            },
                            false
                    );
                } else {
                    // Any other single attachment, and a single image on the header, shows the
                    // file row filled by AttachmentFragment.bindAttachmentView.
                    holder.attachmentWrap.setVisibility(View.VISIBLE);
                    holder.attachmentMultiple.setVisibility(View.GONE);
                    holder.attachmentSingle.setVisibility(View.VISIBLE);
                    holder.imagePreviewWrap.setVisibility(View.GONE);

                    AttachmentFragment.bindAttachmentView(
                            context,
                            attachment,
                            holder.attachmentFileName,
                            holder.attachmentFileSize,
                            holder.attachmentIcon,
                            holder.attachmentStateIcon,
                            holder.attachmentWrap
                    );
                }
            }

            // Support & reply section
            // Mark the support button when the current user is among the supporters
            holder.supportButton.setSelected(false);
            // setSelected on the button layout also selects its child views, and
            // SupportClickListener later reads the current state from the icon's selection.
            for (int i = 0; i < item.supporters.length(); i++) {
                if (credential.uid.equals(item.supporters.optString(i))) {
                    holder.supportButton.setSelected(true);
                }
            }

            // Looks up the chatroom by the current account and topic.chatroomKey. A SQLException
            // leaves the flag false.
            boolean isAllowedOnChatroom = false;
            try {
                isAllowedOnChatroom = ChatroomDbHelper.getInstance().findChatroom(credential.uid, credential.sub, topic.chatroomKey).canSpeak(App.getInstance().loadCredential().isGuest());
            } catch (SQLException ignored) {
                ignored.printStackTrace();
            }

            // The status index is computed the same way as in bindTopicInfo. It decides, together
            // with the hidden flag, whether the support icon and reply button are activated, and
            // SupportClickListener ignores taps while the icon is not activated.
            String status = topic.status;
            int statusIndex = -1;
            int hashCode = status.hashCode();
            if (hashCode == 102) {
                if (status.equals("")) statusIndex = 0;
            } else if (hashCode == 110) {
                if (status.equals("")) statusIndex = 2;
            } else if (hashCode == 117) {
                if (status.equals("")) statusIndex = 1;
            }
            if (statusIndex != 0) {
                holder.supportIcon.setActivated(!topic.hidden && !isAllowedOnChatroom);
                holder.replyButton.setActivated(!topic.hidden);
            } else {
                holder.supportIcon.setActivated(false);
                holder.replyButton.setActivated(false);
            }

            // The topic row gets the topic background, no pin icon, a status line and a supporter
            // label, and no reply controls.
            if (item instanceof DTItem.Topic) {
                holder.root.setPadding(0, 0, 0, 0);
                DTItem.Topic t = (DTItem.Topic) item;

                holder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.dt_detail_topic_bg));
                holder.pinIcon.setVisibility(View.GONE);

                if (t.hidden) {
                    holder.statusText.setText(App.getInstance().getResourceString(R.string.poll_list_status_hidden));
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    String topicStatus = t.status;
                    int topicStatusIndex = -1;
                    int topicHashCode = topicStatus.hashCode();
                    if (topicHashCode == 102) {
                        if (topicStatus.equals("")) topicStatusIndex = 0;
                    } else if (topicHashCode == 110) {
                        if (topicStatus.equals("")) topicStatusIndex = 2;
                    } else if (topicHashCode == 117) {
                        if (topicStatus.equals("")) topicStatusIndex = 1;
                    }
                    if (topicStatusIndex == 0) {
                        holder.statusText.setText(App.getInstance().getFormattedString(R.string.dt_detail_status, App.getInstance().getResourceString(R.string.dt_detail_discussion_status_closed)));
                        holder.statusText.setVisibility(View.VISIBLE);
                    } else if (topicStatusIndex == 1) {
                        holder.statusText.setText(App.getInstance().getFormattedString(R.string.dt_detail_status, App.getInstance().getResourceString(R.string.dt_detail_discussion_status_open)));
                        holder.statusText.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusText.setVisibility(View.GONE);
                    }
                }

                holder.supportText.setVisibility(t.supporters.length() > 0 ? View.VISIBLE : View.GONE);
                // The label is plural above one supporter and singular otherwise; with zero
                // supporters it is hidden anyway.
                String sCountTitle = t.supporters.length() > 1
                        ? App.getInstance().getFormattedString(R.string.dt_detail_supports, t.supporters.length())
                        : App.getInstance().getFormattedString(R.string.dt_detail_support, t.supporters.length());
                holder.supportText.setText(sCountTitle);

                // Hide comment controls of topic
                holder.replyButton.setVisibility(View.GONE);
                holder.replyCountText.setVisibility(View.GONE);
            } else if (item instanceof DTItem.Comment) {
                holder.root.setPadding(0, 0, 0, 0);
                DTItem.Comment comment = (DTItem.Comment) item;

                holder.root.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                holder.pinIcon.setVisibility(comment.hidden ? View.VISIBLE : View.GONE);

                holder.statusText.setVisibility(View.GONE);

                holder.supportText.setVisibility(comment.supporters.length() > 0 ? View.VISIBLE : View.GONE);
                String sCountTitle = comment.supporters.length() > 1
                        ? App.getInstance().getFormattedString(R.string.dt_detail_supports, comment.supporters.length())
                        : App.getInstance().getFormattedString(R.string.dt_detail_support, comment.supporters.length());
                // When a comment allows replies and has at least one, a fixed suffix is appended
                // to its support label.
                if (comment.allowReplies && comment.replyCount > 0)
                    sCountTitle += (StringDecoder.decode(new byte[]{}));
                holder.supportText.setText(sCountTitle);

                if (comment.allowReplies) {
                    // The reply button's visibility also depends on the topic status comparison.
                    // The count text shows only with at least one reply, in plural form above one.
                    holder.replyButton.setVisibility(topic.status.equals("") && comment.replyCount == 0 ? View.GONE : View.VISIBLE);
                    holder.replyCountText.setVisibility(comment.replyCount > 0 ? View.VISIBLE : View.GONE);
                    holder.replyCountText.setText(comment.replyCount > 1
                            ? App.getInstance().getFormattedString(R.string.dt_details_replies, comment.replyCount)
                            : App.getInstance().getFormattedString(R.string.dt_details_reply, comment.replyCount));
                } else {
                    holder.replyButton.setVisibility(View.GONE);
                    holder.replyCountText.setVisibility(View.GONE);
                }
            } else {
                // Reply rows are indented by Clipboard.dpToPx(context, 60), have no pin or status,
                // and carry no reply controls.
                holder.root.setPadding(Clipboard.dpToPx(context, 60), 0, 0, 0);
                DTItem.Reply reply = (DTItem.Reply) item;

                holder.root.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                holder.pinIcon.setVisibility(View.GONE);

                holder.statusText.setVisibility(View.GONE);

                holder.supportText.setVisibility(reply.supporters.length() > 0 ? View.VISIBLE : View.GONE);
                String sCountTitle = reply.supporters.length() > 1
                        ? App.getInstance().getFormattedString(R.string.dt_detail_supports, reply.supporters.length())
                        : App.getInstance().getFormattedString(R.string.dt_detail_support, reply.supporters.length());
                holder.supportText.setText(sCountTitle);

                holder.replyButton.setVisibility(View.GONE);
                holder.replyCountText.setVisibility(View.GONE);
            }
        }

        /**
         * Maps an adapter position to data. Type 0 rows read items at position - 2, row 0 returns
         * headerItem, and the progress and total rows return null. Example: position 4 reads items
         * index 2.
         */
        public DTItem getItemAt(int position) {
            switch (getItemViewType(position)) {
                case 0: {
                    // Rows 0 and 1 are the header and the total comment count
                    return items.getByIndex(position - 2);
                }
                case 2: {
                    return headerItem;
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * Wires the clicks for one holder once, when it is created. Each handler uses the captured
         * position or, when that is negative, the holder's current adapter position, and does
         * nothing if that is still negative, such as for a removed row. Listeners are read from
         * the adapter at click time, so they must be set before the first click.
         */
        public static void bindListeners(final DTItemAdapter adapter, final ItemViewHolder holder, final int position) {
            holder.viewMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws the row and lifts the content's line limit. The next bind hides
                    // viewMoreText again.
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    adapter.notifyItemChanged(index);
                    holder.viewMoreText.setVisibility(View.GONE);
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                }
            });
            holder.imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    adapter.contentListener.onItemClick(view, item, index, adapter);
                }
            });
            holder.attachmentWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    adapter.contentListener.onItemClick(view, item, index, adapter);
                }
            });
            // Each holder's support button keeps its own handler and pending task. Example: two
            // quick taps turn support on and then off locally. The first task is removed before it
            // runs, and only the second, carrying the final state, is sent 500 ms later.
            holder.supportButton.setOnClickListener(new View.OnClickListener() {
                private final Handler handler = new Handler();
                private Runnable pendingTask;

                @Override
                public void onClick(View view) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    // Debounce repeated taps: only the last one is sent
                    handler.removeCallbacks(pendingTask);
                    pendingTask = adapter.supportListener.onItemClick(view, item, index, adapter);
                    handler.postDelayed(pendingTask, 500L);
                }
            });
            holder.supportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    adapter.supportCountListener.onItemClick(view, item, index, adapter);
                }
            });
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    adapter.replyListener.onItemClick(view, item, index, adapter);
                }
            });
            holder.replyCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return;
                    DTItem item = adapter.getItemAt(index);
                    adapter.replyCountListener.onItemClick(view, item, index, adapter);
                }
            });
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int index = position;
                    if (index < 0) index = holder.getAdapterPosition();
                    if (index < 0) return false;
                    DTItem item = adapter.getItemAt(index);
                    return adapter.longClickListener.onItemLongClick(v, item, index, adapter);
                }
            });
        }

        /**
         * Returns a task for the caller to run later, or null. Only the support button click
         * schedules the returned task.
         */
        public interface ItemClickListener {
            Runnable onItemClick(View view, DTItem item, int index, DTItemAdapter adapter);
        }

        /**
         * Returns whether the long press was consumed; the root view passes that result on to the
         * system.
         */
        public interface ItemMenuListenerLong {
            boolean onItemLongClick(View view, DTItem item, int index, DTItemAdapter adapter);
        }

        /**
         * Holds the views of the layout shared by topic, comment and reply rows, looked up once
         * per holder.
         */
        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            public final View root;

            // Info section
            public final ImageView pinIcon;
            public final RoundedImageView profileImage;
            public final TextView usernameText;
            public final TextView timeText;
            public final TextView statusText;

            // Content section
            public final TextView contentText;
            public final TextView viewMoreText;

            // Attachment section
            public final FrameLayout attachmentWrap;
            public final LinearLayout attachmentMultiple;
            public final TextView attachmentCountText;
            public final LinearLayout attachmentSingle;
            public final ImageView attachmentIcon;
            public final TextView attachmentFileName;
            public final TextView attachmentFileSize;
            public final ImageView attachmentStateIcon;
            public final RelativeLayout imagePreviewWrap;
            public final ImageView imagePreview;
            public final ProgressBar imageProgress;


            // Support & reply section
            public final LinearLayout supportButton;
            public final ImageView supportIcon;
            public final TextView supportCountText;
            public final ImageView replyButton;
            public final TextView supportText;
            public final TextView replyCountText;

            public ItemViewHolder(View v) {
                super(v);
                this.root = v;

                // Info section
                this.pinIcon = root.findViewById(R.id.comment_pin);
                this.profileImage = root.findViewById(R.id.profile_pic);
                this.usernameText = root.findViewById(R.id.username);
                this.timeText = root.findViewById(R.id.time);
                this.statusText = root.findViewById(R.id.status);

                // Content section
                this.contentText = root.findViewById(R.id.content);
                this.viewMoreText = root.findViewById(R.id.view_more);

                // Attachment section
                this.attachmentWrap = root.findViewById(R.id.attachment_wrap);
                this.attachmentMultiple = root.findViewById(R.id.attachment_multiple);
                this.attachmentCountText = root.findViewById(R.id.attachment_number);
                this.attachmentSingle = root.findViewById(R.id.attachment_single);
                this.attachmentIcon = root.findViewById(R.id.attachment_icon);
                this.attachmentFileName = root.findViewById(R.id.attachment_filename);
                this.attachmentFileSize = root.findViewById(R.id.attachment_filesize);
                this.attachmentStateIcon = root.findViewById(R.id.attachment_download_state_icon);
                this.imagePreviewWrap = root.findViewById(R.id.image_preview_wrap);
                this.imagePreview = root.findViewById(R.id.image_preview);
                this.imageProgress = root.findViewById(R.id.image_preview_progress);

                // Support & reply section
                this.supportButton = root.findViewById(R.id.support_btn);
                this.supportIcon = root.findViewById(R.id.support_btn_icon);
                this.supportCountText = root.findViewById(R.id.support_btn_count);
                this.replyButton = root.findViewById(R.id.reply_btn);
                this.supportText = root.findViewById(R.id.support);
                this.replyCountText = root.findViewById(R.id.reply);
            }

            /**
             * Makes the main container transparent and hides the support and reply area of this
             * row.
             */
            public void hideSupportReplyWrap() {
                root.findViewById(R.id.main_container).setBackgroundColor(ContextCompat.getColor(App.getInstance(), android.R.color.transparent));
                root.findViewById(R.id.supoort_reply_wrap).setVisibility(View.GONE);
            }
        }

        /**
         * Holder for the row that shows the topic's total comment count, filled in
         * onBindViewHolder.
         */
        public static class TotalCommentViewHolder extends RecyclerView.ViewHolder {
            public final View root;
            public final TextView totalCommentText;

            public TotalCommentViewHolder(View v) {
                super(v);
                this.root = v;
                this.totalCommentText = v.findViewById(R.id.comment_total);
            }
        }
    }

    /**
     * Applies a support toggle to the item at once and returns the request that sends it. The
     * current state comes from the icon's selection, and taps are ignored while the icon is not
     * activated. Adding appends the current uid to supporters; removing rebuilds the array without
     * that uid. The channel and ids depend on whether the item is a topic, comment or reply, and
     * any other type returns null.
     */
    public class SupportClickListener implements DTItemAdapter.ItemClickListener {
        public final DTDetailActivity activity;

        public SupportClickListener(DTDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public Runnable onItemClick(View view, DTItem item, int index, DTItemAdapter adapter) {
            ImageView support_btn_icon = (ImageView) view.findViewById(R.id.support_btn_icon);

            if (!support_btn_icon.isActivated()) return null;

            // An unselected icon means the user does not yet support the item, so isChecked is
            // true and the uid is added.
            final boolean isChecked = !support_btn_icon.isSelected();
            if (isChecked) {
                item.supporters.put(credential.uid);
            } else {
                JSONArray newSupporters = new JSONArray();
                for (int i = 0; i < item.supporters.length(); i++) {
                    if (!credential.uid.equals(item.supporters.optString(i))) {
                        newSupporters.put(item.supporters.optString(i));
                    }
                }
                item.supporters = newSupporters;
            }

            // The row is redrawn from the changed supporters before the request is sent.
            adapter.notifyItemChanged(index);
            String channel;
            String topicId;
            String commentId;
            String replyId = null;

            if (item instanceof DTItem.Topic) {
                channel = StringDecoder.decode(new byte[]{}) + listType;
                topicId = item.id;
                commentId = null;
            } else if (item instanceof DTItem.Comment) {
                channel = StringDecoder.decode(new byte[]{}) + listType + StringDecoder.decode(new byte[]{});
                commentId = item.id;
                topicId = ((DTItem.Comment) item).parentId;
            } else if (item instanceof DTItem.Reply) {
                channel = StringDecoder.decode(new byte[]{}) + listType + StringDecoder.decode(new byte[]{});
                replyId = item.id;
                commentId = ((DTItem.Reply) item).parentUid;
                topicId = ((DTItem.Reply) item).parentId;
            } else {
                return null;
            }

            // The task is returned, not run; bindListeners posts it after 500 ms.
            return new SupportRequestTask(this, channel, topicId, commentId, replyId, isChecked, adapter);
        }
    }

    /**
     * Sends one support change. parentId, itemId and replyId hold the topic, comment and reply ids
     * chosen by SupportClickListener, with null where that level does not apply. supported is the
     * state to send.
     */
    public class SupportRequestTask implements Runnable {
        public final SupportClickListener clickListener;
        public final String listTag;
        public final String parentId;
        public final String itemId;
        public final String replyId;
        public final boolean supported;
        public final DTItemAdapter adapter;

        public SupportRequestTask(SupportClickListener clickListener, String listTag, String parentId, String itemId, String replyId, boolean supported, DTItemAdapter adapter) {
            this.clickListener = clickListener;
            this.listTag = listTag;
            this.parentId = parentId;
            this.itemId = itemId;
            this.replyId = replyId;
            this.supported = supported;
            this.adapter = adapter;
        }

        @Override
        public void run() {
            HttpRequests.getAsyncOnCurrentLooper(
                    clickListener.activity,
                    ApiUrls.DT_LIST,
                    RequestParams.buildOptionalTextParams(clickListener.activity, listTag, clickListener.activity.getChatroomId(), parentId, itemId, replyId, supported),
                    new SupportRequestCallback(this)
            );
        }
    }

    /**
     * A failure goes to the activity's ErrorHandler path. A success reloads the detail only while
     * the adapter reports more comment pages.
     */
    public class SupportRequestCallback implements ApiCallbacks.ResultCallback2 {
        public final SupportRequestTask task;

        public SupportRequestCallback(SupportRequestTask task) {
            this.task = task;
        }

        @Override
        public void onFailure(Exception e) {
            task.clickListener.activity.handleError(e);
        }

        @Override
        public void onSuccess(Object o) {
            task.clickListener.activity.refreshIfRequested(task.adapter.hasMoreComments());
        }
    }
}
