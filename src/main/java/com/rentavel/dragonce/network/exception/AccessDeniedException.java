/*
 * Exception whose message is parsed as a JSON object to pull out an array under one decoded key.
 */
package com.rentavel.dragonce.network.exception;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class AccessDeniedException extends BaseException {
	public AccessDeniedException(String message) {
		super(message);
	}

    /**
     * Returns null when the key is missing or not an array; throws JSONException when the message
     * is not a JSON object.
     */
    public JSONArray getResponseArray() throws JSONException {
        return new JSONObject(this.message).optJSONArray(StringDecoder.decode(new byte[]{}));
    }
}
