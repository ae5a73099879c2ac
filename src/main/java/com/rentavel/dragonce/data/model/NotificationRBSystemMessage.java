/*
 * Stores each system notification as a database row and builds display groups from them. The
 * constructor reads a JSON payload, turns the numeric code into the isRainbowMessage flag and a
 * messageType, and rewrites messageText into localized text for codes 300, 301 and 400. Presenter
 * reads the stored rows for one sub and uid from RbNotificationStore, keeps either the rainbow
 * rows (300/301) or the circular rows (400), and folds all new-circular rows into one summary. It
 * then fills in the title, the credential and a new-messages count. Its constructor runs
 * loadMessages, so a Presenter is either filled or marked not loaded as soon as it exists.
 */
package com.rentavel.dragonce.data.model;

import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.LazyStream;
import unnamed.StringDecoder;
import unnamed.CredentialDatabase;
import unnamed.RbNotificationStore;

/**
 * Each row belongs to one account, identified by sub and uid; id is assigned by the database on
 * insert.
 */
@DatabaseTable(tableName = "RBSystemMessageNotification")
public class NotificationRBSystemMessage {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String sub;
    @DatabaseField
    public String uid;
    @DatabaseField
    public String messageText;
    @DatabaseField
    public String actionTakerUid;
    @DatabaseField
    public String actionTakerName;
    /**
     * True for codes 300 and 301; Presenter uses it to split rows into the rainbow and circular
     * groups.
     */
    @DatabaseField
    public boolean isRainbowMessage;
    /**
     * For code 400 rows this holds the type code "0" to "5", and Presenter treats "4" as a new
     * circular; other rows keep the decoded default set in the constructor.
     */
    @DatabaseField
    public String messageType;

    public NotificationRBSystemMessage(String sub, String uid, JSONObject data) {
        this.sub = sub;
        this.uid = uid;

        messageText = data.optString(StringDecoder.decode(new byte[]{}));
        actionTakerUid = data.optString(StringDecoder.decode(new byte[]{}));
        actionTakerName = data.optString(StringDecoder.decode(new byte[]{}));
        // The code arrives as a string; a value that is not a number makes parseInt throw
        // NumberFormatException out of the constructor, so no object is built.
        int messageCode = Integer.parseInt(data.optString(StringDecoder.decode(new byte[]{})));
        isRainbowMessage = messageCode == 300 || messageCode == 301;
        messageType = StringDecoder.decode(new byte[]{});

        if (messageCode == 400) {

            if (data.optString("") != null) {
                String notificationTypeCode = data.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                // Each known type replaces the server text with a localized string and records the
                // type; an unknown type leaves messageText and messageType as they were read
                // above.
                switch (notificationTypeCode) {
                    case "0":
                        messageText = App.getInstance().getResourceString(R.string.cir_sys_msg_return_to_recipient);
                        messageType = "0";
                        break;
                    case "1":
                        messageText = App.getInstance().getResourceString(R.string.cir_sys_msg_approve);
                        messageType = "1";
                        break;
                    case "2":
                        messageText = App.getInstance().getResourceString(R.string.cir_sys_msg_reject);
                        messageType = "2";
                        break;
                    case "3":
                        messageText = App.getInstance().getResourceString(R.string.cir_sys_msg_submit_to_approve);
                        messageType = "3";
                        break;
                    case "4":
                        // Written with a count of 1; loadMessages later replaces it with the total
                        // number of new circulars in the group.
                        messageText = App.getInstance().getPluralString(R.plurals.cir_sys_msg_new_circular, 1, 1);
                        messageType = "4";
                        break;
                    case "5":
                        String comment = data.optString(StringDecoder.decode(new byte[]{}));
                        messageType = "5";
                        if (comment != null) {
                            // A reminder with a comment becomes the reminder prefix, a decoded
                            // separator and then the comment.
                            messageText = App.getInstance().getResourceString(R.string.cir_sys_msg_notification_remind) + StringDecoder.decode(new byte[]{}) + comment;
                        } else messageText = App.getInstance().getResourceString(R.string.cir_sys_msg_remind);
                        break;
                }
            }
        } else if (messageCode == 300) {
            // replaceAll treats its first argument as a regular expression, so the server text is
            // rewritten by pattern.
            if (messageText != null)
                messageText = messageText.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        } else if (messageCode == 301) {
            // The text is rebuilt from a format string with the actor name and the original server
            // text, so both must be read first, as they are above.
            messageText = App.getInstance().getFormattedString(R.string.rb_record_comment_notification_message, actionTakerName, messageText);
        }
    }

    /**
     * No-argument constructor, which ORMLite needs to build objects when it reads rows.
     */
    public NotificationRBSystemMessage() {
    }

    /**
     * Groups one account's stored notifications of one type for display; sub, uid, title,
     * credential and the counts are filled only by loadMessages.
     */
    public static class Presenter {
        public static final String TYPE_RAINBOW = StringDecoder.decode(new byte[]{});
        public static final String TYPE_CIRCULAR = StringDecoder.decode(new byte[]{});
        public String sub, uid, title, newMessagesText;
        public ArrayList<NotificationRBSystemMessage> messages;
        public Context context;
        public long timestamp;
        public boolean loaded;
        public int credentialId;
        public RbNotificationStore store = null;
        public String type;
        public Credential credential;

        /**
         * Maps a notification code to its group, using the same codes the outer constructor
         * handles; any other code has no group and gives null.
         */
        public static String typeForCode(int code) {
            switch (code) {
                case 300:
                case 301:
                    return TYPE_RAINBOW;
                case 400:
                    return TYPE_CIRCULAR;
                default:
                    return null;
            }
        }


        /**
         * If loadMessages returns false, loaded is false and credential, title and newMessagesText
         * stay unset.
         */
        public Presenter(Context context, String sub, String uid, @PresenterType String type) {
            this.context = context;
            if (store == null)
                this.store = RbNotificationStore.getInstance(context);
            this.messages = new ArrayList<>();
            this.type = type;
            this.loaded = loadMessages(sub, uid);
        }


        /**
         * Returns a decoded default when there are no messages or the index is negative.
         */
        public String getMessageText(int messageIndex) {
            String text = StringDecoder.decode(new byte[]{});
            if (messages.size() != 0 && messageIndex >= 0) {
                text = messages.get(messageIndex).messageText;
            }
            return text;
        }

        public int getMessageCount() {
            return messages.size();
        }

        public String getUserDisplayName() {
            return credential.uname + StringDecoder.decode(new byte[]{}) + credential.subName;
        }

        public final boolean loadMessages(String sub, String uid) {

            try {
                ArrayList<NotificationRBSystemMessage> allMessages = store.getMessages(sub, uid);

                // A rainbow group keeps every rainbow row in store order.
                if (type.equals(TYPE_RAINBOW)) {
                    LazyStream.of(allMessages).forEach(message -> {
                        if (message.isRainbowMessage) messages.add(message);
                    });
                } else if (type.equals(TYPE_CIRCULAR)) {
                    int newCirMsgCount = 0;
                    int newCirMsgIdx = -1;
                    int newCirMsgLoc = -1;
                    // Circular rows other than type "4" are kept in order; each type "4" row is
                    // only counted, with its index and the position it would have taken among kept
                    // rows recorded, so the last one wins.
                    for (int idx = 0; idx < allMessages.size(); idx++) {
                        NotificationRBSystemMessage message = allMessages.get(idx);
                        if (!message.isRainbowMessage) {
                            if (message.messageType.equals("4")) {
                                newCirMsgLoc = messages.size();
                                newCirMsgCount++;
                                newCirMsgIdx = idx;
                            } else {
                                messages.add(message);
                            }
                        }
                    }
                    // Example: stored types 1, 4, 2, 4, 3 keep rows 1, 2, 3 with count 2,
                    // newCirMsgIdx 3 and newCirMsgLoc 2, so the result is 1, 2, summary, 3; the
                    // summary reuses the last type "4" row and changes its text in memory only.
                    if (newCirMsgCount > 0 && newCirMsgIdx != -1 && newCirMsgLoc != -1) {
                        // all new circulars are shown as one summary message
                        NotificationRBSystemMessage message = allMessages.get(newCirMsgIdx);
                        message.messageText = App.getInstance().getPluralString(R.plurals.cir_sys_msg_new_circular, newCirMsgCount, newCirMsgCount);
                        messages.add(newCirMsgLoc, message);
                    }
                }

                // An empty group returns false before the credential lookup, leaving the remaining
                // fields unset.
                if (messages.size() == 0) return false;

                credential = CredentialDatabase.getInstance(context).findByUidAndSub(uid, sub);
                credentialId = credential.id;
                this.sub = sub;
                this.uid = uid;
                // timestamp is the time this group was built, not the time any message arrived.
                this.timestamp = System.currentTimeMillis();

                if (type.equals(TYPE_RAINBOW)) {
                    this.title = App.getInstance().getResourceString(R.string.rb_notification_system_messages);
                } else if (type.equals(TYPE_CIRCULAR)) {
                    this.title = App.getInstance().getResourceString(R.string.cir_notification_title);
                }
                // The count treats the summary as one message, so five new circulars plus two
                // approvals count as three.
                newMessagesText = App.getInstance().getPluralString(R.plurals.noti_new_messages, getMessageCount(), String.valueOf(getMessageCount()));

                return true;

            } catch (SQLException e) {
                // A database error is only logged and the method returns false, though messages
                // may already hold rows added before the failure.
                e.printStackTrace();
            }

            return false;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public @interface PresenterType {
        }
    }
}
