/*
 * Exception whose JSON message carries a string field read by getResponseText.
 */
package com.rentavel.dragonce.network.exception;

import org.json.JSONException;

import unnamed.StringDecoder;

public class WrongMobileAppException extends BaseException{
    public WrongMobileAppException (String message) {
        super(message);
    }

    /**
     * optString returns the second decoded string when the key is absent; a malformed message
     * throws JSONException.
     */
    public String getResponseText() throws JSONException{
        return this.getMessageJson().optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    }
}
