/*
 * Reads a reply comment from JSON, and any JSONException from getString or getInt propagates out
 * of the constructor.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class CircularReply {
    public CircularReply() {

    }

    public String comment;
    public CircularReply(String s, String cirId,JSONObject json) throws JSONException {
        // comment stays null when rComment is absent or null.
        if (!json.isNull("rComment")) {
            this.comment = json.getString(StringDecoder.decode(new byte[]{}));
        }

        if (!json.isNull("replyStatus")) {
            json.getInt(StringDecoder.decode(new byte[]{}));
        }

    }
}
