/*
 * Reads a single integer time from a JSON object by a decoded key; time stays 0 when the object is
 * null, and optInt also gives 0 when the key is absent.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class APITime implements Serializable {
    public int time;

    public APITime(JSONObject jsonObject) {
        if (null != jsonObject) {
            time = jsonObject.optInt(StringDecoder.decode(new byte[]{}));
            jsonObject.optInt(StringDecoder.decode(new byte[]{}));
        }
    }
}
