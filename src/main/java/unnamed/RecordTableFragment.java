package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBTableMeta;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * A page that lists the records of a table, a page at a time: pull to refresh, more records when
 * the list is scrolled to its end, a menu per record, "+" to add, pin and filter.
 */
public abstract class RecordTableFragment extends MobilePageFragment
        implements RecordListAdapter.RecordActionListener, Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = RecordTableFragment.class.getSimpleName();

    public RBControllerActivity hostActivity;
    public RBControllerActivity navigator;
    public RecordTableFragment self;
    public RBBaseTableRecordList records;
    public RBPageValue value;
    public String rawResponse;
    public String emptyText;
    public int pageNumber;
    public boolean[] loadingFlags;
    public boolean[] footerVisible;
    public int[] counters;

    public View rootView;
    public Toolbar toolbar;
    public View loadingPlaceholder;
    public DragonceProgressBar progressBar;
    public View listProgressBar;
    public View emptyPlaceholder;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public RecordListAdapter adapter;

    public abstract String getWidgetKey();

    public abstract RBTableMeta.RBTableLayout getTableLayout();

    public abstract String getEmptyText();

    public abstract int getPageSize();

    public abstract String getCountLabel();

    public abstract void loadRecords(boolean isRefresh);

    public void initRecordList() {
    }

    public HashMap<String, Object> getJsonParams() throws JSONException {
        return RequestParams.buildTableLayoutParams(activity, app, mobilePage, getTableLayout(), value.buildFlatValues(), pageNumber, 20, pageNumber != 1);
    }

    public HashMap<String, Object> getParams(ArrayList<String> ids) throws JSONException {
        return RequestBuilder.pageParams(context, app, mobilePage, mobilePage.wId, getWidgetKey(), ids);
    }

    public HashMap<String, Object> getValues(ArrayList<String> ids) throws JSONException {
        return RequestParams.pageArrayParams(context, app, mobilePage, mobilePage.wId, getWidgetKey(), ids);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (RBControllerActivity) getActivity();
        navigator = hostActivity;
        self = this;
        pageNumber = 1;
        loadingFlags = new boolean[1];
        footerVisible = new boolean[1];
        counters = new int[1];
        value = new RBPageValue();
        initRecordList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rb_table, container, false);
        toolbar = setupToolbar(rootView, R.id.toolbar, 0);
        toolbar.setOnMenuItemClickListener(this);
        loadingPlaceholder = rootView.findViewById(R.id.loading_placeholder);
        ((ImageView) loadingPlaceholder.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_table);
        ((TextView) loadingPlaceholder.findViewById(R.id.empty_placeholder_text)).setText(title);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(5);
        listProgressBar = rootView.findViewById(R.id.list_progress_bar);
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        ((ImageView) emptyPlaceholder.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_table);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecordListAdapter(activity, mobilePage, getTableLayout(), counters, records, footerVisible, this, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (footerVisible[0] && layoutManager.findLastVisibleItemPosition() >= records.size() - 1) {
                    loadRecords(false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        loadRecords(true);
    }

    public void advanceProgress() {
        progressBar.setProgress(progressBar.getProgress() + (100 - progressBar.getProgress()) / 2);
    }

    public void showContent() {
        progressBar.setProgress(progressBar.getMax());
        loadingPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        listProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (toolbar.getMenu().size() == 0) {
            inflateMenu();
        }
    }

    public void refreshUi() {
        footerVisible[0] = records.size() < records.getTotal();
        swipeRefresh.setRefreshing(false);
        emptyText = getEmptyText();
        ((TextView) emptyPlaceholder.findViewById(R.id.empty_placeholder_text)).setText(emptyText);
        emptyPlaceholder.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
        toolbar.setSubtitle(getCountLabel());
        adapter.notifyDataSetChanged();
    }

    public void inflateMenu() {
        toolbar.inflateMenu(R.menu.menu_rb_table);
        toolbar.getMenu().findItem(R.id.menu_filter).setVisible(mobilePage.isFilter());
        refreshPinState();
        refreshFilter();
    }

    public void refreshPinState() {
    }

    public void refreshFilter() {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        try {
            if (id == R.id.menu_pin) {
                PagePinStore.getInstance(activity).addPin(app, mobilePage, mobilePage.alias);
                refreshPinState();
            } else if (id == R.id.menu_remove_pin) {
                PagePinStore.getInstance(activity).removePin(PagePinStore.getInstance(activity).findPin(app.appId, mobilePage.mpId));
                refreshPinState();
            } else if (id == R.id.menu_filter) {
                navigator.openFilter(this, value.toJsonString(), rawResponse);
            } else {
                return false;
            }
        } catch (Exception e) {
            logError(e);
        }
        return true;
    }

    @Override
    public void onClose() {
        navigator.closeCurrentPage(true);
    }
}
