/*
 * Shows the records of a joined table as a paged list, taking its layout, add settings and
 * drill-down settings from the page's meta JSON. onCreate parses that meta and works out an access
 * level, which later decides whether onStart closes the page and whether the add item is shown.
 * Tapping a record puts a detail fragment built from the layout's columns into the child
 * container. childFragment holds it until onBackRequested removes it, and onClose and
 * onSelectionChanged check it first. A drill-down opens directly when the meta lists one, or
 * through a chooser dialog backed by drillDownAdapter when it lists several.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBJoinTableDetail;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;
import com.rentavel.dragonce.data.model.RBJoinTableRecordList;
import com.rentavel.dragonce.data.model.RBTableMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinTableFragment extends RecordListFragment implements JoinTableDetailFragment.Listener {
    public static final String ARG_ACCESS_LEVEL = StringDecoder.b(new byte[]{});
    /**
     * Non-null only while a detail view is shown: onItemClick sets it and onBackRequested clears
     * it.
     */
    public JoinTableDetailFragment childFragment;
    public DrillDownAdapter drillDownAdapter;
    /**
     * Level 0 shows the add action and level 2 closes the page on start. onCreate takes the level
     * from the arguments or from the role counts.
     */
    public int accessLevel;
    public RBTableMeta tableMeta;

    /**
     * Passing the level as an argument makes onCreate skip the role lookup.
     */
    public static Fragment newInstance(final int accessLevel) {
        final Fragment fragment = new JoinTableFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(JoinTableFragment.ARG_ACCESS_LEVEL, accessLevel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onMore(final RBBaseTableRecordList.Record record, final int n) {
        try {
            this.openDrillDown(this.records.getOriginalRecordAt(n));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getCountLabel() {
        return StringDecoder.b(new byte[]{});
    }

    @Override
    public String getWidgetKey() {
        return this.mobilePage.wId;
    }

    @Override
    public RBTableMeta.RBTableLayout getTableLayout() {
        return this.tableMeta.getLayout();
    }

    @Override
    public String getEmptyText() {
        return this.emptyText;
    }

    @Override
    public HashMap<String, Object> getValues(final ArrayList<String> list) {
        return null;
    }

    @Override
    public HashMap<String, Object> getParams(final ArrayList<String> list) {
        return null;
    }

    @Override
    public HashMap<String, Object> getJsonParams() throws JSONException {
        // Requests page pageNumber with 20 rows; the last flag is true for every page after the
        // first.
        return RequestParams.buildTableLayoutParams(this.activity, this.app, this.mobilePage, this.getTableLayout(), this.value.buildFlatValues(), this.pageNumber, 20, this.pageNumber != 1);
    }

    @Override
    public int getPageSize() {
        return 3;
    }

    @Override
    public void inflateMenu() {
        super.inflateMenu();
        final MenuItem item = this.toolbar.getMenu().findItem(R.id.menu_plus);
        if (item != null) {
            item.setVisible(this.accessLevel < 1);
            // When the meta has no add sequence, the first menu item is hidden, whatever the
            // access level allowed.
            if (this.tableMeta.getAddSeq() == null || this.tableMeta.getAddSeq().size() <= 0) {
                this.toolbar.getMenu().getItem(0).setVisible(false);
            }
        }
    }

    @Override
    public void initRecordList() {
        this.records = new RBJoinTableRecordList();
    }

    @Override
    public void onClose() {
        if (this.childFragment != null) {
            this.onBackRequested();
        }
        else {
            this.navigator.closeCurrentPage(true);
        }
    }

    @Override
    public void refreshFilter() {
        // The last flag enables the drill-down menu entry only when the meta lists at least one
        // drill-down.
        this.adapter.setMenuFlags(false, false, true, this.tableMeta.getDrillDownSeq().size() > 0);
    }

    @Override
    public void onItemClick(final RBBaseTableRecordList.Record record, final int n) {
        // Builds one detail row per column, in layout order. A column whose label or value throws
        // JSONException is skipped, and the other columns are still shown.
        final ArrayList<String> listColumnCodes = this.tableMeta.getLayout().getColumnOrder();
        final ArrayList<RBJoinTableDetail> list = new ArrayList<RBJoinTableDetail>();
        final Iterator<String> iterator = listColumnCodes.iterator();
        while (iterator.hasNext()) {
            final String str = iterator.next();
            try {
                final String label = this.tableMeta.getLayout().getByKey(str).getValue();
                final Object parseValue = this.records.parseValue(str);
                String value = StringDecoder.b(new byte[]{});
                if (parseValue == null) {
                    value = App.getInstance().getResourceString(R.string.rb_display_not_supported);
                }
                else if (parseValue instanceof JSONArray) {
                    final JSONArray jsonArray = (JSONArray)parseValue;
                    // An array value whose element at index 1 is 18 or 20, or an object whose key
                    // "1" holds either number, shows the not-supported text. For example, [x, 18]
                    // gives that text, while [x, 5] gives record.get(str). A non-null value of any
                    // other type keeps the initial value set above.
                    if (jsonArray.optInt(1) != 18 && jsonArray.optInt(1) != 20) {
                        value = record.get(str);
                    }
                    else {
                        value = App.getInstance().getResourceString(R.string.rb_display_not_supported);
                    }
                }
                else if (parseValue instanceof JSONObject) {
                    final JSONObject jsonObject = (JSONObject)parseValue;
                    if (jsonObject.optInt("1") != 18 && jsonObject.optInt("1") != 20) {
                        value = record.get(str);
                    }
                    else {
                        value = App.getInstance().getResourceString(R.string.rb_display_not_supported);
                    }
                }
                list.add(new RBJoinTableDetail(label, value));
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // The detail fragment receives the original record and whether drill-down is possible, and
        // replaces whatever is in the child container.
        this.childFragment = JoinTableDetailFragment.newInstance(list, this.records.getOriginalRecordAt(n), this.tableMeta.getDrillDownSeq().size() > 0);
        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, this.childFragment, JoinTableDetailFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onBackRequested() {
        // After the remove is committed the field is nulled, and that null is what onClose and
        // onSelectionChanged test.
        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.remove(this.childFragment);
        transaction.commit();
        this.childFragment = null;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Kept when no argument is given and no role matches.
        this.accessLevel = 0;
        try {
            this.tableMeta = new RBTableMeta(this.mobilePage.getMetaJson());
            this.drillDownAdapter = new DrillDownAdapter();
            if (this.getArguments().containsKey(JoinTableFragment.ARG_ACCESS_LEVEL)) {
                this.accessLevel = this.getArguments().getInt(JoinTableFragment.ARG_ACCESS_LEVEL);
            }
            else {
                // use the lowest level among the user's roles for this app
                final HashMap<String, Integer> counts = this.tableMeta.getCounts();
                // Fetches the role list stored for this app under the current user and
                // environment.
                final ArrayList<String> ur = UserRoleRepository.getInstance(this.activity).loadAppList(this.credential.uid, this.credential.sub, this.mobilePage.envId).userRoleMap.get(this.app.appId);
                int n = Integer.MAX_VALUE;
                final Iterator<String> iterator = ur.iterator();
                while (iterator.hasNext()) {
                    final String s = iterator.next();
                    if (counts.containsKey(s)) {
                        // For roles a and b with counts a=2 and b=0, the level becomes 0. With no
                        // match, n stays at Integer.MAX_VALUE and the default is kept.
                        n = Math.min(n, counts.get(s).intValue());
                    }
                }
                if (n < Integer.MAX_VALUE) {
                    this.accessLevel = n;
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            // A JSONException anywhere in this block shows a dialog whose only button closes this
            // page.
            final AppDialog.Builder builder = new AppDialog.Builder(this.activity);
            builder.setMessage("Get table meta data failed");
            builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    JoinTableFragment.this.navigator.closeChildPage(JoinTableFragment.this.self);
                }
            });
            builder.create().show();
        }
        catch (Exception ex2) {
            // Other exceptions are only printed, and accessLevel keeps whatever was set before the
            // failure.
            ex2.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_plus) {
            return super.onMenuItemClick(menuItem);
        }
        this.navigator.addTableRecord(this, this.tableMeta, this.value);
        return true;
    }

    @Override
    public void onStart() {
        // At level 2 a permission-denied toast is shown and the page closes before super.onStart
        // runs.
        if (this.accessLevel == 2) {
            Toast.makeText(this.activity, R.string.rb_permission_denied, 0).show();
            this.navigator.closeChildPage(this.self);
        }
        super.onStart();
    }

    public void onSelectionChanged(final boolean b) {
        // A false selection does nothing. A true one closes any detail view, then reloads the
        // records.
        if (b) {
            if (this.childFragment != null) {
                this.onBackRequested();
            }
            this.loadRecords(b);
        }
    }

    public void openDrillDown(final RBBaseTableRecordList.Record record) throws JSONException {
        // There are three cases: more than one drill-down opens a chooser, exactly one opens
        // directly, and none does nothing.
        if (this.tableMeta.getDrillDownSeq().size() > 1) {
            // The items are cleared first, so the chooser lists only this record's drill-downs.
            this.drillDownAdapter.getItems().clear();
            for (final String s : this.tableMeta.getDrillDownSeq()) {
                // Each drill-down key's cell is parsed as a JSON array string; a missing cell
                // gives an empty array.
                final JSONArray jsonArray = (record.get(s) != null) ? new JSONArray(record.get(s)) : new JSONArray();
                final RBJoinTableDrillDown drillDown = new RBJoinTableDrillDown(s, (RBTableMeta)this.tableMeta.getDrillDowns().get(s), jsonArray);
                this.drillDownAdapter.getItems().add(drillDown);
            }
            final AppDialog.Builder builder = new AppDialog.Builder(this.activity);
            builder.setAdapter(this.drillDownAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    final RBJoinTableDrillDown rbJoinTableDrillDown = JoinTableFragment.this.drillDownAdapter.getItem(n);
                    // A choice with no columns is ignored. A linked drill-down with two or more
                    // columns opens a join drill-down; any other opens the data-source form on its
                    // first column.
                    if (rbJoinTableDrillDown.getColumns().size() == 0) {
                        return;
                    }
                    if (rbJoinTableDrillDown.isLinked() && rbJoinTableDrillDown.getColumns().size() > 1) {
                        JoinTableFragment.this.navigator.openJoinDrillDown(JoinTableFragment.this.self, rbJoinTableDrillDown);
                    }
                    else {
                        JoinTableFragment.this.navigator.openDataSourceForm(JoinTableFragment.this.self, rbJoinTableDrillDown.getTable(), rbJoinTableDrillDown.getColumns().get(0), rbJoinTableDrillDown.getTableName());
                    }
                }
            });
            builder.setCancelable(true);
            final AppDialog dialog = builder.create();
            // Reads one drawable attribute from the activity theme, recycles the TypedArray at
            // once, and uses the drawable as the list divider.
            final int[] array = { 16843284 };
            final TypedArray obtainStyledAttributes = this.activity.obtainStyledAttributes(array);
            final Drawable drawable = obtainStyledAttributes.getDrawable(0);
            obtainStyledAttributes.recycle();
            dialog.getListView().setDivider(drawable);
            dialog.show();
        }
        else if (this.tableMeta.getDrillDownSeq().size() == 1) {
            final String s2 = this.tableMeta.getDrillDownSeq().get(0);
            final JSONArray jsonArray2 = (record.get(s2) != null) ? new JSONArray(record.get(s2)) : new JSONArray();
            final RBJoinTableDrillDown rbJoinTableDrillDown = new RBJoinTableDrillDown(s2, (RBTableMeta)this.tableMeta.getDrillDowns().get(s2), jsonArray2);
            // Makes the same choice as the dialog, without asking the user.
            if (rbJoinTableDrillDown.getColumns().size() == 0) {
                return;
            }
            if (rbJoinTableDrillDown.isLinked() && rbJoinTableDrillDown.getColumns().size() > 1) {
                this.navigator.openJoinDrillDown(this.self, rbJoinTableDrillDown);
            }
            else {
                this.navigator.openDataSourceForm(this.self, rbJoinTableDrillDown.getTable(), rbJoinTableDrillDown.getColumns().get(0), rbJoinTableDrillDown.getTableName());
            }
        }
    }

    @Override
    public void onRecordSelected(final RBBaseTableRecordList.Record record) {
        try {
            this.openDrillDown(record);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static DrillDownAdapter getDrillDownAdapter(final JoinTableFragment joinTableFragment) {
        return joinTableFragment.drillDownAdapter;
    }
}
