/*
 * Models an entry in a person or staff picker list, built from a JSON object that supplies an id
 * and a name. Static helpers search an ArrayList of entries by comparing ids with equals, or
 * collect their names in list order. Group adds a code string, and User adds phone, email, status
 * and user type; each subclass reads its own keys after the base constructor has filled id and
 * name.
 */
package com.rentavel.dragonce.data.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * 传递人员选择或员工选择列表的 item.
 */
public class RBStaffPickerItem implements Serializable {
    public String name;
    public String id;

    /**
     * 根据 id 在列表中找到第一个相同的 item, 就不再查找. 如果列表中找不到任何与之对应的 item, 则返回 -1.
     *
     * @param list 人员选择或员工选择的列表
     * @param id   人员或员工的 id
     */
    public static int indexOfId(ArrayList<RBStaffPickerItem> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            RBStaffPickerItem item = list.get(i);
            // The item's id is the receiver of equals, so each listed item needs a non-null id;
            // with duplicate ids only the lowest index is returned.
            if (item.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same id test as indexOfId, but it only reports whether a match exists and stops at the first
     * one.
     */
    public static boolean containsId(ArrayList<RBStaffPickerItem> list, String id) {
        for (RBStaffPickerItem mItem : list) {
            if (mItem.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取列表中所有 item 的 names.
     *
     * @param list 人员选择或员工选择的列表
     */
    public static String[] getNames(ArrayList<RBStaffPickerItem> list) {
        // An empty list yields null rather than an empty array, so callers must check for null;
        // otherwise the array keeps list order, e.g. two items fill names[0] and names[1].
        if (list.size() == 0) {
            return null;
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
        }
        return names;
    }

    public RBStaffPickerItem(JSONObject json) {
        // org.json optString returns an empty string for a missing key, so id and name are not
        // null after this constructor.
        this.id = json.optString(StringDecoder.decode(new byte[]{}));
        this.name = json.optString(StringDecoder.decode(new byte[]{}));
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public static class Group extends RBStaffPickerItem {
        public String code;

        public Group(JSONObject json) {
            super(json);
            json.optJSONArray(StringDecoder.decode(new byte[]{}));
            this.code = json.optString(StringDecoder.decode(new byte[]{}));
        }

        public boolean isDefaultCode() {
            return this.code.equals(StringDecoder.decode(new byte[]{}));
        }
    }

    public static class User extends RBStaffPickerItem implements Serializable {
        public String status;
        public String userType;
        public String phone;
        public String email;

        public User(JSONObject json) {
            super(json);
            JSONObject contact = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            // A missing or non-object contact entry leaves phone as an empty string instead of
            // null.
            this.phone = contact != null ? contact.optString(StringDecoder.decode(new byte[]{})) : "";
            json.optString(StringDecoder.decode(new byte[]{}));
            this.email = json.optString(StringDecoder.decode(new byte[]{}));
            this.status = json.optString(StringDecoder.decode(new byte[]{}));
            this.userType = json.optString(StringDecoder.decode(new byte[]{}));
            JSONObject extra = json.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (extra != null) extra.optString(StringDecoder.decode(new byte[]{}));
        }

        public String getPhone() {
            return this.phone;
        }

        public String getEmail() {
            return this.email;
        }

        public boolean isExternal() {
            return this.userType.equals(StringDecoder.decode(new byte[]{}));
        }

        public boolean isActive() {
            return this.status.equals(StringDecoder.decode(new byte[]{}));
        }

    }

}
