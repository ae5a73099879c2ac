/*
 * Keeps an ordered list of notification messages for one sub, env, uid and type. It combines
 * ORMLite persistence with the key order and key-to-message map inherited from SequenceMap.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * 通知消息列表数据序列化.
 */
@DatabaseTable
public class RBSystemMessageList extends SequenceMap<RBSystemMessage> {

    @DatabaseField(generatedId = true)
    public int id;
    // 所属的 sub
    @DatabaseField(uniqueCombo = true)
    public String sub;
    // 所属的 env
    @DatabaseField(uniqueCombo = true)
    public String envId;
    // 所属的 uid
    @DatabaseField(uniqueCombo = true)
    public String uid;
    // 消息类型
    @DatabaseField(uniqueCombo = true)
    public String type;
    @DatabaseField
    public int unreadCount;
    @DatabaseField
    public boolean hasMore;

    public RBSystemMessageList() {
        //no-arg constructors
    }

    /**
     * 从 JSON 解析生成
     */
    public void fillFromJson(JSONObject jo) {
        JSONArray keys = jo.optJSONArray(StringDecoder.decode(new byte[]{}));
        JSONObject ret = jo.optJSONObject(StringDecoder.decode(new byte[]{}));
        // Keys already in seq are skipped, so repeated calls append only new keys, in server
        // order. A key whose entry is null still goes into seq but gets no map entry. sub, envId
        // and uid must be set first, because each message copies them.
        for (int i = 0; i < keys.length(); ++i) {
            if (!seq.contains(keys.optString(i))) {
                String key = keys.optString(i);
                seq.add(key);
                if (!ret.isNull(key)) {
                    RBSystemMessage obj = new RBSystemMessage(ret.optJSONObject(key), key, sub, envId, uid);
                    map.put(key, obj);
                }
            }
        }
        // hasMore is true only when the text read here equals a fixed decoded value; a missing key
        // gets the decoded default.
        hasMore = jo.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
    }

    public RBSystemMessageList(Credential credential, String type, String envId) {
        this();
        this.uid = credential.uid;
        this.sub = credential.sub;
        this.envId = envId;
        this.type = type;
    }
}
