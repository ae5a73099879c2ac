/*
 * Shows a chatroom's messages in an Android list and routes taps on their parts to a host
 * callback. getItemViewType sorts each message into one of five row kinds. getView inflates a
 * layout per kind on first use and caches its child views in a ViewHolder. It then calls
 * applyBubbleBackground to pick bubble drawables and bindMessage to fill the content, which hands
 * off to bindQuote, bindTags, bindSeenBy and bindSystemMessage. Every clickable child is tagged
 * with its list position, and onClick and onLongClick read that position back and call
 * MessageActionListener. The caller must supply the message list through setMessages before the
 * list asks for rows, and owns the attachmentStates map that drives the download icons.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Staff;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One adapter instance is the click and long-click listener for every child view in every row, so
 * handlers cannot rely on which row a view belongs to; they depend on the integer position stored
 * with setTag(i) during binding.
 */
public class ChatroomMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    public Context context;
    public Credential credential;
    public Chatroom chatroom;
    /**
     * Looked up by sender uid for avatars, display names, system-message names and the
     * reply-button rule; setChatroom replaces it with the new chatroom's staffs map.
     */
    public HashMap<String, ChatroomStaff> staffMap;
    /**
     * The map reference is fixed, but its entries are read fresh on every bind, keyed by
     * attachmentFid; a missing key is treated as state 0. Changes the caller makes to the map only
     * show once the rows are rebound, for example after notifyDataSetChanged.
     */
    public final HashMap<String, Integer> attachmentStates;
    /**
     * Stays null until setMessages is called; getCount, getView and getItemViewType all
     * dereference it, so calling them earlier throws NullPointerException.
     */
    public List<CRMessage> messages;
    /**
     * When true, bindMessage never shows the reply button, whatever the other conditions are.
     */
    public boolean readOnly;

    /**
     * Overwritten on every getView call, so outside getView it holds the holder of whichever row
     * was bound last.
     */
    public ViewHolder holder;

    /**
     * Receives every dispatched action; onClick checks it for null before dispatching.
     */
    public MessageActionListener listener;

    /**
     * The message list is not passed here and readOnly starts false; setMessages must run before
     * the adapter serves rows.
     */
    public ChatroomMessageAdapter(Context context,
                                  Credential credential,
                                  HashMap<String, Integer> attachmentStates,
                                  Chatroom chatroom,
                                  HashMap<String, ChatroomStaff> staffMap,
                                  MessageActionListener listener) {
        this.context = context;
        this.credential = credential;
        this.staffMap = staffMap;
        this.attachmentStates = attachmentStates;
        this.chatroom = chatroom;
        this.listener = listener;
        this.readOnly = false;
    }


    /**
     * Reports the size of the list set through setMessages, so the adapter reflects that list's
     * current contents when the list view asks.
     */
    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * An index outside the list is caught and logged, and null is returned, which is why onClick
     * checks for null; this covers, for example, a position tag left on a view after the list
     * shrank.
     */
    @Override
    public CRMessage getItem(int i) {
        try {
            return messages.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id is the position itself, so ids do not stay attached to a message when items are
     * inserted or removed before it.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds or reuses one row. Background selection runs before bindMessage, so bindMessage and
     * bindQuote have the last word on the quote bubble's visibility; applyBubbleBackground only
     * ever turns it visible.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        StringDecoder.decode(new byte[] {});
        StringDecoder.decode(new byte[] {});
        CRMessage item = messages.get(i);
        holder = new ViewHolder();

        int itemType = getItemViewType(i);

        // ListView only hands back a recycled view of the same view type as this position, because
        // getViewTypeCount and getItemViewType separate them, so the holder stored on it has
        // exactly the fields this layout needs.
        if (convertView == null) {

            convertView = createItemView(itemType);
            findViews(itemType, convertView, holder);
            // Stored under the R.id.viewHolder key rather than the plain tag, keeping the holder
            // apart from the plain position tags set on child views during binding.
            convertView.setTag(R.id.viewHolder, holder);

        } else {

            holder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        }

        applyBubbleBackground(item, itemType, holder, i);
        bindMessage(i, item, convertView, holder);
        return convertView;
    }


    /**
     * Inflates without a parent. The default branch returns null, but getItemViewType only returns
     * values 0 to 4, all matched here.
     */
    public final View createItemView(int itemType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (itemType) {

            case ItemViewType.ITEM_TYPE_SENT_MESSAGE:
                return inflater.inflate(R.layout.comp_layout_message_basic_self, null);

            case ItemViewType.ITEM_TYPE_RECEIVED_MESSAGE:
                return inflater.inflate(R.layout.comp_layout_message_basic_oppo, null);

            case ItemViewType.ITEM_TYPE_SYSTEM_MESSAGE:
                return inflater.inflate(R.layout.comp_layout_message_basic_system, null);

            case ItemViewType.ITEM_TYPE_SEENBY_MESSAGE:
                return inflater.inflate(R.layout.comp_layout_message_basic_seenby, null);

            case ItemViewType.ITEM_TYPE_PROGRESSBAR:
                return inflater.inflate(R.layout.comp_listitem_progressbar, null);

            default: return null;
        }
    }



    /**
     * Chooses two drawables: one for the quote bubble (top) and one for the content bubble (bottom
     * or whole). The choice depends on whether the row is the viewer's own message, whether the
     * quoted message was sent by the viewer, whether the viewer is tagged, whether a guest is
     * viewing an announcement room, and whether the message is hidden. Drawables with the _y
     * suffix are used for self-related cases. Example: a received message that quotes the viewer's
     * own message, with no tag, gets np_crinner_msg_top_left_y on the quote and
     * np_crinner_msg_white_bottom_y on the content.
     */
    public final void applyBubbleBackground(CRMessage item, int itemViewType, ViewHolder holder, final int position) {

        boolean isSentMessage = itemViewType == ItemViewType.ITEM_TYPE_SENT_MESSAGE;
        boolean quoteExist = false;
        boolean isQuoteOntoMe = false;
        boolean isTagOntoMe = false;

        // A quote counts as present as soon as quoteMid is set, even if the quoted message itself
        // has not been loaded into quoteMsg.
        if (item.quoteMid != null) {
            holder.quoteBubble.setVisibility(View.VISIBLE);
            quoteExist = true;
            if (item.quoteMsg != null) {
                // Only a loaded quoteMsg can mark the quote as the viewer's; with quoteMsg null,
                // isQuoteOntoMe stays false.
                isQuoteOntoMe = item.quoteMsg.senderUid.equals(credential.uid);
            }
        }

        if (item.tagUids != null && item.tagUids.contains(credential.uid)) {
            isTagOntoMe = true;
        }

        boolean isSelfRelated = isQuoteOntoMe || isTagOntoMe;
        // True only when the viewer is a guest and the room is an announcement room; in that case
        // being tagged does not count toward highlighting on received messages.
        boolean isAnnouncement = credential.isGuest() && chatroom.isAnnouncement();
        // Hidden and not flagged is the same condition bindMessage uses to show the hidden-message
        // placeholder; such messages skip the quote background and get a plain full bubble.
        boolean unknownBox = item.isHidden() && !item.isFlagged();

        // quoteBubble is null for system, seen-by and progress rows, whose layouts have no quote
        // view, so this check keeps them out.
        if (holder.quoteBubble != null && !unknownBox && quoteExist) {

            int bg_res = R.drawable.np_crinner_msg_top_left;

            if (isSentMessage && isSelfRelated) {
                bg_res = R.drawable.np_crinner_msg_top_right_y;
            } else if (isSentMessage && !isSelfRelated) {
                bg_res = R.drawable.np_crinner_msg_top_right;
            } else if (!isSentMessage && !isQuoteOntoMe && isTagOntoMe && isAnnouncement) {
                bg_res = R.drawable.np_crinner_msg_top_left;
            } else if (!isSentMessage && isSelfRelated) {
                bg_res = R.drawable.np_crinner_msg_top_left_y;
            } else if (!isSentMessage && !isSelfRelated) {
                bg_res = R.drawable.np_crinner_msg_top_left;
            }

            holder.quoteBubble.setBackgroundResource(bg_res);
        }


        int bg_res = R.drawable.np_crinner_msg_white_bottom;

        // Order matters in this chain. On received messages, the quoted-viewer branch comes before
        // the tag branches. A received message that quotes the viewer and tags them in a guest's
        // announcement room therefore still gets white_bottom_y; the announcement rule only
        // removes highlighting that comes from tags alone.
        if (unknownBox && isSentMessage) {
            bg_res = R.drawable.np_crinner_msg_blue;
        } else if (unknownBox && !isSentMessage) {
            bg_res = R.drawable.np_crinner_msg_white;
        } else if (isSentMessage && quoteExist && isSelfRelated) {
            bg_res = R.drawable.np_crinner_msg_blue_bottom_y;
        } else if (isSentMessage && quoteExist && !isSelfRelated) {
            bg_res = R.drawable.np_crinner_msg_blue_bottom;
        } else if (isSentMessage && !quoteExist && isSelfRelated) {
            bg_res = R.drawable.np_crinner_msg_blue_y;
        } else if (isSentMessage && !quoteExist && !isSelfRelated) {
            bg_res = R.drawable.np_crinner_msg_blue;
        } else if (!isSentMessage && quoteExist && isQuoteOntoMe) {
            bg_res = R.drawable.np_crinner_msg_white_bottom_y;
        } else if (!isSentMessage && quoteExist && isTagOntoMe && isAnnouncement) {
            bg_res = R.drawable.np_crinner_msg_white_bottom;
        } else if (!isSentMessage && quoteExist && isTagOntoMe && !isAnnouncement) {
            bg_res = R.drawable.np_crinner_msg_white_bottom_y;
        } else if (!isSentMessage && quoteExist && !isSelfRelated) {
            bg_res = R.drawable.np_crinner_msg_white_bottom;
        } else if (!isSentMessage && !quoteExist && isTagOntoMe && isAnnouncement) {
            bg_res = R.drawable.np_crinner_msg_white;
        } else if (!isSentMessage && !quoteExist && isTagOntoMe && !isAnnouncement) {
            bg_res = R.drawable.np_crinner_msg_white_y;
        } else if (!isSentMessage && !quoteExist && !isSelfRelated) {
            bg_res = R.drawable.np_crinner_msg_white;
        }

        // Guarded because contentBubble is only looked up for sent and received layouts.
        if (holder.contentBubble != null) {
            holder.contentBubble.setBackgroundResource(bg_res);
        }
    }


    /**
     * Keeps the given list object itself; the adapter reads it directly, so the caller should call
     * notifyDataSetChanged after changing or replacing it.
     */
    public void setMessages(ArrayList<CRMessage> messages) {
        this.messages = messages;
    }


    /**
     * Read only in bindMessage, so the reply buttons of visible rows change only after they are
     * rebound.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    /**
     * Also swaps staffMap for chatroom.staffs, so names, avatars and the reply rule follow the new
     * room, and the map given to the constructor is dropped.
     */
    public void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
        this.staffMap = chatroom.staffs;
    }

    /**
     * Three outcomes: a known staff member with a non-empty photo gets a ProfileImageRequest; a
     * known member without a photo, or an unknown uid, gets a null request with the placeholder
     * drawable. The value from staffMap is a ChatroomStaff used here as a Staff.
     */
    public final void loadAvatar(RoundedImageView view, String uid) {
        if (staffMap.containsKey(uid)) {
            Staff staff = staffMap.get(uid);
            if (staff.photo != null && !staff.photo.isEmpty()) {
                ImageLoader.getInstance(context).displayResource(new ProfileImageRequest(credential, staff.uid, staff.photo), view, R.drawable.ic_profile_prlacehoder1_png, null, false);
            } else {
                ImageLoader.getInstance(context).displayResource(null, view, R.drawable.ic_profile_prlacehoder1_png, null, false);
            }
        } else {
            ImageLoader.getInstance(context).displayResource(null, view, R.drawable.ic_profile_prlacehoder1_png, null, false);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Every view registered with this listener had setTag(i) called with an int position during
     * binding, so the cast unboxes that position. For a hidden, unflagged message only the reply
     * button and the profile picture still respond; all other regions are ignored. Taps on the
     * content bubble are routed by message type, and types not listed, such as system or seen-by
     * codes, do nothing.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        final CRMessage message = getItem(index);
        int id = v.getId();
        if (message == null) return;

        // Matches the hidden placeholder condition in bindMessage, so parts that are not shown for
        // a hidden message cannot be acted on through stale listeners.
        if (message.isHidden() && !message.isFlagged()) {
            if (id != R.id.reply_btn && id != R.id.profile_picture) {
                return;
            }
        }

        if (listener != null) {
            switch (id) {
                case R.id.seenby_area: listener.onSeenByClick(message); break;

                case R.id.quote_bubble: listener.onQuoteClick(message); break;
                // Image messages reach onImageClick both from the image itself and, through type
                // "2", from a tap on the surrounding content bubble.
                case R.id.content_image: listener.onImageClick(message); break;
                case R.id.content_bubble:
                    switch (message.type) {
                        case "0": listener.onTextClick(message); break;
                        case "2": listener.onImageClick(message); break;
                        case "1": listener.onVoiceClick(message); break;
                        case "3": listener.onFileClick(message); break;
                        case "4": listener.onAudioClick(message); break;
                        case "8": listener.onVideoClick(message); break;

                        case "10":
                        case "11":
                        case "12":
                        case "13": listener.onPollClick(message); break;

                        case "14":
                        case "15":
                        case "16":
                        case "17":
                        case "18": listener.onDiscussClick(message); break;

                    } break;

                case R.id.video_preview_image: listener.onVideoClick(message); break;
                case R.id.area_tag: listener.onTagClick(message); break;
                case R.id.profile_picture: listener.onProfileClick(message); break;
                case R.id.reply_btn: listener.onReplyClick(message); break;
            }
        }
    }

    /**
     * Returning true consumes the long press, so the view does not go on to fire a click for the
     * same touch. Unlike onClick, there is no hidden-message filter here.
     */
    @Override
    public boolean onLongClick(View v) {
        CRMessage message = getItem((int) v.getTag());
        listener.onItemLongPress(message);
        return true;
    }

    /**
     * Implemented by the host; each method corresponds to one tappable region or message kind that
     * onClick or onLongClick can route to.
     */
    public interface MessageActionListener {
        void onSeenByClick(CRMessage message);
        void onQuoteClick(CRMessage message);
        void onTextClick(CRMessage message);
        void onImageClick(CRMessage message);
        void onVideoClick(CRMessage message);
        void onVoiceClick(CRMessage message);
        void onPollClick(CRMessage message);
        void onDiscussClick(CRMessage message);
        void onAudioClick(CRMessage message);
        void onFileClick(CRMessage message);
        void onProfileClick(CRMessage message);
        void onItemLongPress(CRMessage message);
        void onTagClick(CRMessage message);
        void onReplyClick(CRMessage message);
    }

    /**
     * Must equal the number of ItemViewType constants, because ListView requires getItemViewType
     * to return a value from 0 up to this count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Checks are ordered: a pinned message becomes a progress row whatever its type, system ("-1")
     * and seen-by ("-2") codes come next, and only then is the sender compared. Example: a pinned
     * message whose type is "-1" is shown as a progress bar, not as a system line. The type must
     * be non-null for unpinned messages, since equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {

        CRMessage message = messages.get(position);

        if (message.pinned) {
            return ItemViewType.ITEM_TYPE_PROGRESSBAR;

        } else if (message.type.equals("-1")) {
            return ItemViewType.ITEM_TYPE_SYSTEM_MESSAGE;

        } else if (message.type.equals("-2")) {
            return ItemViewType.ITEM_TYPE_SEENBY_MESSAGE;

        } else if (message.isSentBy(credential.uid)) {
            return ItemViewType.ITEM_TYPE_SENT_MESSAGE;

        } else {
            return ItemViewType.ITEM_TYPE_RECEIVED_MESSAGE;
        }
    }


    /**
     * Runs once per inflated row. Progress rows need no child views. Avatar lists are filled in
     * resource order (seenby_profile_1 to 5, tag1 to 3), and bindSeenBy and bindTags rely on that
     * index order when hiding trailing avatars. quoteBubble and quoteContainer both point to the
     * same R.id.quote_bubble view.
     */
    public final void findViews(int viewType, View convertView, ViewHolder holder) {

        switch (viewType) {
            case ItemViewType.ITEM_TYPE_PROGRESSBAR:
                break;
            case ItemViewType.ITEM_TYPE_SEENBY_MESSAGE:
                holder.seenByArea = (LinearLayout) convertView.findViewById(R.id.seenby_area);
                holder.seenByAvatars.add((RoundedImageView) convertView.findViewById(R.id.seenby_profile_1));
                holder.seenByAvatars.add((RoundedImageView) convertView.findViewById(R.id.seenby_profile_2));
                holder.seenByAvatars.add((RoundedImageView) convertView.findViewById(R.id.seenby_profile_3));
                holder.seenByAvatars.add((RoundedImageView) convertView.findViewById(R.id.seenby_profile_4));
                holder.seenByAvatars.add((RoundedImageView) convertView.findViewById(R.id.seenby_profile_5));

                holder.seenByText = (TextView) convertView.findViewById(R.id.system_message_mid_seenby_text);
                holder.seenByIcons = (LinearLayout) convertView.findViewById(R.id.system_message_mid_seenby_icons);
                holder.seenByMoreIcon = (ImageView) convertView.findViewById(R.id.seenby_more);
                break;
            case ItemViewType.ITEM_TYPE_SYSTEM_MESSAGE:
                holder.systemText = (TextView) convertView.findViewById(R.id.system_message_mid_text);
                break;
            case ItemViewType.ITEM_TYPE_SENT_MESSAGE:
            case ItemViewType.ITEM_TYPE_RECEIVED_MESSAGE:
                holder.bubble = (LinearLayout) convertView.findViewById(R.id.bubble);
                holder.quoteBubble = (RelativeLayout) convertView.findViewById(R.id.quote_bubble);
                holder.contentBubble = (RelativeLayout) convertView.findViewById(R.id.content_bubble);

                holder.textArea = (LinearLayout) convertView.findViewById(R.id.area_text);
                holder.imageArea = (LinearLayout) convertView.findViewById(R.id.area_image);
                holder.attachmentArea = (LinearLayout) convertView.findViewById(R.id.area_attachment);
                holder.videoArea = (RelativeLayout) convertView.findViewById(R.id.area_video);

                holder.quoteContainer = (RelativeLayout) convertView.findViewById(R.id.quote_bubble);
                holder.quoteProfileImage = (RoundedImageView) convertView.findViewById(R.id.quote_profile_picture);
                holder.quoteText = (TextView) convertView.findViewById(R.id.quoteText);
                holder.quoteIcon = (ImageView) convertView.findViewById(R.id.quote_icon);

                holder.tagArea = (LinearLayout) convertView.findViewById(R.id.area_tag);
                holder.tagAvatars.add((RoundedImageView) convertView.findViewById(R.id.tag1));
                holder.tagAvatars.add((RoundedImageView) convertView.findViewById(R.id.tag2));
                holder.tagAvatars.add((RoundedImageView) convertView.findViewById(R.id.tag3));
                holder.tagCountText = (TextView) convertView.findViewById(R.id.tag_count);

                holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
                holder.contentImage = (ImageView) convertView.findViewById(R.id.content_image);

                holder.videoPreviewImage = (ImageView) convertView.findViewById(R.id.video_preview_image);
                holder.videoIconImage = (ImageView) convertView.findViewById(R.id.video_icon_image);
                holder.videoProgress = (ProgressBar) convertView.findViewById(R.id.video_downloading_progress);

                holder.attachmentIcon = (ImageView) convertView.findViewById(R.id.attachment_icon);
                holder.attachmentText = (TextView) convertView.findViewById(R.id.attachment_text);
                holder.attachmentStateIcon = (ImageView) convertView.findViewById(R.id.attachment_download_state_icon);

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.profileImage = (RoundedImageView) convertView.findViewById(R.id.profile_picture);
                holder.uploadStateIcon = (ImageView) convertView.findViewById(R.id.upload_state_icon);
                holder.sendTimeText = (TextView) convertView.findViewById(R.id.send_time);
                holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.bookmark_icon);
                holder.todoIcon = (ImageView) convertView.findViewById(R.id.todo_icon);
                holder.replyButton = (ImageView) convertView.findViewById(R.id.reply_btn);

                break;
        }
    }


    /**
     * Pinned messages stop here because their progress layout has no views to fill. All other rows
     * are recycled between positions, so every branch sets the visibility of each area it owns and
     * re-tags click targets with the current position; skipping either would leave a previous
     * message's state or position on the view.
     */
    public final void bindMessage(int i, CRMessage message, View view, ViewHolder holder) {

        if (message.pinned) return;

        if (holder.contentBubble != null) {
            holder.contentBubble.setTag(i);
            holder.contentBubble.setOnClickListener(this);
            holder.contentBubble.setOnLongClickListener(this);
        }

        if (message.type.equals("-2")) {
            bindSeenBy(i, message, holder);

            // System Message Type
        } else if (message.type.equals("-1")) {
            bindSystemMessage(i, message, holder);

        } else {
            ChatroomStaff staff = staffMap.get(message.senderUid);
            // All six conditions must hold. The row must be hosted in ChatroomInnerActivity, the
            // sender must be a known staff member who is a guest, the room must be an announcement
            // room, the adapter must not be read-only, and the message must come from someone
            // else. Example: the same guest's message shown in a read-only adapter has no reply
            // button.
            boolean canViewReplyBtn = context instanceof ChatroomInnerActivity
                    && staff != null
                    && staff.isGuest()
                    && chatroom.isAnnouncement()
                    && !readOnly
                    && !message.isSentBy(credential.uid);
            holder.replyButton.setVisibility(canViewReplyBtn? View.VISIBLE : View.GONE);
            holder.replyButton.setTag(i);
            holder.replyButton.setOnClickListener(this);
            // Only the viewer's own messages show an upload state instead of a name and avatar.
            // States 1, 2 and 4 hide the time and show the upload icon, selected only for 4. State
            // 3 shows the time and hides the icon. Any other value leaves both views as the
            // previous binding set them.
            if (message.isSentBy(credential.uid)) {

                switch (message.getDisplayState()) {
                    case 1 : {
                        holder.sendTimeText.setVisibility(View.GONE);
                        holder.uploadStateIcon.setSelected(false);
                        holder.uploadStateIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2 : {
                        holder.sendTimeText.setVisibility(View.GONE);
                        holder.uploadStateIcon.setSelected(false);
                        holder.uploadStateIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4 : {
                        holder.sendTimeText.setVisibility(View.GONE);
                        holder.uploadStateIcon.setSelected(true);
                        holder.uploadStateIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3 : {
                        holder.sendTimeText.setVisibility(View.VISIBLE);
                        // If formatDate's result equals the compared constant, only the time is
                        // shown; otherwise the date, a joining string and the time are
                        // concatenated. The same rule is repeated for received messages below.
                        holder.sendTimeText.setText(DateFormatter.formatDate(message.sendTimeSec, true).equals(StringDecoder.decode(new byte[] {  }))?
                                DateFormatter.formatTime(context, message.sendTimeSec) :
                                DateFormatter.formatDate(message.sendTimeSec, true)
                                        + StringDecoder.decode(new byte[] {  })
                                        + DateFormatter.formatTime(context, message.sendTimeSec));
                        holder.uploadStateIcon.setVisibility(View.GONE);
                        break;
                    }
                }

            } else {

                // Received messages always show their send time; the upload icon belongs only to
                // the viewer's own messages.
                holder.uploadStateIcon.setVisibility(View.GONE);
                holder.sendTimeText.setText(DateFormatter.formatDate(message.sendTimeSec, true).equals(StringDecoder.decode(new byte[] {  }))?
                        DateFormatter.formatTime(context, message.sendTimeSec) :
                        DateFormatter.formatDate(message.sendTimeSec, true)
                                + StringDecoder.decode(new byte[] {  })
                                + DateFormatter.formatTime(context, message.sendTimeSec));
                holder.nameText.setText(message.uname);

                // The avatar is tagged and listened to every bind, so a recycled avatar reports
                // the position it now shows to onProfileClick.
                loadAvatar(holder.profileImage, message.senderUid);
                holder.profileImage.setTag(i);
                holder.profileImage.setOnClickListener(this);
            }



            boolean isHidden = message.isHidden();

            // Hidden, unflagged messages show only an italic placeholder built from the hider's
            // name and the formatted hide duration, with quote, tags, media and markers all
            // hidden.
            if (isHidden && !message.isFlagged()) {
                holder.quoteContainer.setVisibility(View.GONE);
                holder.tagArea.setVisibility(View.GONE);
                holder.imageArea.setVisibility(View.GONE);
                holder.attachmentArea.setVisibility(View.GONE);
                holder.videoArea.setVisibility(View.GONE);
                holder.textArea.setVisibility(View.VISIBLE);
                holder.bookmarkIcon.setVisibility(View.GONE);
                holder.todoIcon.setVisibility(View.GONE);

                String uname = message.getHideName();
                String duration = DateFormatter.formatDuration(message.getHideTimeSec(), true);

                holder.contentText.setText(App.getInstance().getFormattedString(R.string.message_hidden_content, uname, duration));
                holder.contentText.setTypeface(null, Typeface.ITALIC);

            } else {

                // The typeface is reset explicitly because a recycled row may have been italic
                // from a hidden message.
                holder.contentText.setTypeface(null, Typeface.NORMAL);
                holder.bookmarkIcon.setVisibility(message.hasBookmark ? View.VISIBLE : View.GONE);
                holder.todoIcon.setVisibility(message.hasTodo ? View.VISIBLE : View.GONE);

                // Quote and tags are bound for every visible type before the type switch fills the
                // main content.
                bindQuote(i, message, holder);
                bindTags(i, message, holder);

                // Each case sets all four content areas, since the view may have shown a different
                // type before. Text-only rows allow a wider maximum width (270 passed to
                // Clipboard.toPixels) than captions under media (200).
                switch (message.type) {
                    case "0":
                        holder.textArea.setVisibility(View.VISIBLE);
                        holder.imageArea.setVisibility(View.GONE);
                        holder.attachmentArea.setVisibility(View.GONE);
                        holder.videoArea.setVisibility(View.GONE);

                        holder.contentText.setText(message.text);
                        holder.contentText.setMaxWidth(Clipboard.toPixels(context, 270));
                        holder.contentText.setMaxLines(Integer.MAX_VALUE);
                        break;


                    case "2":
                        holder.textArea.setVisibility(View.GONE);
                        holder.imageArea.setVisibility(View.VISIBLE);
                        holder.attachmentArea.setVisibility(View.GONE);
                        holder.videoArea.setVisibility(View.GONE);

                        // The image source is chosen in priority order: a remote image URI, then
                        // temporary cached thumbnail keys, then a preview pic key. If none is
                        // present, an empty background is set.
                        if (message.getImageUri() != null && !message.getImageUri().isEmpty()) {
                            ImageRequest request = new ImageRequest(credential, message.getImageUri(), 400);
                            ImageLoader.getInstance(context).displayResource(request, holder.contentImage, R.drawable.other_placeholder_image, null, false);

                        } else if (message.hasImageTempKeys()) {
                            ImageLoader.getInstance(context).displayResource(new CachedRequest(credential, chatroom.cid, message.getImageTempThumbKey()), holder.contentImage, R.drawable.other_placeholder_image, null, false);

                        } else if (message.getPreviewPicKey() != null) {
                            ImageLoader.getInstance(context).displayResource(new CachedRequest(credential, chatroom.cid, message.getPreviewPicKey()), holder.contentImage, R.drawable.other_placeholder_image, null, false);
                            // Stored under the R.id.content_image key, so it lives beside the
                            // plain position tag set a few lines below without overwriting it.
                            holder.contentImage.setTag(R.id.content_image, message.getFullSizePicKey());
                        } else {
                            holder.contentImage.setBackgroundResource(R.drawable.empty);
                        }

                        // The caption area is shown only when there is text and is capped at three
                        // lines; otherwise textArea stays gone from the case's first step.
                        if (message.text != null && !message.text.isEmpty()){
                            holder.contentText.setText(message.text);
                            holder.contentText.setMaxWidth(Clipboard.toPixels(context, 200));
                            holder.contentText.setMaxLines(3);
                            holder.textArea.setVisibility(View.VISIBLE);
                        }

                        holder.contentImage.setTag(i);
                        holder.contentImage.setOnClickListener(this);
                        holder.contentImage.setOnLongClickListener(this);
                        break;


                    case "8":
                        holder.textArea.setVisibility(View.GONE);
                        holder.imageArea.setVisibility(View.GONE);
                        holder.attachmentArea.setVisibility(View.GONE);
                        holder.videoArea.setVisibility(View.VISIBLE);

                        // The upload file name is derived from the preview name. The string is cut
                        // at the last occurrence of the first decoded marker, keeping the part
                        // before it. It is then cut after the last occurrence of the second
                        // marker, skipping exactly one character past the match. If a marker is
                        // absent, that step leaves the string unchanged.
                        if (message.getVideoPreviewName() != null && !message.getVideoPreviewName().isEmpty()) {
                            String uri = message.getVideoPreviewName();
                            String temp = StringDecoder.decode(new byte[] {  });
                            String filename;
                            int temppos = uri.lastIndexOf(temp);
                            if(temppos!=-1){
                                filename = uri.substring(0, temppos);
                            }else{
                                filename = uri;
                            }
                            temp = StringDecoder.decode(new byte[] {  });
                            temppos = filename.lastIndexOf(temp);
                            if(temppos!=-1){
                                filename = filename.substring(temppos+1);
                            }

                            // This request uses the credential returned by
                            // App.getInstance().loadCredential() rather than the adapter's
                            // credential field.
                            ImageLoader.getInstance(context).displayResource(new UploadRequest(App.getInstance().loadCredential(), filename), holder.videoPreviewImage, R.drawable.other_placeholder_image, null, false);
                        } else if (message.getVideoPreviewFid() != null) {
                            ImageLoader.getInstance(context).displayResource(new CachedRequest(credential, chatroom.cid, message.getVideoPreviewFid()), holder.videoPreviewImage, R.drawable.other_placeholder_image, null, false);
                        } else {
                            holder.contentImage.setBackgroundResource(R.drawable.empty);
                        }

                        // Non-attachment videos and attachments with no entry in attachmentStates
                        // both fall back to state 0.
                        boolean isAttachment = message.attachmentFid != null;
                        int state = isAttachment ?(attachmentStates.get(message.attachmentFid) != null?
                                attachmentStates.get(message.attachmentFid) : 0) :
                                0;

                        if (isAttachment) {

                                // State 0 shows the download icon over the semi-transparent
                                // background, state 1 shows the progress bar, state 2 shows the
                                // play icon on a transparent background, and state 3 shows the
                                // retry icon. The parent of videoIconImage must be a FrameLayout
                                // or these casts throw ClassCastException.
                                switch (state) {
                                    case 0:
                                        holder.videoIconImage.setVisibility(View.VISIBLE);
                                        holder.videoIconImage.setImageResource(R.drawable.ic_photo_download);
                                        ((FrameLayout)holder.videoIconImage.getParent()).setBackgroundColor(
                                                App.getInstance().getResources().getColor(R.color.semi_transparent_background));
                                        holder.videoProgress.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        holder.videoIconImage.setVisibility(View.GONE);
                                        ((FrameLayout)holder.videoIconImage.getParent()).setBackgroundColor(
                                                App.getInstance().getResources().getColor(R.color.semi_transparent_background));
                                        holder.videoProgress.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        holder.videoIconImage.setVisibility(View.VISIBLE);
                                        holder.videoIconImage.setImageResource(R.drawable.ic_video_play);
                                        ((FrameLayout)holder.videoIconImage.getParent()).setBackgroundColor(
                                                App.getInstance().getResources().getColor(android.R.color.transparent));
                                        holder.videoProgress.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        holder.videoIconImage.setVisibility(View.VISIBLE);
                                        holder.videoIconImage.setImageResource(R.drawable.ic_widget_file_retry);
                                        ((FrameLayout)holder.videoIconImage.getParent()).setBackgroundColor(
                                                App.getInstance().getResources().getColor(R.color.semi_transparent_background));
                                        holder.videoProgress.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }

                        }

                        if (message.text != null && !message.text.isEmpty()){
                            holder.contentText.setText(message.text);
                            holder.contentText.setMaxWidth(Clipboard.toPixels(context, 200));
                            holder.contentText.setMaxLines(Integer.MAX_VALUE);
                            holder.textArea.setVisibility(View.VISIBLE);
                        }

                        holder.videoPreviewImage.setTag(i);
                        holder.videoPreviewImage.setOnClickListener(this);
                        holder.videoPreviewImage.setOnLongClickListener(this);
                        break;


                    // File, audio and voice messages share the attachment area; only the icon,
                    // label and state lookup differ by type.
                    case "4":
                    case "1":
                    case "3":
                        holder.textArea.setVisibility(View.GONE);
                        holder.imageArea.setVisibility(View.GONE);
                        holder.attachmentArea.setVisibility(View.VISIBLE);
                        holder.videoArea.setVisibility(View.GONE);

                        boolean isAttachmentFile = false;
                        int attachmentState = 0;
                        if (message.type.equals("3") || message.type.equals("8")) {
                            holder.attachmentIcon.setImageResource(R.drawable.ic_crinner_msg_file);
                            holder.attachmentText.setText(message.attachmentName);
                            isAttachmentFile = message.attachmentFid != null;
                            attachmentState = isAttachmentFile?
                                    (attachmentStates.get(message.attachmentFid) != null?
                                            attachmentStates.get(message.attachmentFid) : 0)
                                    : 0;

                        } else if (message.type.equals("4")) {
                            holder.attachmentIcon.setImageResource(R.drawable.ic_crinner_msg_audio);
                            holder.attachmentText.setText(message.attachmentName);
                            isAttachmentFile = message.attachmentFid != null;
                            attachmentState = isAttachmentFile?
                                    (attachmentStates.get(message.attachmentFid) != null?
                                            attachmentStates.get(message.attachmentFid) : 0)
                                    : 0;

                        } else if (message.type.equals("1")) {

                            // The voice icon is a selector whose selected flag follows
                            // voicePlayed, so played and unplayed voice messages look different
                            // with one drawable.
                            holder.attachmentIcon.setImageResource(R.drawable.selector_ic_crinner_msg_voice);
                            if (message.voicePlayed) {
                                holder.attachmentIcon.setSelected(true);
                                holder.attachmentText.setText(DateFormatter.formatVoice(message.sendFlag));
                            } else {
                                holder.attachmentIcon.setSelected(false);
                                holder.attachmentText.setText(DateFormatter.formatVoice(message.voiceLength));
                            }
                            isAttachmentFile = message.attachmentFid != null;
                            attachmentState = isAttachmentFile?
                                    (attachmentStates.get(message.attachmentFid) != null?
                                            attachmentStates.get(message.attachmentFid) : 0)
                                    : 0;
                        }

                        if (message.text != null && !message.text.isEmpty()) {
                            holder.contentText.setText(message.text);
                            holder.contentText.setMaxWidth(Clipboard.toPixels(context, 270));
                            holder.contentText.setMaxLines(Integer.MAX_VALUE);
                            holder.textArea.setVisibility(View.VISIBLE);
                        }

                        // The download state sets the label colour and the state icon: grey with
                        // no icon (0), black with an inactive icon (1), blue with no icon (2), and
                        // an activated icon (3), which keeps the previous colour. Without an
                        // attachment id but with a uuid, the row is shown grey with no icon.
                        if (isAttachmentFile) {
                            switch (attachmentState) {
                                case 0:
                                    holder.attachmentText.setTextColor(ContextCompat.getColor(context, R.color.chatroom_grey));
                                    holder.attachmentStateIcon.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    holder.attachmentText.setTextColor(ContextCompat.getColor(context, R.color.chatroom_black));
                                    holder.attachmentStateIcon.setVisibility(View.VISIBLE);
                                    holder.attachmentStateIcon.setActivated(false);
                                    break;
                                case 2:
                                    holder.attachmentText.setTextColor(ContextCompat.getColor(context, R.color.basic_blue));
                                    holder.attachmentStateIcon.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    holder.attachmentStateIcon.setVisibility(View.VISIBLE);
                                    holder.attachmentStateIcon.setActivated(true);
                                    break;
                            }
                        } else if (message.uuid != null) {
                            holder.attachmentText.setTextColor(ContextCompat.getColor(context, R.color.chatroom_grey));
                            holder.attachmentStateIcon.setVisibility(View.GONE);
                        }

                        break;


                    // Poll events show the poll icon and a label picked by type. The label goes
                    // through Html.fromHtml together with decoded wrapper pieces. The poll name is
                    // appended as plain text, so markup in the name is not interpreted. The text
                    // is only set when pollName is present.
                    case "10":
                    case "11":
                    case "12":
                    case "13":
                        holder.textArea.setVisibility(View.GONE);
                        holder.imageArea.setVisibility(View.GONE);
                        holder.attachmentArea.setVisibility(View.VISIBLE);
                        holder.videoArea.setVisibility(View.GONE);
                        holder.attachmentStateIcon.setVisibility(View.GONE);
                        holder.attachmentIcon.setImageResource(R.drawable.ic_crinner_msg_polling);

                        String str;
                        switch (message.type) {
                            case "10": str = App.getInstance().getResourceString(R.string.crinner_poll_create); break;
                            case "11": str = App.getInstance().getResourceString(R.string.crinner_poll_remind); break;
                            case "12": str = App.getInstance().getResourceString(R.string.crinner_poll_close); break;
                            case "13": str = App.getInstance().getResourceString(R.string.crinner_poll_release); break;
                            default: str = StringDecoder.decode(new byte[] {  }); break;
                        }

                        if (message.pollName != null) {
                            holder.attachmentText.setText(
                                    new SpannableStringBuilder()
                                    .append(Html.fromHtml(
                                            StringDecoder.decode(new byte[] {  })
                                                    + StringDecoder.decode(new byte[] {  }).substring(3)
                                            + StringDecoder.decode(new byte[] {  })
                                            + str
                                            + StringDecoder.decode(new byte[] {  })))
                                    .append(message.pollName));
                        }

                        break;


                    // Discussion events follow the poll layout. Type "17" formats the target
                    // chatroom name into its label, and dtText is appended as plain text after the
                    // HTML-parsed prefix.
                    case "14":
                    case "15":
                    case "16":
                    case "17":
                    case "18":
                        holder.textArea.setVisibility(View.GONE);
                        holder.imageArea.setVisibility(View.GONE);
                        holder.attachmentArea.setVisibility(View.VISIBLE);
                        holder.videoArea.setVisibility(View.GONE);
                        holder.attachmentStateIcon.setVisibility(View.GONE);
                        holder.attachmentIcon.setImageResource(R.drawable.ic_crinner_msg_discuss);

                        String _str;
                        switch (message.type) {
                            case "14": _str = App.getInstance().getResourceString(R.string.crinner_dt_create); break;
                            case "15": _str = App.getInstance().getResourceString(R.string.crinner_dt_close); break;
                            case "16": _str = App.getInstance().getResourceString(R.string.crinner_dt_reopen); break;
                            case "17": _str = App.getInstance().getFormattedString(R.string.crinner_dt_share, message.dtTargetCName); break;
                            case "18": _str = App.getInstance().getResourceString(R.string.crinner_dt_share_to_you); break;
                            default: _str = StringDecoder.decode(new byte[] {  }); break;
                        }

                        if (message.dtText != null) {
                            holder.attachmentText.setText(
                                    new SpannableStringBuilder()
                            .append(Html.fromHtml(
                                    StringDecoder.decode(new byte[] {  })
                                            + StringDecoder.decode(new byte[] {  }).substring(3)
                                        + StringDecoder.decode(new byte[] {  })
                                        + _str
                                        + StringDecoder.decode(new byte[] {  })))
                                    .append(message.dtText));
                        }

                        break;


                    // Any type not matched above shows the unknown-type resource string, parsed as
                    // HTML, in the text area.
                    default:
                        holder.textArea.setVisibility(View.VISIBLE);
                        holder.imageArea.setVisibility(View.GONE);
                        holder.attachmentArea.setVisibility(View.GONE);
                        holder.videoArea.setVisibility(View.GONE);
                        holder.contentText.setText(Html.fromHtml(App.getInstance().getResourceString(R.string.crinner_message_type_unknown)));
                        holder.contentText.setMaxWidth(Clipboard.toPixels(context, 270));
                        holder.contentText.setMaxLines(Integer.MAX_VALUE);
                        break;
                }
            }
        }
    }

    /**
     * Covers three cases: no quote id hides the bubble; a quote id whose message is not loaded
     * sets decoded placeholder text, hides the icon and leaves visibility as applyBubbleBackground
     * set it; a loaded quote fills avatar, text and icon and becomes clickable.
     */
    public final void bindQuote(int i, CRMessage message, ViewHolder holder) {

        if (message.quoteMid == null) {
            holder.quoteBubble.setVisibility(View.VISIBLE);
            holder.quoteBubble.setVisibility(View.GONE);

        } else if (message.quoteMsg == null) {
            holder.quoteText.setText(StringDecoder.decode(new byte[] {  }));
            holder.quoteIcon.setVisibility(View.GONE);

        } else {
            holder.quoteContainer.setVisibility(View.VISIBLE);
            holder.quoteText.setAlpha(0.7f);

            final CRMessage quoteMsg = message.quoteMsg;
            loadAvatar(holder.quoteProfileImage, quoteMsg.senderUid);
            // A quoted message that is itself hidden and not flagged shows the generic
            // hidden-content string instead of its content.
            if (quoteMsg.isHidden() && !quoteMsg.isFlagged()) {
                holder.quoteText.setVisibility(View.VISIBLE);
                holder.quoteText.setText(App.getInstance().getResourceString(R.string.last_message_hidden_content));
                holder.quoteIcon.setVisibility(View.GONE);

            } else {

                // Each quoted type yields a text and an icon id. An icon of 0, used for text and
                // unknown types, means no drawable.
                String text = StringDecoder.decode(new byte[] {  });
                int icon = 0;
                boolean isIconVisible = true;
                switch (quoteMsg.type) {
                    case "0":
                        text = quoteMsg.text; isIconVisible = false; break;

                    case "2":
                        icon = R.drawable.ic_crlist_image; break;


                    case "1":
                        icon = R.drawable.ic_crlist_voice;
                            text = DateFormatter.formatVoice(quoteMsg.voiceLength); break;

                    case "4":
                        icon = R.drawable.ic_crlist_audio;
                            text = quoteMsg.attachmentName; break;

                    case "3":
                        icon = R.drawable.ic_crlist_doc;
                        text = quoteMsg.attachmentName; break;

                    case "8":
                        icon = R.drawable.ic_crlist_doc;
                        isIconVisible = true;
                        text = StringDecoder.decode(new byte[] {  }) + quoteMsg.attachmentName + StringDecoder.decode(new byte[] {  });
                        break;

                    case "10": text = App.getInstance().getResourceString(R.string.crinner_poll_create) +
                                    StringDecoder.decode(new byte[] {  }) + quoteMsg.pollName;
                        icon = R.drawable.ic_crlist_polls; break;

                    case "11": text = App.getInstance().getResourceString(R.string.crinner_poll_remind) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.pollName;
                        icon = R.drawable.ic_crlist_polls; break;

                    case "12": text = App.getInstance().getResourceString(R.string.crinner_poll_close) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.pollName;
                        icon = R.drawable.ic_crlist_polls; break;

                    case "13": text = App.getInstance().getResourceString(R.string.crinner_poll_release) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.pollName;
                        icon = R.drawable.ic_crlist_polls; break;

                    case "14": text = App.getInstance().getResourceString(R.string.crinner_dt_create) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.dtText;
                        icon = R.drawable.ic_crlist_discuss; break;

                    case "15": text = App.getInstance().getResourceString(R.string.crinner_dt_close) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.dtText;
                        icon = R.drawable.ic_crlist_discuss; break;

                    case "16": text = App.getInstance().getResourceString(R.string.crinner_dt_reopen) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.dtText;
                        icon = R.drawable.ic_crlist_discuss; break;

                    case "17": text = App.getInstance().getFormattedString(R.string.crinner_dt_share, quoteMsg.dtTargetCName);
                        icon = R.drawable.ic_crlist_discuss; break;

                    case "18": text = App.getInstance().getResourceString(R.string.crinner_dt_share_to_you) +
                            StringDecoder.decode(new byte[] {  }) + quoteMsg.dtText;
                        icon = R.drawable.ic_crlist_discuss; break;

                    default: text = App.getInstance().getResourceString(R.string.crinner_message_type_unknown); isIconVisible = false;
                }

                holder.quoteText.setText(text);
                holder.quoteIcon.setVisibility(isIconVisible? View.VISIBLE : View.GONE);
                // Clearing the drawable when no icon applies keeps a recycled quote icon from
                // showing a previous row's image.
                if (icon != 0) {
                    holder.quoteIcon.setImageResource(icon);

                } else {
                    holder.quoteIcon.setImageDrawable(null);
                }
            }

            holder.quoteContainer.setTag(i);
            holder.quoteContainer.setOnClickListener(this);
            holder.quoteContainer.setOnLongClickListener(this);
        }
    }

    /**
     * Guests in announcement rooms never see tags on other people's messages. Otherwise up to
     * three tag avatars are shown, plus a count of the rest. Example: five tagged uids show three
     * avatars and the text "2". Two uids show avatars 0 and 1, and the loop at 942 hides index 2.
     */
    public final void bindTags(int i, CRMessage m, ViewHolder holder) {

        if (credential.isGuest() && chatroom.isAnnouncement() && !m.isSentBy(credential.uid)) {
            holder.tagArea.setVisibility(View.GONE);
            return;
        }

        if (m.tagUids == null || m.tagUids.size() <= 0) {
            holder.tagArea.setVisibility(View.GONE);
            return;
        }

        holder.tagArea.setVisibility(View.VISIBLE);
        int size = m.tagUids.size();
        if (size > 0) {
            // All three avatars are made visible first because a recycled row may have hidden some
            // of them for a message with fewer tags.
            for (int i1=0; i1 < 3; i1++) {
                holder.tagAvatars.get(i1).setVisibility(View.VISIBLE);
            }
            if (m.tagUids.size() <= 3) {
                holder.tagCountText.setVisibility(View.GONE);
                for (int i1=(holder.tagAvatars.size()-1); i1 > m.tagUids.size()-1; i1--) {
                    holder.tagAvatars.get(i1).setVisibility(View.GONE);
                }
            } else {
                holder.tagCountText.setVisibility(View.VISIBLE);
                holder.tagCountText.setText(Integer.toString(m.tagUids.size() - 3));
            }
        } else {
            return;
        }
        int pos = 0;
        // Avatars load for the first three uids in the list's iteration order; later uids only
        // count toward the number shown.
        for (String uid : m.tagUids) {
            if (pos <= 2) {
                loadAvatar(holder.tagAvatars.get(pos), uid);
                pos++;
            } else {
                break;
            }
        }

        holder.tagArea.setTag(i);
        holder.tagArea.setOnClickListener(this);
        holder.tagArea.setOnLongClickListener(this);
    }


    /**
     * Shows up to five seen-by avatars, with the more icon when there are more. Example: two uids
     * leave avatars 0 and 1 visible and hide indices 4, 3 and 2. The caption shows only when
     * isAllSeen is true. lastSeenUids must not be null, since its size is read directly.
     */
    public final void bindSeenBy(int i, CRMessage message, ViewHolder holder) {

        holder.seenByText.setVisibility(message.isAllSeen()? View.VISIBLE : View.GONE);
        holder.seenByIcons.setVisibility(View.VISIBLE);
        for (int i1=0; i1 < 5; i1++) {
            holder.seenByAvatars.get(i1).setVisibility(View.VISIBLE);
        }
        if (message.lastSeenUids.size() <= 5) {
            holder.seenByMoreIcon.setVisibility(View.GONE);
            for (int i1=(holder.seenByAvatars.size()-1); i1 > message.lastSeenUids.size()-1; i1--) {
                holder.seenByAvatars.get(i1).setVisibility(View.GONE);
            }
        } else {
            holder.seenByMoreIcon.setVisibility(View.VISIBLE);
        }
        int pos = 0;
        for (String uid : message.lastSeenUids) {
            if (pos <= 4) {
                loadAvatar(holder.seenByAvatars.get(pos), uid);
                pos++;
            } else {
                break;
            }
        }

        holder.seenByArea.setTag(i);
        holder.seenByArea.setOnClickListener(this);
    }

    /**
     * Builds one line for a system event from three parts. The timestamp is the date plus a
     * joining string, unless the date equals the compared constant, and then the time. The actor
     * is the viewer's own "you" string, the sender's staff name, or the initial decoded value when
     * the sender is not in staffMap. The affected staff are joined from sysPeople.
     */
    public final void bindSystemMessage(int i, CRMessage message, ViewHolder holder) {

        String date = DateFormatter.formatDate(message.sendTimeSec, true);
        String time = DateFormatter.formatTime(context, message.sendTimeSec);
        date = date.equals(StringDecoder.decode(new byte[] {  }))? date : date + StringDecoder.decode(new byte[] {  });
        date = date + time;

        String mainName = StringDecoder.decode(new byte[] {  });
        if (staffMap.containsKey(message.senderUid)) {
            mainName = message.isSentBy(credential.uid)?
                    App.getInstance().getResourceString(R.string.crinner_message_system_you) :
                    staffMap.get(message.senderUid).name;
        }

        String staffs = StringDecoder.decode(new byte[] {  });
        if (message.sysPeople != null) {
            int p = 0;
            for (String uid : message.sysPeople) {
                // A joining string goes before every entry after the first, including a uid
                // missing from staffMap, which adds no name of its own.
                if (p > 0) {
                    staffs = staffs + StringDecoder.decode(new byte[] {  });
                }
                if (staffMap.containsKey(uid)) {
                    staffs = staffs + staffMap.get(uid).name;
                }
                p++;
            }
        }

        String systemText = StringDecoder.decode(new byte[] {  });
        // sysMsgType selects the resource. Codes 12 to 19 omit the actor name. An unlisted code
        // leaves systemText at its initial decoded value. sysMsgType must be non-null because
        // equals is called on it.
        if (message.sysMsgType.equals("0")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_rename, mainName, message.sysNewChatroomName, date);

        } else if (message.sysMsgType.equals("6")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_add, mainName, staffs, date);

        } else if (message.sysMsgType.equals("9")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_change_profile, mainName, date);

        } else if (message.sysMsgType.equals("11")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_create, mainName, date);

        } else if (message.sysMsgType.equals("5")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_quit, mainName, date);

        } else if (message.sysMsgType.equals("7")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_remove, mainName, staffs, date);

        } else if (message.sysMsgType.equals("1")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_to_admin, mainName, staffs, date);

        } else if (message.sysMsgType.equals("2")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_to_normal, mainName, staffs, date);

        } else if (message.sysMsgType.equals("12")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_restore, date);

        } else if (message.sysMsgType.equals("13")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_rename, message.sysNewChatroomName, date);

        } else if (message.sysMsgType.equals("14")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_mark_admin, staffs, date);

        } else if (message.sysMsgType.equals("15")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_mark_normal, staffs, date);

        } else if (message.sysMsgType.equals("16")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_remove_staff, staffs, date);

        } else if (message.sysMsgType.equals("17")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_add_staff, staffs, date);

        } else if (message.sysMsgType.equals("18")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_change_pic, date);

        } else if (message.sysMsgType.equals("19")) {
            systemText = App.getInstance().getFormattedString(R.string.crinner_message_system_root_remove_pic, date);
        }

        holder.systemText.setText(systemText);
    }




    /**
     * Holds the child views of one inflated row. Only the fields findViews sets for that row's
     * view type are non-null. The avatar lists start empty and are filled once per inflated row,
     * so their indices stay fixed while the row is reused.
     */
    public class ViewHolder {

        public ArrayList<RoundedImageView> seenByAvatars = new ArrayList<>();
        public TextView seenByText;
        public LinearLayout seenByIcons;
        public ImageView seenByMoreIcon;
        public LinearLayout seenByArea;

        public TextView systemText;

        public LinearLayout bubble;
        public RelativeLayout quoteBubble;
        public RelativeLayout contentBubble;

        public LinearLayout textArea;
        public LinearLayout tagArea;
        public LinearLayout imageArea;
        public LinearLayout attachmentArea;
        public RelativeLayout videoArea;
        public ArrayList<RoundedImageView> tagAvatars = new ArrayList<>();
        public TextView tagCountText;

        public RelativeLayout quoteContainer;
        public RoundedImageView quoteProfileImage;
        public TextView quoteText;
        public ImageView quoteIcon;

        public TextView contentText;
        public ImageView contentImage;

        public ImageView videoPreviewImage;
        public ImageView videoIconImage;
        public ProgressBar videoProgress;

        public ImageView attachmentIcon;
        public TextView attachmentText;
        public ImageView attachmentStateIcon;

        public TextView nameText;
        public RoundedImageView profileImage;
        public ImageView uploadStateIcon;
        public TextView sendTimeText;
        public ImageView bookmarkIcon;
        public ImageView todoIcon;
        public ImageView replyButton;
    }

    /**
     * The values must stay contiguous from 0 and below getViewTypeCount's 5, since ListView uses
     * them directly as view-type indices.
     */
    class ItemViewType {

        final static int ITEM_TYPE_SENT_MESSAGE = 0;
        final static int ITEM_TYPE_RECEIVED_MESSAGE = 1;
        final static int ITEM_TYPE_SEENBY_MESSAGE = 2;
        final static int ITEM_TYPE_SYSTEM_MESSAGE = 3;
        final static int ITEM_TYPE_PROGRESSBAR = 4;

    }
}
