/*
 * Stores each push notification as an ORMLite row and turns a stored batch into display text for
 * one user and sub. The JSON constructor fills one row from a payload. Presenter loads every
 * stored row for a uid and sub pair. Its refresh method then picks a display mode, a sender name
 * and tag and quote flags. After that it builds the label and summary and saves the rows again
 * with a push timestamp. Presenter keeps its state in public fields that the text builders read,
 * so refresh must run before label, summary or seenCids are used.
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

import unnamed.CredentialDatabase;
import unnamed.DateFormatter;
import unnamed.DtNotificationStore;
import unnamed.MessageLabels;
import unnamed.StringDecoder;

/**
 * Model and presenter for push notifications.
 */
@DatabaseTable
public class NotificationMessage {

    @DatabaseField
    public String msgType;

    @DatabaseField
    public String uid;

    @DatabaseField
    public String cid;

    @DatabaseField
    public long timestamp;

    @DatabaseField
    public String s_uname;

    @DatabaseField
    public String s_uid;

    @DatabaseField
    public boolean ann;

    @DatabaseField
    public boolean tag;

    @DatabaseField
    public boolean quote;

    @DatabaseField(canBeNull = true)
    public long push_timestamp;

    @DatabaseField
    public String cname;

    @DatabaseField
    public String dtTargetCName;

    @DatabaseField
    public String text;

    @DatabaseField
    public String sub;

    @DatabaseField
    public boolean oto;

    @DatabaseField
    public String msgInfo;

    /**
     * ORMLite assigns this key when a row is inserted, so rows built by the JSON constructor keep
     * the default 0 until they are first saved.
     */
    @DatabaseField(generatedId = true)
    public int id;

    // <editor-fold desc="Implementation">

    /**
     * Empty constructor for Ormlite.
     */
    public NotificationMessage() {
    }

    /**
     * @return Name of targeted discussion.
     */
    public static String getDtTargetCName(NotificationMessage msg) {
        // Reads the field without a null check, so a null msg throws NullPointerException; textFor
        // uses it for the share-to-group case.
        return msg.dtTargetCName;
    }

    /**
     * Restore message from supplied JSON payload.
     *
     * @param currentUid UID stored with the message
     */
    public NotificationMessage(String currentUid, JSONObject payload) {

        // Each string field is read with optString and its own fallback, so a missing key gives
        // that fallback and does not throw.
        sub =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        // The uid comes from the caller, not the payload, which ties the row to the account that
        // received it for later listMessages lookups.
        uid = currentUid;
        cid =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        cname =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        s_uid =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        s_uname =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        msgType =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        text =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        // A boolean flag is true only when the payload string exactly equals the decoded
        // comparison value; a missing key yields the fallback, which is then compared the same
        // way.
        tag =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {})).equals(
                StringDecoder.decode(new byte[] {}));
        quote =
            payload
                .optString(StringDecoder.decode(new byte[] {}),
                    StringDecoder.decode(new byte[] {})).equals(
                    StringDecoder.decode(new byte[] {}));
        msgInfo =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));
        oto =
            payload
                .optString(StringDecoder.decode(new byte[] {}),
                    StringDecoder.decode(new byte[] {})).equals(
                    StringDecoder.decode(new byte[] {}));
        // Long.parseLong throws NumberFormatException when the resulting string is not a decimal
        // long. That includes the fallback used when the key is absent.
        timestamp =
            Long.parseLong(payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {})));
        ann =
            payload
                .optString(StringDecoder.decode(new byte[] {}),
                    StringDecoder.decode(new byte[] {})).equals(
                    StringDecoder.decode(new byte[] {}));
        dtTargetCName =
            payload.optString(StringDecoder.decode(new byte[] {}),
                StringDecoder.decode(new byte[] {}));

    }

    // </editor-fold desc="Implementation">

    // <editor-fold desc="Presenter">

    /**
     * Presenter class for an aggregated push message
     */
    public static class Presenter {

        /**
         * Set to null at declaration, so the null check in the constructor always fetches the
         * shared store for each new Presenter.
         */
        public DtNotificationStore store = null;

        /**
         * label is written by updateBody and summary by updateTitle. groupCid holds the first
         * message's cid, or a decoded placeholder in mode 3.
         */
        public String summary, label, groupCid, sub, uid, senderName;

        /**
         * Starts at 0 and only grows, because saveMessages keeps the maximum of itself, each
         * message timestamp and the save time.
         */
        public long lastTimestamp;

        public boolean tagged, quoted;

        public ArrayList<NotificationMessage> messages;

        public Credential credential;

        // Modes: 0 one-to-one, 1 chatroom, 2 announcement, 3 multiple chatrooms
        public int mode, credentialId;

        /**
         * Filled only by updateBody in mode 3, so getChatroomCount stays 0 in modes 0 to 2.
         */
        public ArrayList<String> seenCids;

        /**
         * Full constructor for message presenter
         */
        public Presenter(Context ctx, String sub, String uid) {
            if (store == null)
                store = DtNotificationStore.getInstance(ctx);
            this.sub = sub;
            this.uid = uid;
            seenCids = new ArrayList<>();
            quoted = false;
            tagged = false;

            // Retrieve messages
            try {
                // If listMessages throws, the credential lookup is skipped and messages becomes
                // empty; refresh then returns early, so credential is not read there.
                messages = store.listMessages(uid, sub);
                credential =
                    CredentialDatabase.getInstance(ctx).findByUidAndSub(uid,
                        sub);
                credentialId = credential.id;
            } catch (SQLException e) {
                e.printStackTrace();
                messages = new ArrayList<>();
            }

            // Runs mode detection, body, saving and title in one pass, so a new Presenter is ready
            // to display without further calls.
            refresh();
        }

        /**
         * Add tag or quote indicator to a message
         *
         * @param origText Text to which to prepend flags
         * @return Text with the flag prefix
         */
        public final String prefixFlags(String origText) {
            String text;
            // The combined resource is used when both flags are set, rather than chaining the tag
            // and quote prefixes.
            if (tagged && quoted) {
                text =
                    App.getInstance().getResourceString(
                        R.string.chatroom_row_tag_quote)
                        + StringDecoder
                            .decode(new byte[] {})
                        + origText;
            } else if (tagged) {
                text =
                    App.getInstance().getResourceString(
                        R.string.chatroom_row_tag)
                        + StringDecoder
                            .decode(new byte[] {}) + origText;
            } else if (quoted) {
                text =
                    App.getInstance().getResourceString(
                        R.string.chatroom_row_quote)
                        + StringDecoder
                            .decode(new byte[] {}) + origText;
            } else {
                text = origText;
            }
            return text;
        }

        /**
         * Builds a human-readable text for a message
         */
        public String buildText(int messageIndex) {
            String text = StringDecoder.decode(new byte[] {});
            int index;
            // With no messages, the decoded value is returned before indexing, so an empty list
            // never throws here.
            if (messages.size() == 0)
                return StringDecoder.decode(new byte[] {});

            // messageIndex counts back from the end of the list. With 3 messages, messageIndex 0
            // selects index 2 and 2 selects index 0. Values outside 0 to size minus 1 throw
            // IndexOutOfBoundsException.
            index = messages.size() - messageIndex - 1;

            NotificationMessage message = messages.get(index);
            switch (mode) {
            case 0: // One-to-one
                text += textFor(message);
                break;
            case 1: // Chatroom
            case 2: // Announcement
                text += message.s_uname;
                text +=
                    StringDecoder.decode(new byte[] {})
                        + textFor(message);
                break;
            case 3: // Multiple chatrooms
                text += message.s_uname;
                // A message with oto set adds no room name, so one-to-one lines in a mixed batch
                // show only the sender before the separator and body.
                if (!message.oto)
                    text +=
                        StringDecoder.decode(new byte[] {})
                            + message.cname;
                text += StringDecoder.decode(new byte[] {});
                text += textFor(message);
                break;
            }
            return text;
        }

        /**
         * Retrieves descriptive text for a push message
         *
         * @param message Message from which to retrieve text
         * @return Descriptive text
         */
        public final String textFor(NotificationMessage message) {
            String text = StringDecoder.decode(new byte[] {});
            // A switch on a String throws NullPointerException when msgType is null.
            switch (message.msgType) {
            case "0":
                // Cases 0 to 8 append to the initial decoded value. Cases 10 to 18 and the default
                // replace it, so only the first group keeps that prefix.
                text += message.text;
                break;
            case "1":
                text +=
                    MessageLabels
                        .getLabel(MessageLabels.LABEL_ONE)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.msgInfo;
                break;
            case "2":
                text +=
                    MessageLabels
                        .getLabel(MessageLabels.LABEL_TWO);
                break;
            case "3":
                text +=
                    MessageLabels
                        .getLabel(MessageLabels.LABEL_FOUR)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.msgInfo;
                break;
            case "4":
                text +=
                    MessageLabels
                        .getLabel(MessageLabels.LABEL_THREE)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.msgInfo;
                break;
            case "8":
                // The label key is passed as a literal instead of a MessageLabels constant, and it
                // is joined to msgInfo like types 1, 3 and 4.
                text +=
                    MessageLabels.getLabel(128249)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.msgInfo;
                break;
            // Open poll
            case "10":
                text =
                    App.getInstance().getResourceString(
                        R.string.crinner_poll_create)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Remind poll
            case "11":
                text =
                    App.getInstance().getResourceString(
                        R.string.crinner_poll_remind)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Close poll
            case "12":
                text =
                    App.getInstance().getResourceString(
                        R.string.crlist_poll_close)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Release result
            case "13":
                text =
                    App.getInstance().getResourceString(
                        R.string.crlist_poll_release)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // New discussion
            case "14":
                text =
                    App.getInstance().getResourceString(
                        R.string.crinner_dt_create)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Close discussion
            case "15":
                text =
                    App.getInstance().getResourceString(
                        R.string.crlist_dt_close)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Reopen discussion
            case "16":
                text =
                    App.getInstance().getResourceString(
                        R.string.crlist_dt_reopen)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Share to group
            case "17":
                // Unlike the other poll and discussion cases, this one formats the resource with
                // the target discussion name taken from dtTargetCName.
                text =
                    App.getInstance()
                        .getFormattedString(
                            R.string.crlist_dt_share,
                            NotificationMessage
                                .getDtTargetCName(message))
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            // Share to you
            case "18":
                text =
                    App.getInstance().getResourceString(
                        R.string.crlist_dt_share_to_you)
                        + StringDecoder
                            .decode(new byte[] {})
                        + message.text;
                break;
            default:
                // Unknown message types produce the decoded default rather than raw message text.
                text = StringDecoder.decode(new byte[] {});
                break;
            }
            return text;
        }

        /**
         * @return Number of messages tracked by presenter
         */
        public int getMessageCount() {
            return messages.size();
        }

        /**
         * Updates the summary with number of messages.
         */
        public void updateTitle() {
            // Example: 5 messages across 2 rooms give the plural text for 5 plus the
            // multi-chatroom suffix with 2. A single message instead uses buildText(0), the line
            // for the last list entry.
            if (getMessageCount() > 1) {
                summary =
                    App.getInstance().getPluralString(
                        R.plurals.noti_new_messages, getMessageCount(),
                        String.valueOf(getMessageCount()));
                // getChatroomCount is only nonzero after updateBody has run in mode 3, which is
                // why refresh calls updateBody before this method.
                if (getChatroomCount() > 1)
                    summary +=
                        App.getInstance().getFormattedString(
                            R.string.noti_new_messages_multi_chatroom,
                            String.valueOf(getChatroomCount()));
            } else {
                summary = buildText(0);
            }
        }

        /**
         * Adds all push messages to persistent storage
         */
        public void saveMessages() {
            // The current time is taken in whole seconds and scaled by 1000, so every message
            // saved in one call gets the same push_timestamp with the sub-second part dropped.
            long timeNow = DateFormatter.currentTimeSeconds() * 1000L;
            for (NotificationMessage message : messages) {
                message.push_timestamp = timeNow;
                try {
                    // A failed save is only logged. The loop goes on to the next message, and the
                    // timestamp comparison below still runs for the failed one.
                    store.save(message);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Update last timestamp
                if (message.timestamp > lastTimestamp)
                    lastTimestamp = message.timestamp;
            }
            // Account for fallback
            if (timeNow > lastTimestamp)
                lastTimestamp = timeNow;
        }

        /**
         * @return Number of chatrooms tracked by presenter
         */
        public final int getChatroomCount() {
            return this.seenCids.size();
        }

        /**
         * Update cached notification body.
         */
        public void updateBody() {
            String text = StringDecoder.decode(new byte[] {});
            // Indexes the last message without a size check; refresh calls this method only after
            // its empty-list return, which keeps the index valid.
            NotificationMessage message =
                messages.get(messages.size() - 1);
            switch (mode) {
            case 0: // One-to-one
                text = message.s_uname;
                break;
            case 1: // Chatroom
            case 2: // Announcement
                text = message.cname;
                break;
            case 3: // Multiple chatrooms
                for (int i = 0; i < messages.size(); i++) {
                    NotificationMessage nm = messages.get(i);
                    // Each cid is named once, in the order of its first appearance. Example: cids
                    // a, a, b give name A, skip, then separator and name B.
                    if (seenCids.contains(nm.cid))
                        continue;
                    // The separator goes before every newly seen cid except one at list position
                    // 0. The first name written always comes from position 0, so no separator ever
                    // leads the text.
                    if (i > 0)
                        text +=
                            StringDecoder
                                .decode(new byte[] {});
                    seenCids.add(nm.cid);
                    text +=
                        nm.cname != null ? nm.cname : nm.s_uname;
                }
                break;
            }

            // prefixFlags reads tagged and quoted, so this needs refresh to have set them first,
            // as it does just before calling this method.
            this.label = prefixFlags(text);
        }

        /**
         * @return Uniform name that can be interpreted as sender
         */
        public String getSenderLabel() {
            // Requires credential to be loaded; a Presenter whose lookup failed or returned null
            // would throw here.
            return credential.uname
                + StringDecoder.decode(new byte[] {})
                + credential.subName;
        }

        /**
         * Updates the presenter properties based on
         * <code>this.messages</code>
         */
        public void refresh() {
            boolean multipleChatrooms = false;
            // An empty batch leaves mode, senderName, label and summary at their previous or
            // default values and saves nothing.
            if (messages.size() == 0)
                return;

            // Determine mode
            groupCid = messages.get(0).cid;
            // Compares every later cid with the first and stops at the first difference. Example:
            // cids a, a, b set multipleChatrooms at the third message.
            for (NotificationMessage message : messages) {
                if (messages.indexOf(message) == 0)
                    continue;
                if (!groupCid.equals(message.cid))
                    multipleChatrooms = true;
                if (multipleChatrooms)
                    break;
            }
            if (multipleChatrooms) {
                mode = 3;
                groupCid =
                    StringDecoder.decode(new byte[] {});
            } else {
                // For a single room, mode comes from the first message only: ann gives 2,
                // otherwise oto gives 0, otherwise 1.
                mode =
                    messages.get(0).ann ? 2
                        : messages.get(0).oto ? 0 : 1;
            }

            // Determine sender name
            switch (mode) {
            case 0:
                // Both branches read the last list entry, matching the message that updateBody
                // uses for the label.
                senderName = messages.get(messages.size() - 1).s_uname;
                break;
            case 1:
            case 2:
                senderName = messages.get(messages.size() - 1).cname;
                break;
            default:
                senderName =
                    StringDecoder.decode(new byte[] {});
                break;
            }

            // Check for extended message types
            for (NotificationMessage message : messages) {
                // The flags are combined with OR and are only reset in the constructor, so one
                // quoted or tagged message marks the whole batch.
                quoted = quoted || message.quote;
                tagged =
                    tagged || (message.tag && !(message.ann && credential.isGuest()));
            }

            // The order matters: updateBody fills seenCids and the label, saveMessages updates
            // lastTimestamp, and then updateTitle can count chatrooms from seenCids.
            updateBody();
            saveMessages();
            updateTitle();
        }

    }

    // </editor-fold desc="Presenter">

}
