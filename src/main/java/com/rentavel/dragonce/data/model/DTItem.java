package com.rentavel.dragonce.data.model;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppDirectories;
import unnamed.StringDecoder;

/**
 * An item of a discussion or task: the topic itself, a comment on it, or a reply to a comment.
 */
public class DTItem {
    public String id;
    public String content;
    public String authorUid;
    public String authorSub;
    public String authorName;
    public int createdAt;
    public long minCursor;
    public long maxCursor;
    public JSONArray supporters;
    public AttachmentSequenceMap attachments;

    public DTItem(JSONObject json) {
        content = json.optString(StringDecoder.decode(new byte[]{}));
        authorUid = json.optString(StringDecoder.decode(new byte[]{}));
        authorSub = json.optString(StringDecoder.decode(new byte[]{}));
        authorName = json.optString(StringDecoder.decode(new byte[]{}));
        createdAt = json.optInt(StringDecoder.decode(new byte[]{}));
        minCursor = json.optLong(StringDecoder.decode(new byte[]{}));
        maxCursor = json.optLong(StringDecoder.decode(new byte[]{}));
        supporters = json.optJSONArray(StringDecoder.decode(new byte[]{}));
        if (supporters == null) {
            supporters = new JSONArray();
        }
        attachments = AttachmentSequenceMap.parse(json.optJSONObject(StringDecoder.decode(new byte[]{})));
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The discussion or task. */
    public static class Topic extends DTItem {
        public String title;
        public String author;
        public String status;
        public String state;
        public String permission;
        public String initiatedIn;
        public String chatroomKey;
        public JSONArray sharedTo;
        public int time;
        public long updateTime;
        public int closedAt;
        public int count;
        public int replyCount;
        public boolean hidden;
        public boolean closed;
        public boolean isNew;
        public LastMessage lastMessage;

        public Topic(JSONObject json) {
            super(json);
            title = json.optString(StringDecoder.decode(new byte[]{}));
            author = json.optString(StringDecoder.decode(new byte[]{}));
            status = json.optString(StringDecoder.decode(new byte[]{}));
            state = json.optString(StringDecoder.decode(new byte[]{}));
            permission = json.optString(StringDecoder.decode(new byte[]{}));
            initiatedIn = json.optString(StringDecoder.decode(new byte[]{}));
            chatroomKey = json.optString(StringDecoder.decode(new byte[]{}));
            sharedTo = json.optJSONArray(StringDecoder.decode(new byte[]{}));
            time = json.optInt(StringDecoder.decode(new byte[]{}));
            updateTime = json.optLong(StringDecoder.decode(new byte[]{}));
            closedAt = json.optInt(StringDecoder.decode(new byte[]{}));
            count = json.optInt(StringDecoder.decode(new byte[]{}));
            replyCount = json.optInt(StringDecoder.decode(new byte[]{}));
            hidden = json.optBoolean(StringDecoder.decode(new byte[]{}));
            closed = json.optBoolean(StringDecoder.decode(new byte[]{}));
            isNew = json.optBoolean(StringDecoder.decode(new byte[]{}));
            JSONObject last = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (last != null) {
                lastMessage = new LastMessage(last);
            }
        }
    }

    /** The latest message of a topic, shown in the list. */
    public static class LastMessage {
        public String sender;
        public String text;
        public AttachmentSequenceMap attachments;

        public LastMessage(JSONObject json) {
            sender = json.optString(StringDecoder.decode(new byte[]{}));
            text = json.optString(StringDecoder.decode(new byte[]{}));
            attachments = AttachmentSequenceMap.parse(json.optJSONObject(StringDecoder.decode(new byte[]{})));
        }
    }

    /** A comment on a topic; {@link #parentId} is the topic. A pinned comment is {@link #hidden}. */
    public static class Comment extends DTItem {
        public String parentId;
        public boolean hidden;
        public boolean allowReplies;
        public boolean collapsed;
        public boolean marked;
        public int replyCount;

        public Comment(JSONObject json) {
            super(json);
            replyCount = json.optInt(StringDecoder.decode(new byte[]{}));
        }

        public void setTopLevel(boolean topLevel) {
            allowReplies = topLevel;
        }

        public void setChatroomId(String topicId) {
            parentId = topicId;
        }

        public void setPinned(boolean pinned) {
            hidden = pinned;
        }

        public void setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }
    }

    /** A reply to a comment; {@link #parentId} is the topic, {@link #parentUid} the comment. */
    public static class Reply extends DTItem {
        public String parentId;
        public String parentUid;
        public long createdTime;
        public long updatedTime;

        public Reply(JSONObject json) {
            super(json);
            createdTime = json.optLong(StringDecoder.decode(new byte[]{}));
            updatedTime = json.optLong(StringDecoder.decode(new byte[]{}));
        }

        public void setCommentId(String commentId) {
            parentUid = commentId;
        }

        public void setTopicId(String topicId) {
            parentId = topicId;
        }
    }

    /**
     * A file or link of an item. type: "0" image, "1" voice, "2" audio, "3" video, "5" document, "6" link.
     * downloadState: 0 not downloaded, 1 downloading, 2 downloaded, 3 failed. uploadState (new items):
     * 0 new, 1 waiting, 2 uploading, 3 done, 4 failed.
     */
    public static class Attachment {
        public String localId;
        public String fileId;
        public String type;
        public String fileName;
        public String displayName;
        public String mimeType;
        public String path;
        public String uri;
        public String url;
        public long size;
        public int uploadState;
        public int downloadState;
        public String sourceType;
        public String sourceId;
        public String parentId;
        public String itemId;
        public File outFile;

        public Attachment() {
        }

        public Attachment(JSONObject json) {
            fileId = json.optString(StringDecoder.decode(new byte[]{}), null);
            type = json.optString(StringDecoder.decode(new byte[]{}));
            fileName = json.optString(StringDecoder.decode(new byte[]{}));
            displayName = json.optString(StringDecoder.decode(new byte[]{}), null);
            url = json.optString(StringDecoder.decode(new byte[]{}), null);
            size = json.optLong(StringDecoder.decode(new byte[]{}));
        }

        /** A new link attachment. */
        public static Attachment create(String url, String displayName) {
            Attachment attachment = new Attachment();
            attachment.localId = UUID.randomUUID().toString();
            attachment.type = "6";
            attachment.url = url;
            attachment.displayName = displayName.isEmpty() ? null : displayName;
            return attachment;
        }

        /** A link as typed, with http:// added when it names no scheme. */
        public static String normalizeUrl(String url) {
            return url == null || url.contains("://") ? url : "http://" + url;
        }

        /**
         * Names where the attachment of this chat room, topic, comment and reply is kept, and whether it is there.
         */
        public void prepare(Context context, Credential credential, String chatroomId, String topicId, String commentId, String replyId) {
            sourceType = chatroomId;
            sourceId = topicId;
            parentId = commentId;
            itemId = replyId;
            outFile = new File(AppDirectories.getDownloadDirectory(context), credential.sub + fileId + fileName);
            downloadState = outFile.exists() ? 2 : 0;
        }
    }

    public static class AttachmentSequenceMap extends SequenceMap<Attachment> {

        public static AttachmentSequenceMap parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            AttachmentSequenceMap map = new AttachmentSequenceMap();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject item = json.optJSONObject(key);
                if (item != null) {
                    map.append(new Attachment(item), key);
                }
            }
            return map;
        }

        public long getTotalSize() {
            long total = 0;
            for (Attachment attachment : map.values()) {
                total += attachment.size;
            }
            return total;
        }

        public int getFileCount() {
            int count = 0;
            for (Attachment attachment : map.values()) {
                if (!"6".equals(attachment.type)) {
                    count++;
                }
            }
            return count;
        }
    }
}
