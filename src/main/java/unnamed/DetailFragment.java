package unnamed;

import android.view.MenuItem;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBRefTableMeta;
import com.rentavel.dragonce.data.model.RBTableMeta;

import org.json.JSONObject;

/**
 * The records of a form widget's reference table, to pick one for the widget: a tap returns the
 * record to the form, "more" edits it, "+" adds one.
 */
public class DetailFragment extends RecordListFragment {

    public RBRefTableMeta getRefMeta() {
        return mobilePage.refTables.get(widget.getLabel());
    }

    public String getRefTitle() {
        return getRefMeta() == null ? null : getRefMeta().getTitle();
    }

    @Override
    public String getWidgetKey() {
        return getRefMeta().getKey();
    }

    @Override
    public RBTableMeta.RBTableLayout getTableLayout() {
        return getRefMeta().getLayout();
    }

    @Override
    public String getEmptyText() {
        return App.getInstance().getResourceString(R.string.rb_no_record);
    }

    @Override
    public int getPageSize() {
        return 1;
    }

    @Override
    public void onItemClick(RBBaseTableRecordList.Record record, int position) {
        try {
            navigator.onPickerResult(new AuthRequest(widget, new JSONObject().put("value", record.getKey()), AuthRequest.TYPE_DEFAULT));
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onMore(RBBaseTableRecordList.Record record, int position) {
        navigator.openRefTableEditForm(this, widget, getRefMeta(), record.getKey());
    }

    @Override
    public void refreshFilter() {
        adapter.setMenuFlags(false, false, false, !getRefMeta().isReadOnly());
    }

    @Override
    public void inflateMenu() {
        super.inflateMenu();
        toolbar.getMenu().findItem(R.id.menu_plus).setVisible(!getRefMeta().isReadOnly());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_plus) {
            navigator.addRefTable(this, widget, getRefMeta(), value);
            return true;
        }
        return super.onMenuItemClick(item);
    }
}
