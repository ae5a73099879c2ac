/*
 * A record list for one subform on a mobile page, filtered to the records of a single parent.
 * onCreate takes the parent id from the page and looks up the subform by the widget's label. It
 * also reads the filter value and loaded flag from the arguments. The request builders and the
 * toolbar handling all read these fields. The toolbar always hides both pin actions, and it shows
 * the add action only while loaded is false.
 */
package unnamed;

import android.os.Bundle;
import android.view.MenuItem;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBSubform;
import com.rentavel.dragonce.data.model.RBTableMeta;

import java.util.ArrayList;
import java.util.HashMap;

public  class SubformListFragment extends RecordListFragment {

	public String filterValue;
	public String parentId;
	public RBSubform subform;
	
	@Override
	public String getWidgetKey() {
		return subform.getKey();
	}
	
	@Override
	public RBTableMeta.RBTableLayout getTableLayout() {
		return subform.getTableLayout();
	}

	@Override
	public String getEmptyText() {
		return App.getInstance().getResourceString(R.string.rb_no_record);
	}

	@Override
	public HashMap<String, Object> getJsonParams() {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		// Both filters are keyed by strings built around the widget key or parent id; the parent
		// filter's value is filterValue.
		filters.put(StringDecoder.decode(new byte[]{}) + getWidgetKey() + StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
		filters.put(StringDecoder.decode(new byte[]{}) + parentId + StringDecoder.decode(new byte[]{}), filterValue);
		HashMap<String, Object> pageArgs2 = new HashMap<String, Object>();
		pageArgs2.put(StringDecoder.decode(new byte[]{}) + parentId + StringDecoder.decode(new byte[]{}), filterValue);
		// The request carries the filters, the current page number and a count of 20. A second map
		// repeats the parent filter as extra page arguments.
		return RequestBuilder.buildTableLayoutParamsWithExtras(context, app, mobilePage, getTableLayout(), filters, pageNumber, 20, pageArgs2, getWidgetKey());
	}
	
	@Override
	public HashMap<String, Object> getParams(ArrayList<String> ids) {
		return RequestBuilder.pageParams(context, app, mobilePage, parentId, subform.getKey(), ids);
	}

	@Override
	public HashMap<String, Object> getValues(ArrayList<String> ids) {
		return RequestParams.pageArrayParams(context, app, mobilePage, parentId, subform.getKey(), ids);
	}
	
	@Override
	public void onItemClick(RBBaseTableRecordList.Record record, int position) {
		if (!record.isDeleted()) {
			hostActivity.openWidgetForm(this, widget, record.getKey());
		}
	}

	@Override
	public void inflateMenu() {
		super.inflateMenu();
		MenuItem plusItem = toolbar.getMenu().findItem(R.id.menu_plus);
		if (plusItem != null) {
			// Adding records is offered only while loaded is false, and refreshFilter reuses the
			// same rule in the adapter's first flag.
			plusItem.setVisible(!loaded);
		}
		toolbar.getMenu().findItem(R.id.menu_pin).setVisible(false);
		toolbar.getMenu().findItem(R.id.menu_remove_pin).setVisible(false);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_plus:
			hostActivity.openNewWidgetForm(this, widget, null);
			return true;
		case R.id.menu_filter:
			// The filter action is consumed without doing anything, so it never reaches the parent
			// handler.
			return true;	
		}
		return super.onMenuItemClick(item);
	}

	@Override
	public void refreshPinState() {
		toolbar.getMenu().findItem(R.id.menu_pin).setVisible(false);
		toolbar.getMenu().findItem(R.id.menu_remove_pin).setVisible(false);
	}
	
	@Override
	public void refreshFilter() {	
		adapter.setMenuFlags(!loaded, true, true, false);
	}
	
	@Override
	public int getPageSize() {
		return 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// mobilePage and widget must already be set when this runs. getArguments() must also be
		// non-null, because args is read without a check.
		parentId = mobilePage.wId;
		filterValue = args.getString(StringDecoder.decode(new byte[]{}));
		subform = mobilePage.subforms.get(widget.getLabel());
		loaded = args.getBoolean(StringDecoder.decode(new byte[]{}));
	}
}
