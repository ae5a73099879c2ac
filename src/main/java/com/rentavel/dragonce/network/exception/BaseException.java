/*
 * Root of the network exceptions: keeps the server text in a public field, with a helper that
 * parses it as JSON.
 */
package com.rentavel.dragonce.network.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseException extends Exception {
    /**
     * Not passed to Exception's constructor, so getMessage() returns null; read this field
     * instead.
     */
    public String message;

    public BaseException(String message) {
        this.message = message;
    }

    public JSONObject getMessageJson() throws JSONException {
        return new JSONObject(message);
    }
}
