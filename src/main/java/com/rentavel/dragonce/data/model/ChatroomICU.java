/*
 * Turns a JSON object keyed by staff uid into a map of ChatroomStaff, taking a name and a photo
 * from each nested object.
 */
package com.rentavel.dragonce.data.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class ChatroomICU {

    /**
     * A null argument returns null, not an empty map. Each value must be a JSON object, or the
     * isNull call on it fails.
     */
    public static HashMap<String, ChatroomStaff> parseStaffs(JSONObject jsonObject){
        if(jsonObject != null) {
            HashMap<String,ChatroomStaff> staffs = new HashMap<String,ChatroomStaff>();
            Iterator<String> it = jsonObject.keys();
            while(it.hasNext()){
                String uid = it.next();
                // Name and photo become null when their key is missing or JSON null; otherwise
                // they take the string value.
                String name = jsonObject.optJSONObject(uid).isNull(StringDecoder.decode(new byte[]{})) ? null : jsonObject.optJSONObject(uid).optString(StringDecoder.decode(new byte[]{}));
                String photo = jsonObject.optJSONObject(uid).isNull(StringDecoder.decode(new byte[]{})) ? null : jsonObject.optJSONObject(uid).optString(StringDecoder.decode(new byte[]{}));

                ChatroomStaff staff = new ChatroomStaff();
                staff.uid=uid;
                staff.name=name;
                staff.photo=photo;
                // Keys of a JSONObject are unique, so each uid yields exactly one entry.
                staffs.put(uid, staff);
            }
            return staffs;
        } else return null;
    }
}
