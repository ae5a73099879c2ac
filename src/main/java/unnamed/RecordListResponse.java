package unnamed;

import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBGeneralTableRecordList;
import com.rentavel.dragonce.data.model.RBJoinTableRecordList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of records in a list reply, under the list widget's key. Kind 3 is a join table's list,
 * the others a general table's (subform, reference table, table).
 */
public class RecordListResponse {
    public RBBaseTableRecordList recordList;

    public RecordListResponse(String key, int kind, JSONObject reply) throws JSONException {
        JSONObject list = reply.optJSONObject(key);
        if (list == null) {
            list = new JSONObject();
        }
        recordList = kind == 3 ? new RBJoinTableRecordList(list) : new RBGeneralTableRecordList(list);
    }

    public RBBaseTableRecordList getRecordList() {
        return recordList;
    }
}
