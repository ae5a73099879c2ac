/*
 * Stores incoming discussion notifications as ORMLite rows and turns a user's pending ones into
 * notification texts. The JSON constructor copies one pushed message into the fields. Presenter
 * then loads every stored message for a uid and sub, together with the matching credential. Its
 * refresh step works out from the cids and dtIds whether the messages belong to one discussion,
 * several discussions of one cid, or several cids, and from that mode derives the first ids, the
 * title, the timestamp and the summary. Any change to messages needs another refresh call, because
 * those derived values are only updated there.
 */
package com.rentavel.dragonce.data.model;

import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.annimon.stream.Collectors;
import unnamed.DateFormatter;
import unnamed.LazyStream;
import unnamed.StringDecoder;
import unnamed.CredentialDatabase;
import unnamed.ChatNotificationStore;
import unnamed.MessageLabels;

@DatabaseTable(tableName = "DTMessageNotification")
public class NotificationDTMessage {

    /**
     * Row key assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String sub;
    @DatabaseField
    public String uid;

    @DatabaseField
    public String cid;
    @DatabaseField
    public String cname;
    @DatabaseField
    public String s_uid;
    @DatabaseField
    public String s_name;

    @DatabaseField
    public String dtId;
    @DatabaseField
    public String dtn;
    @DatabaseField
    public String commentId;
    @DatabaseField
    public String msgType;
    @DatabaseField
    public String text;
    @DatabaseField
    public String filename;
    @DatabaseField
    public boolean admin;
    @DatabaseField
    public String dtMode;

    /**
     * Compared in milliseconds against the current time in getLatestTimestamp and updateTimestamp.
     */
    @DatabaseField
    public long timestamp;
    /**
     * JSON array text of further cids the message is shared with; it is read back through
     * parseSharedCids.
     */
    @DatabaseField
    public String sharedCids;

    /**
     * Parses sharedCids into a set, so duplicates collapse: ["a","b","a"] gives {a, b}. Null or
     * empty text gives an empty set. Text that is not a JSON array is logged and also gives an
     * empty set, because the JSONArray constructor throws before any element is added.
     */
    public Set<String> parseSharedCids() {
        Set<String> result = new HashSet<String>();
        if (sharedCids == null || sharedCids.isEmpty()) {
            return result;
        }

        try {
            JSONArray array = new JSONArray(sharedCids);
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string elements, such as numbers, into their string form.
                String cid = array.optString(i);
                result.add(cid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * No-argument constructor used by ORMLite when reading rows.
     */
    public NotificationDTMessage() { }

    /**
     * Keys absent from obj fall back to default strings instead of throwing; only the timestamp
     * can make construction fail.
     */
    public NotificationDTMessage(String sub, String uid, JSONObject obj) {
        this.sub = sub;
        this.uid = uid;
        cid = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        cname =  obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        s_uid = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        s_name = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        dtId = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        dtn = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        commentId = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        msgType = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        text = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        filename = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // admin is true only when the field equals a fixed value; any other value, or a missing
        // key, gives false.
        admin = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        dtMode = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // The timestamp field must hold a decimal integer, or parseLong throws
        // NumberFormatException and no object is built.
        timestamp = Long.parseLong(obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
        sharedCids = obj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    }

    /**
     * Holds all stored messages of one uid and sub, and derives the notification's mode, title,
     * timestamp and summary from them.
     */
    public static class Presenter {
        public String firstCid;
        public String firstDtId;
        public ArrayList<NotificationDTMessage> messages;
        /**
         * Starts null on every new Presenter, so the constructor always fetches the shared
         * instance.
         */
        public ChatNotificationStore store = null;
        public int mode; // 0 = one discussion, 1 = several discussions of one cid, 2 = several cids
        public String summary;
        public int credentialId;
        public Credential credential;
        /**
         * Only ever grows, because updateTimestamp keeps the largest value seen across refreshes.
         */
        public long lastTimestamp;

        /**
         * Loads the messages and the credential, then refresh fills in mode and summary. On
         * SQLException the list is reset to empty, so refresh returns early and mode, summary and
         * the first ids keep their defaults.
         */
        public Presenter(Context context, String sub, String uid) {
            if (store == null) {
                store = ChatNotificationStore.getInstance(context);
            }

            messages = new ArrayList<NotificationDTMessage>();
            try {
                messages = store.findMessages(uid, sub);
                // The credential is looked up after the messages, so a failure here also discards
                // the messages already loaded, through the catch below.
                credential = CredentialDatabase.getInstance(context).findByUidAndSub(uid, sub);
                credentialId = credential.id;
            } catch (SQLException e) {
                e.printStackTrace();
                messages = new ArrayList<NotificationDTMessage>();
            }
            refresh();
        }

        /**
         * Union of every message's cid and its shared cids; empty when there are no messages.
         */
        public Set<String> collectCids() {
            Set<String> result = new HashSet<String>();
            if (messages == null || messages.isEmpty()) {
                return result;
            }
            for (NotificationDTMessage message : messages) {
                result.add(message.cid);
                result.addAll(message.parseSharedCids());
            }
            return result;
        }

        /**
         * Distinct dtIds of the messages.
         */
        public Set<String> collectDtIds() {
            Set<String> result = new HashSet<String>();
            if (messages == null || messages.isEmpty()) {
                return result;
            }
            result.addAll(LazyStream.of(messages).map(m -> m.dtId).collect(Collectors.toSet()));
            return result;
        }

        public ArrayList<NotificationDTMessage> getMessages() {
            return messages;
        }

        // Message types 0, 1 and 2 are comments, the others are replies
        public int countComments() {
            // A null msgType is skipped rather than counted, and updateSummary treats every
            // message not counted here as a reply.
            int nComments = 0;
            for (NotificationDTMessage p : messages) {
                if (p.msgType != null
                        && (p.msgType.equals("0") || p.msgType.equals("1") || p.msgType.equals("2"))) {
                    nComments++;
                }
            }
            return nComments;
        }

        /**
         * Picks the message iFromTheEnd positions before the last: with five messages, 0 gives
         * index 4 and 1 gives index 3. iFromTheEnd must lie in 0..size-1, or get throws. Each of
         * the three modes builds the same sender, separator and description text; any other mode
         * returns only the initial string.
         */
        public String buildSummary(int iFromTheEnd) {
            String summary = StringDecoder.decode(new byte[]{});

            if (messages.size() == 0) {
                return StringDecoder.decode(new byte[]{});
            }

            NotificationDTMessage message = messages.get(messages.size() - iFromTheEnd - 1);

            switch (mode) {
                case 0:
                    summary += message.s_name;
                    summary += StringDecoder.decode(new byte[]{});
                    summary += describeMessage(message);
                    break;
                case 1:
                    summary += message.s_name;
                    summary += StringDecoder.decode(new byte[]{});
                    summary += describeMessage(message);
                    break;
                case 2:
                    summary += message.s_name;
                    summary += StringDecoder.decode(new byte[]{});
                    summary += describeMessage(message);
                    break;
            }
            return summary;
        }

        public final String describeMessage(NotificationDTMessage d_message) {
            String result = StringDecoder.decode(new byte[]{});
            // Switching on a String throws NullPointerException when msgType is null. Types 0 and
            // 3 give the text, 1 and 4 the media label plus filename, and 2 and 5 the file label
            // plus filename; any other type keeps the default.
            switch (d_message.msgType) {
                case "0":
                    result = d_message.text;
                    break;
                case "1":
                    result = MessageLabels.prefix(MessageLabels.MEDIA)
                            + d_message.filename;
                    break;
                case "2":
                    result = MessageLabels.prefix(MessageLabels.FILE)
                            + d_message.filename;
                    break;
                case "3":
                    result = d_message.text;
                    break;
                case "4":
                    result = MessageLabels.prefix(MessageLabels.MEDIA)
                            + d_message.filename;
                    break;
                case "5":
                    result = MessageLabels.prefix(MessageLabels.FILE)
                            + d_message.filename;
                    break;
            }
            return result;
        }

        /**
         * Uses the same indexing as buildSummary, but only over the messages of dtId: if that
         * discussion has three messages, 0 selects its last. Returns the default string when none
         * match.
         */
        public String getSummaryForDt(String dtId, int iFromTheEnd) {
            String summary = StringDecoder.decode(new byte[]{});
            ArrayList<NotificationDTMessage> messagesForDt = new ArrayList<NotificationDTMessage>(
                    LazyStream.of(messages)
                            .filter(m -> m.dtId.equals(dtId))
                            .collect(Collectors.toList()));

            if (messagesForDt.size() == 0) {
                return StringDecoder.decode(new byte[]{});
            }

            NotificationDTMessage message = messagesForDt.get((messagesForDt.size() - iFromTheEnd - 1));

            summary += message.s_name;
            summary += StringDecoder.decode(new byte[]{});
            summary += describeMessage(message);

            return summary;
        }

        /**
         * Returns the first match in list order, or null when none matches.
         */
        public NotificationDTMessage findMessage(String dtId) {
            for (NotificationDTMessage d_message : messages) {
                if (d_message.dtId.equals(dtId)) {
                    return d_message;
                }
            }
            return null;
        }

        /**
         * Counts this discussion's messages into two groups by msgType, each group matching one of
         * three fixed values. When both groups are non-empty, both plural phrases are joined. More
         * than one message in a single group gives that group's phrase alone. Otherwise, for
         * example with a single message, the text is the sender and description of the
         * discussion's last message, from getSummaryForDt.
         */
        public String buildNotificationText(String dtId) {
            String notificationText;

            int n_comments = (int) LazyStream.of(messages)
                    .filter(m -> m.dtId.equals(dtId))
                    .filter(m -> m.msgType.equals(StringDecoder.decode(new byte[]{}))
                            || m.msgType.equals(StringDecoder.decode(new byte[]{}))
                            || m.msgType.equals(StringDecoder.decode(new byte[]{}))).count();
            int n_replies = (int) LazyStream.of(messages)
                    .filter(m -> m.dtId.equals(dtId))
                    .filter(m -> m.msgType.equals(StringDecoder.decode(new byte[]{}))
                            || m.msgType.equals(StringDecoder.decode(new byte[]{}))
                            || m.msgType.equals(StringDecoder.decode(new byte[]{}))).count();

            if (n_comments > 0 && n_replies > 0) {
                notificationText = App.getInstance().getPluralString(R.plurals.noti_new_comments, n_comments, String.valueOf(n_comments));
                notificationText += App.getInstance().getResourceString(R.string.and_with_spaces);
                notificationText += App.getInstance().getPluralString(R.plurals.noti_new_replies, n_replies, String.valueOf(n_replies));
            } else if (n_comments > 1) {
                notificationText = App.getInstance().getPluralString(R.plurals.noti_new_comments, n_comments, String.valueOf(n_comments));
            } else if (n_replies > 1) {
                notificationText = App.getInstance().getPluralString(R.plurals.noti_new_replies, n_replies, String.valueOf(n_replies));
            } else {
                notificationText = getSummaryForDt(dtId, 0);
            }
            return notificationText;
        }

        /**
         * Starts from the current time in milliseconds, so the result is never earlier than now:
         * if all of the discussion's timestamps lie in the past, now is returned.
         */
        public long getLatestTimestamp(String dtId) {
            long latestTimestamp = DateFormatter.currentTimeSeconds() * 1000L;
            for (NotificationDTMessage message : messages) {
                if (message.dtId.equals(dtId) && message.timestamp > latestTimestamp) {
                    latestTimestamp = message.timestamp;
                }
            }
            return latestTimestamp;
        }

        /**
         * Takes the name from the first message of dtId, or keeps the default string when none
         * matches.
         */
        public String getDtName(String dtId) {
            String dtName = StringDecoder.decode(new byte[]{});
            for (NotificationDTMessage message : messages) {
                if (message.dtId.equals(dtId)) {
                    dtName = message.dtn;
                    break;
                }
            }
            return dtName;
        }

        public int size() {
            return messages.size();
        }

        public int countForDt(String dtId) {
            int n = (int) LazyStream.of(messages).filter(m -> m.dtId.equals(dtId)).count();
            return n;
        }

        /**
         * Joins the credential's uname and subName with a fixed string between them; the
         * credential must have been loaded by the constructor.
         */
        public String getAccountLabel() {
            return credential.uname + StringDecoder.decode(new byte[]{}) + credential.subName;
        }

        /**
         * Returns without touching any field when there are no messages.
         */
        public void refresh() {
            if (messages.size() == 0) {
                return;
            }

            firstCid = messages.get(0).cid;
            firstDtId = messages.get(0).dtId;
            String dtMode = messages.get(0).dtMode;
            boolean admin = messages.get(0).admin;
            boolean separateCids = false;
            boolean separateDtIds = false;

            // Skips the first message, which every other message is compared against.
            for (NotificationDTMessage message : messages) {
                if (messages.indexOf(message) == 0) {
                    continue;
                }

                // separateCids is overwritten on each pass, but the break below stops the loop at
                // the first differing cid, so it ends true exactly when some cid differs.
                // separateDtIds accumulates instead. Cids [a, a, b] give mode 2; cids [a, a] with
                // dtIds [x, y] give mode 1.
                separateCids = !firstCid.equals(message.cid);
                separateDtIds = separateDtIds || !firstDtId.equals(message.dtId);

                if (separateCids) {
                    break;
                }
            }

            // Clearing firstCid and firstDtId in mode 2, and firstDtId in mode 1, leaves each set
            // only when all messages share that id.
            if (separateCids) {
                mode = 2;
                firstCid = StringDecoder.decode(new byte[]{});
                firstDtId = StringDecoder.decode(new byte[]{});
            } else if (separateDtIds) {
                mode = 1;
                firstDtId = StringDecoder.decode(new byte[]{});
            } else {
                mode = 0;
            }
            // These run after mode is set, because the title and summary both branch on it.
            updateDiscussionTitle();
            updateTimestamp();
            updateSummary();
        }

        /**
         * Replies are all messages not counted as comments. With 2 comments and 1 reply, both
         * phrases are joined; 3 comments alone give the comments phrase; a single message falls
         * through to buildSummary(0), the sender and description of the last message.
         */
        public void updateSummary() {
            int nComments = countComments();
            int nReplies = size() - nComments;

            if (nComments > 0 && nReplies > 0) {
                summary = App.getInstance().getPluralString(R.plurals.noti_new_comments, nComments, String.valueOf(nComments));
                summary += App.getInstance().getResourceString(R.string.and_with_spaces);
                summary += App.getInstance().getPluralString(R.plurals.noti_new_replies, nReplies, String.valueOf(nReplies));
            } else if (nComments > 1) {
                summary = App.getInstance().getPluralString(R.plurals.noti_new_comments, nComments, String.valueOf(nComments));
            } else if (nReplies > 1) {
                summary = App.getInstance().getPluralString(R.plurals.noti_new_replies, nReplies, String.valueOf(nReplies));
            } else {
                summary = buildSummary(0);
            }
        }

        /**
         * lastTimestamp becomes the largest of its previous value, every message timestamp, and
         * the current time in milliseconds.
         */
        public void updateTimestamp() {
            long timestampNow = DateFormatter.currentTimeSeconds() * 1000L;
            for (NotificationDTMessage d_message: messages) {
                if (d_message.timestamp > lastTimestamp) {
                    lastTimestamp = d_message.timestamp;
                }
            }
            if (timestampNow > lastTimestamp) {
                lastTimestamp = timestampNow;
            }
        }

        /**
         * Reads the last message in the list; mode 0 takes its dtn, while modes 1 and 2 take the
         * discussion resource string.
         */
        public void updateDiscussionTitle() {
            String title = StringDecoder.decode(new byte[]{});
            NotificationDTMessage d_message = messages.get(messages.size() - 1);

            switch (mode) {
                case 0:
                    title = d_message.dtn;
                    break;
                case 1:
                    title = App.getInstance().getResourceString(R.string.dt_discussion);
                    break;
                case 2:
                    title = App.getInstance().getResourceString(R.string.dt_discussion);
                    break;

            }
        }
    }
}
