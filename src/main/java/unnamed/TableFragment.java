package unnamed;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBTableMeta;

/**
 * A table page: the records of the page's table, a tap opens one in the page's form, "+" adds one
 * through the table's add settings. Access level 1 can't add, 2 can't open the page.
 */
public class TableFragment extends RecordListFragment {
    public static final String ARG_ACCESS_LEVEL = "accessLevel";
    public RBTableMeta tableMeta;
    public int accessLevel;

    public static Fragment newInstance(int accessLevel) {
        TableFragment fragment = new TableFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ACCESS_LEVEL, accessLevel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        accessLevel = getArguments().getInt(ARG_ACCESS_LEVEL, 0);
        try {
            tableMeta = new RBTableMeta(mobilePage.getMetaJson());
        } catch (Exception e) {
            logError(e);
            tableMeta = new RBTableMeta();
        }
    }

    @Override
    public String getWidgetKey() {
        return mobilePage.wId;
    }

    @Override
    public RBTableMeta.RBTableLayout getTableLayout() {
        return tableMeta.getLayout();
    }

    @Override
    public String getEmptyText() {
        return App.getInstance().getResourceString(R.string.rb_no_record);
    }

    @Override
    public int getPageSize() {
        return 2;
    }

    @Override
    public void onItemClick(RBBaseTableRecordList.Record record, int position) {
        navigator.openRecordForm(this, record.getKey());
    }

    @Override
    public void inflateMenu() {
        super.inflateMenu();
        toolbar.getMenu().findItem(R.id.menu_plus).setVisible(accessLevel < 1 && tableMeta.getAddSeq() != null);
    }

    @Override
    public void refreshFilter() {
        adapter.setMenuFlags(accessLevel < 1 && !tableMeta.isNoDelete(), accessLevel < 1, false, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_plus) {
            navigator.addTableRecord(this, tableMeta, value);
            return true;
        }
        return super.onMenuItemClick(item);
    }
}
