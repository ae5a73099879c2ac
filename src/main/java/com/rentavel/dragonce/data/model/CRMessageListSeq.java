/*
 * ORMLite row that stores the ordered mid list for one message list, identified by type, uid, sub
 * and cid together; the list is saved as a serialized value through DataType.SERIALIZABLE.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class CRMessageListSeq {
    @DatabaseField(uniqueCombo = true)
    public String uid;

    @DatabaseField(uniqueCombo = true)
    public String sub;

    @DatabaseField(uniqueCombo = true)
    public String cid;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> mids;

    @DatabaseField(generatedId = true)
    public int id;

    public ArrayList<String> getMids() {
        return mids;
    }

    @DatabaseField(uniqueCombo = true)
    public int type;

    public CRMessageListSeq(
            int type,
            String uid,
            String sub,
            String cid,
            ArrayList<String> mids) {
        this.type = type;
        this.uid = uid;
        this.sub = sub;
        this.cid = cid;
        this.mids = mids;
    }

    /**
     * ORMLite needs this empty constructor to create instances when it loads rows.
     */
    public CRMessageListSeq() {

    }

}
