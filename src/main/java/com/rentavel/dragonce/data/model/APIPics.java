/*
 * Holds an ordered list of picture keys, each mapped to four quality strings, built either from
 * one key or from a JSON object. The sequence list keeps the order and the qualities map gives
 * lookup by key. getQuality joins the two: it turns an index into a key, then turns a selector
 * string into one of the four fields, so both collections have to stay in step.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class APIPics implements Serializable {
    /**
     * Four string values stored per key; getQuality picks qualityOne through qualityFour through
     * qualityKeyA through qualityKeyD respectively.
     */
    public class Qualities implements Serializable {
        public String qualityOne;
        public String qualityTwo;
        public String qualityThree;
        public String qualityFour;

        public Qualities(String qualityOne, String qualityTwo, String qualityThree, String qualityFour) {
            this.qualityOne = qualityOne;
            this.qualityTwo = qualityTwo;
            this.qualityThree = qualityThree;
            this.qualityFour = qualityFour;
        }
    }

    public ArrayList<String> sequence;

    public HashMap<String, Qualities> qualities;

    /**
     * Builds a one-entry instance, so index 0 of the sequence maps to the given qualities.
     */
    public APIPics(String key, String qualityOne, String qualityTwo, String qualityThree, String qualityFour) {
        sequence = new ArrayList<>();
        qualities = new HashMap<>();
        sequence.add(key);
        qualities.put(key, new Qualities(qualityOne, qualityTwo, qualityThree, qualityFour));
    }

    /**
     * When the argument is null, both collections stay null. Otherwise the loop count comes from
     * the seq array, while each key and each of the four values come from arrays and objects
     * looked up by decoded names, and optString gives an empty string for a missing entry.
     */
    public APIPics(JSONObject jsonObject) {
        if (null != jsonObject) {
            qualities = new HashMap<>();
            sequence = new ArrayList<>();
            int L = jsonObject.optJSONArray("seq").length();
            for (int i = 0; i < L; i++) {
                String key = jsonObject.optJSONArray(StringDecoder.decode(new byte[]{}))
                        .optString(i);
                sequence.add(key);
                qualities.put(key, new APIPics.Qualities(
                        jsonObject.optJSONObject(StringDecoder.decode(new byte[]{})).optString(key),
                        jsonObject.optJSONObject(StringDecoder.decode(new byte[]{})).optString(key),
                        jsonObject.optJSONObject(StringDecoder.decode(new byte[]{})).optString(key),
                        jsonObject.optJSONObject(StringDecoder.decode(new byte[]{})).optString(key)));

            }
        }
    }

    public static String qualityKeyA = StringDecoder.decode(new byte[]{});
    public static String qualityKeyB = StringDecoder.decode(new byte[]{});
    public static String qualityKeyC = StringDecoder.decode(new byte[]{});
    public static String qualityKeyD = StringDecoder.decode(new byte[]{});

    /**
     * Looks up the key at index, then compares qualityKey with the four static selectors in order
     * and returns the first matching field. A selector that matches none returns null, and index
     * must lie within the sequence.
     */
    public String getQuality(int index, String qualityKey) {
        String key = sequence.get(index);
        if (qualityKey.equals(qualityKeyA))
            return qualities.get(key).qualityOne;
        if (qualityKey.equals(qualityKeyB))
            return qualities.get(key).qualityTwo;
        if (qualityKey.equals(qualityKeyC))
            return qualities.get(key).qualityThree;
        if (qualityKey.equals(qualityKeyD))
            return qualities.get(key).qualityFour;
        return null;
    }
}
