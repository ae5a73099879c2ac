/*
 * Collects form validation settings from a JSON response into three maps: integer settings, string
 * settings, and group rules that map a compound key to a set of ids. The JSON constructor fills
 * the first two from nested objects, then reads a group-rules object. One array-valued entry goes
 * under a single key. parseGroupRules is then called three times, and each call adds ids under
 * keys built from a section name and a group name. Sets are only ever added to, so ids that arrive
 * more than once are stored once.
 */
package com.rentavel.dragonce.data.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class RBFormValidationMeta {
    public HashMap<String, String> stringValues;
    public HashMap<String, Integer> intValues;
    public HashMap<String, HashSet<String>> groupRules;

    public RBFormValidationMeta() {
        intValues = new HashMap<>();
        stringValues = new HashMap<>();
        groupRules = new HashMap<>();
    }

    public HashMap<String, String> getStringValues() {
        return stringValues;
    }

    public HashMap<String, Integer> getIntValues() {
        return intValues;
    }

    public HashMap<String, HashSet<String>> getGroupRules() {
        return groupRules;
    }

    /**
     * The section's value is parsed as JSON object text. Each group name in it yields a compound
     * key made from the section key and the group name, and the ids collected under it are the
     * keys of that group's object; the values of that object are ignored.
     */
    public final void parseGroupRules(JSONObject response, String key) throws JSONException {
        String groupRule = response.optString(key);
        // Treats an empty string, the text "null" (a JSON null turned into text) and an empty JSON
        // array as having no rules, so nothing is added.
        if ((groupRule == null) || groupRule.equals("null") || groupRule.isEmpty() || groupRule.equals("[]")) return;
        JSONObject groupRules = new JSONObject(groupRule);
        Iterator groupKeys = groupRules.keys();
        while (groupKeys.hasNext()) {
            String groupKey = (String) groupKeys.next();
            if (this.groupRules.get(key + "." + groupKey) == null)
                this.groupRules.put(key + StringDecoder.decode(new byte[]{}) + groupKey, new HashSet<String>());
            HashSet<String> groupRule_ = this.groupRules.get(key + StringDecoder.decode(new byte[]{}) + groupKey);
            String groupId = groupRules.optString(groupKey);
            // A group whose value is empty-like contributes no ids, but the loop still moves on to
            // the remaining groups.
            if ((groupId == null) || groupId.equals("null") || groupId.isEmpty() || groupId.equals("[]")) continue;
            JSONObject groupIds = new JSONObject(groupId);
            Iterator groupIdKeys = groupIds.keys();
            // Each id is rewritten once by replaceFirst before it is added, and the HashSet drops
            // duplicates.
            while (groupIdKeys.hasNext())
                groupRule_.add(((String) groupIdKeys.next()).replaceFirst(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
        }
    }

    /**
     * The integer and string sections are skipped when their text is empty or "[]", so an empty
     * JSON array stands for an empty section.
     */
    public RBFormValidationMeta(JSONObject response) throws JSONException {
        this();
        String intStr = response.optString(StringDecoder.decode(new byte[]{}));
        if ((intStr != null) && !intStr.isEmpty() && !intStr.equals("[]")) {
            JSONObject intVals = response.optJSONObject(StringDecoder.decode(new byte[]{}));
            Iterator intKeys = intVals.keys();
            while (intKeys.hasNext()) {
                String key = (String) intKeys.next();
                // optInt stores 0 for values that cannot be read as a number.
                intValues.put(key, intVals.optInt(key));
            }
        }
        String stringStr = response.optString(StringDecoder.decode(new byte[]{}));
        if ((stringStr != null) && !stringStr.isEmpty() && !stringStr.equals("[]")) {
            JSONObject stringVals = response.optJSONObject(StringDecoder.decode(new byte[]{}));
            Iterator stringKeys = stringVals.keys();
            while (stringKeys.hasNext()) {
                String key = (String) stringKeys.next();
                stringValues.put(key, stringVals.optString(key));
            }
        }
        String groupRule = response.optString(StringDecoder.decode(new byte[]{}));
        // Returning here leaves groupRules empty, even though the integer and string maps may
        // already be filled.
        if ((groupRule == null) || groupRule.equals("null") || groupRule.isEmpty() || groupRule.equals("[]")) return;

        JSONObject groupRules = response.optJSONObject(StringDecoder.decode(new byte[]{}));
        // This entry holds JSON array text; each element, after one replaceFirst rewrite, becomes
        // an id under a single key.
        String groupRule_ = groupRules.optString(StringDecoder.decode(new byte[]{}));
        if ((groupRule_ != null) && !groupRule_.equals("null") && !groupRule_.isEmpty() && !groupRule_.equals("[]")) {
            if (this.groupRules.get("") == null)
                this.groupRules.put(StringDecoder.decode(new byte[]{}), new HashSet<String>());
            HashSet<String> groupRule_1 = this.groupRules.get(StringDecoder.decode(new byte[]{}));
            JSONArray groupIds = new JSONArray(groupRule_);
            for (int i = 0; i < groupIds.length(); i++)
                groupRule_1.add(groupIds.optString(i).replaceFirst(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
        }
        // All three sections are read from the same group-rules object, and each call can only add
        // ids to the sets.
        parseGroupRules(groupRules, StringDecoder.decode(new byte[]{}));
        parseGroupRules(groupRules, StringDecoder.decode(new byte[]{}));
        parseGroupRules(groupRules, StringDecoder.decode(new byte[]{}));
    }
}
