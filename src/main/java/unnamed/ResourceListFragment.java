/*
 * Shows a list of resources whose behaviour lives in a ResourceListController presenter. The
 * presenter is created once in onCreate and is wired in as the refresh, item-click, long-click and
 * URL-button listener. A ResourceListChangeReceiver bound to the presenter listens for
 * ResourceDownloadService.BROADCAST_ACTION local broadcasts from view creation until onDestroy.
 * Resume and pause are forwarded to the presenter, and it uses the public show/hide methods to
 * switch between the list, the empty placeholder and the external-resource layout.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.network.service.ResourceDownloadService;
import com.rentavel.dragonce.ui.view.receiver.ResourceListChangeReceiver;

/**
 * Top-level fragment for list that contains resource & custom url
 */
public class ResourceListFragment extends BaseFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{});

    /**
     * Created in onCreate and kept for the fragment's whole life, so it survives view recreation.
     */
    public ResourceListController presenter;
    public ResourceListChangeReceiver changeReceiver;
    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public ViewGroup emptyPlaceholder;
    public LinearLayout extResLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ResourceListController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) view.findViewById(R.id.resource_list);

        // onCreateView can run again for the same fragment instance; without this step the earlier
        // receiver would stay registered alongside the new one.
        if (changeReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);    // the receiver of an earlier view
        // The receiver is bound to the presenter, not to the view, so it stays valid across views.
        changeReceiver = new ResourceListChangeReceiver(presenter);
        emptyPlaceholder = (ViewGroup) view.findViewById(R.id.empty_placeholder);

        // customize placeholder
        TextView placeholder = (TextView) emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
        placeholder.setText(App.getInstance().getResourceString(R.string.resource_company_documents));

        ImageView iv = (ImageView) emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
        iv.setImageDrawable(App.getInstance().getDrawableForResource(R.drawable.ic_empty_resources));

        extResLayout = (LinearLayout) view.findViewById(R.id.ext_res);
        // The presenter handles clicks on the external URL button as well as the list events
        // below.
        extResLayout.findViewById(R.id.ext_res_url_button).setOnClickListener(presenter);
        extResLayout.findViewById(R.id.ext_res_url_button)
                .setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.default_theme_color)));

        swipeRefreshLayout.setOnRefreshListener(presenter);
        listView.setOnItemClickListener(presenter);
        listView.setOnItemLongClickListener(presenter);

        // The adapter is set up before the receiver is registered.
        presenter.setupAdapter();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(changeReceiver, new IntentFilter(ResourceDownloadService.BROADCAST_ACTION));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onCleanup();
        // Unregistered only in onDestroy, so the receiver outlives a destroyed view until the view
        // is recreated or the fragment ends.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume refreshes the list through the presenter.
        presenter.refresh();
    }

    public void showList() {
        // Reverses hideSwipeRefresh, which showExtResLayout calls.
        showSwipeRefresh();
        listView.setVisibility(View.VISIBLE);
    }

    public void setAdapter(ResourceAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void showEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(View.VISIBLE);
    }

    public void hideEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(View.GONE);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void hideSwipeRefresh() {
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void showSwipeRefresh() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    public void showExtResLayout() {
        // The external-resource layout takes the list's place: the swipe layout is hidden here and
        // shown again by showList.
        hideSwipeRefresh();
        extResLayout.setVisibility(View.VISIBLE);
    }

    public void hideExtResLayout() {
        extResLayout.setVisibility(View.GONE);
    }

    public void setExtResUrlName(String name) {
        ((TextView) extResLayout.findViewById(R.id.ext_res_url_name)).setText(name);
    }
}
