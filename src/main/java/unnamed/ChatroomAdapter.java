package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;

import java.util.ArrayList;

/**
 * Rows of the chat list: title, last message and unread count of each room; a flagged room is the
 * "loading more" row at the end.
 */
public class ChatroomAdapter extends BaseAdapter {

    public static final int TYPE_ROOM = 0;
    public static final int TYPE_LOADING = 1;

    public final Activity activity;
    public final ArrayList<Chatroom> chatrooms;

    public ChatroomAdapter(Activity activity, ArrayList<Chatroom> chatrooms) {
        this.activity = activity;
        this.chatrooms = chatrooms;
    }

    @Override
    public int getCount() {
        return chatrooms.size();
    }

    @Override
    public Chatroom getItem(int position) {
        return chatrooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).flagged ? TYPE_LOADING : TYPE_ROOM;
    }

    public int getTotalUnreadNum() {
        int total = 0;
        for (Chatroom chatroom : chatrooms) {
            if (!chatroom.flagged) {
                total += chatroom.unreadNum;
            }
        }
        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Chatroom chatroom = getItem(position);
        if (chatroom.flagged) {
            return convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.comp_listitem_progressbar, parent, false);
        }
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.listitem_chatroom, parent, false);
        ((TextView) row.findViewById(R.id.chatroom_title)).setText(chatroom.title);
        ((TextView) row.findViewById(R.id.chatroom_last_message)).setText(chatroom.lastMsgText);
        TextView unread = (TextView) row.findViewById(R.id.chatroom_unread);
        unread.setText(String.valueOf(chatroom.unreadNum));
        unread.setVisibility(chatroom.unreadNum > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
