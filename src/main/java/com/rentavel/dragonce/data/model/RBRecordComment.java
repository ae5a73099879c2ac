/*
 * Models one comment read from JSON. The constructor copies id, author, content and timestamp,
 * keeps the non-empty tags, reads a numeric rating and the hidden and locked states, and derives
 * read-only from the caller's flag or the lock. Afterwards hide and unhide change the hidden state
 * in memory, and the format helpers render the rating or hidden value through String.format.
 */
package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBRecordComment {
    public String id;
    public String author;
    public String timestamp;
    public String content;
    public Double rating;
    public ArrayList<String> tags;
    public boolean readOnly;
    public boolean hidden;
    public boolean locked;
    public Double hiddenValue;
    public String hiddenReason;

    public RBRecordComment(App app, JSONObject commentJson, boolean isReadOnly) {
        id = commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        author = commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        content = commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        timestamp = commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        tags = new ArrayList<>();
        // Tags are read only when the "tag" key exists. Blank entries are dropped, so hasTags
        // counts only real tags.
        if (commentJson.has("tag")) {
            JSONArray jsTags = commentJson.optJSONArray(StringDecoder.b(new byte[] {}));
            for (int i = 0; i < jsTags.length(); ++i) {
                String tag = jsTags.optString(i, StringDecoder.b(new byte[] {}));
                if (tag.isEmpty())
                    continue;

                tags.add(tag);
            }
        }
        // A missing or non-numeric rating becomes 0.
        rating = commentJson.optDouble(StringDecoder.b(new byte[] {}), 0);
        hidden = false;
        if (commentJson.has("hidden"))
            hidden = commentJson.optString(StringDecoder.b(new byte[] {})).equals(StringDecoder.b(new byte[] {}));

        // The reason and value are read only for hidden comments. Otherwise hiddenValue stays
        // null, and formatHiddenValue then prints "null".
        if (hidden) {
            hiddenReason = commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
            commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));

            if (commentJson.has(""))
                hiddenValue = commentJson.optDouble(StringDecoder.b(new byte[] {}), 0);
        }
        String lockedStr = commentJson.optString(StringDecoder.b(new byte[] {}), StringDecoder.b(new byte[] {}));
        locked = lockedStr.equals(StringDecoder.b(new byte[] {})) ? true : false;

        // Read-only when the caller asks for it or the comment is locked; passing false cannot
        // make a locked comment editable.
        readOnly = isReadOnly ? true : locked;
    }

    /**
     * Formats with the default locale. After construction rating is non-null because optDouble
     * falls back to 0.
     */
    public String formatRating(String format) {
        return String.format(format, rating);
    }

    public String formatHiddenValue(String format) {
        return String.format(format, hiddenValue);
    }

    public boolean hasTags() {
        return tags.size() > 0;
    }

    public void hide(String reason, Double hiddenValue) {
        hidden = true;
        hiddenReason = reason;
        this.hiddenValue = hiddenValue;
    }

    public boolean hasContent() {
        return !content.isEmpty();
    }

    /**
     * Resets hiddenValue to 0.0 rather than null, so formatHiddenValue prints zero after unhiding.
     */
    public void unhide() {
        hidden = false;
        hiddenReason = null;
        hiddenValue = 0.0d;
    }
}
