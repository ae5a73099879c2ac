/*
 * Holds a chat room's state parsed from JSON: an enabled flag, named groups of member ids, a
 * message list, and staff entries keyed by id. The JSON constructor first chains to the
 * no-argument one, so messages is never null. It then reads each section under keys produced by
 * StringDecoder, and a missing section leaves its collection empty.
 */
package unnamed;

import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.CRMessageList;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomInfo {
    public boolean enabled;
    public CRMessageList messages;
    /**
     * Maps a group key to its member strings, in array order; only the JSON constructor fills it.
     */
    public HashMap<String, ArrayList<String>> memberGroups = new HashMap<String, ArrayList<String>>();
    public HashMap<String, ChatroomStaff> staff = new HashMap<String, ChatroomStaff>();

    public CRMessageList getMessages() {
        return messages;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public ChatRoomInfo() {
        messages = new CRMessageList();
    }

    public ChatRoomInfo(JSONObject object, Credential sender, String groupId) {
        this();
        // Defaults to false when the key is absent.
        enabled = object.optBoolean(StringDecoder.decode(new byte[]{}), false);

        JSONObject group = object.optJSONObject(StringDecoder.decode(new byte[]{}));
        //parse group map
        if (group != null) {
            Iterator<String> iter = group.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                ArrayList<String> members = new ArrayList<String>();
                JSONArray array = group.optJSONArray(key);
                // Every group value must be a JSON array, since optJSONArray returns null for any
                // other value.
                for (int i = 0; i < array.length(); i++) {
                    String member = array.optString(i);
                    members.add(member);
                }
                memberGroups.put(key, members);
            }

        }

        // parse message list
        JSONArray chatMessages = object.optJSONArray(StringDecoder.decode(new byte[]{}));
        if (chatMessages != null) {
            for (int i = 0; i < chatMessages.length(); i++) {
                // An entry that is not an object, or that CRMessage rejects with a JSONException,
                // is logged and skipped, so the remaining messages still load.
                try {
                    JSONObject chatMessage = chatMessages.getJSONObject(i);
                    CRMessage message = new CRMessage(chatMessage, sender, groupId);
                    messages.addMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // parse staff map
        JSONObject staffs = object.optJSONObject(StringDecoder.decode(new byte[]{}));
        if (staffs != null) {
            Iterator<String> iter = staffs.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // optJSONObject returns null for a value that is not an object, and that null is
                // passed on to ChatroomStaff.
                ChatroomStaff staff1 = new ChatroomStaff(staffs.optJSONObject(key));
                staff.put(key, staff1);
            }
        }
    }
}
