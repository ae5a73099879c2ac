package unnamed;

import android.os.Bundle;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;
import com.rentavel.dragonce.data.model.RBTableMeta;

/**
 * The records that a join table row links to in another table (a drill-down of JoinTableFragment);
 * a tap opens the record in the linked table's form.
 */
public class DefaultPageFragment extends RecordListFragment {
    public RBJoinTableDrillDown drillDown;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        drillDown = (RBJoinTableDrillDown) getArguments().getSerializable(StringDecoder.decode(new byte[]{}));
    }

    @Override
    public String getWidgetKey() {
        return drillDown.getTableName();
    }

    @Override
    public RBTableMeta.RBTableLayout getTableLayout() {
        return drillDown.getTable().getLayout();
    }

    @Override
    public String getEmptyText() {
        return App.getInstance().getResourceString(R.string.rb_no_record);
    }

    @Override
    public int getPageSize() {
        return 3;
    }

    @Override
    public void onItemClick(RBBaseTableRecordList.Record record, int position) {
        navigator.openDataSourceForm(this, drillDown.getTable(), record.getKey(), drillDown.getSourceColumn());
    }
}
