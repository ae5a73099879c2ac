/*
 * Shows a pull-to-refresh, paged list of circulars for one integer mode, fetched 20 at a time from
 * the circular list endpoint and merged with locally stored copies. onCreateView and onResume both
 * trigger a full refresh, which requests page 1 and clears the adapter data. Scrolling to the last
 * item loads the next page, and the adapter's loading, page and has-more flags keep these loads
 * from overlapping. Tapping an item checks the system data download state, then chains two info
 * requests, saves the returned HTML and record, and opens CirControllerActivity in a way that
 * depends on the mode.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.CirControllerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener and as the adapter's listener, which asks it for the mode and
 * reports item clicks.
 */
public class CircularListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CircularAdapter.Listener {
    public static final String TAG = CircularListFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreate; it picks the list filter in loadCirculars and the
     * launch style in onItemClick.
     */
    public int mode;
    public View rootView;
    public CircularAdapter adapter;
    public RecyclerView recyclerView;
    public View emptyPlaceholder;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Loaded once in onCreate; its sub field tags every Circular built here and is used for each
     * database lookup.
     */
    public Credential credential;

    /*
     * Creates the fragment for the given mode.
     * The mode decides which circulars the list requests.
     * */
    public static CircularListFragment newInstance(int mode) {
        CircularListFragment fragment = new CircularListFragment();
        Bundle args = new Bundle();
        // The argument key comes from StringDecoder and must match the key read back in onCreate.
        args.putInt(StringDecoder.decode(new byte[]{}), mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decide what lists to get by the mode value
        Bundle bundle = getArguments();
        // getArguments() is expected to be non-null here, so the fragment must be created through
        // newInstance().
        mode = bundle.getInt(StringDecoder.decode(new byte[]{}));

        // Create cirAdapter
        adapter = new CircularAdapter(activity, this);
        credential = App.getInstance().loadCredential();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the common recyclerview layout
        rootView = inflater.inflate(R.layout.comp_layout_recyclerview_swiperefresh_with_emptyplaceholder, container, false);

        // SwipeRefreshLayout setup
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        // EmptyView setup
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        ((ImageView) emptyPlaceholder.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_circular);
        ((TextView) emptyPlaceholder.findViewById(R.id.empty_placeholder_text)).setText(App.getInstance().getResourceString(R.string.cir_list_empty_placeholder));

        // RecyclerView setup
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(activity);
        // Dividers are drawn before the first row, after the last row, and for view types 0 and 1.
        dividerBuilder.showFirst();
        dividerBuilder.showLast();
        dividerBuilder.addType(0);
        dividerBuilder.addType(1);
        recyclerView.addItemDecoration(dividerBuilder.build());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Callbacks that arrive while the list is idle, such as those after a layout pass,
                // are ignored, so only an active scroll can start a page load.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 20 items, reaching position 19 is the trigger, and a load starts
                // only when no refresh is running, the server reported more items and no load is
                // in flight.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // Load more data if the user scrolls to the last visible item.
                    if (!swipeRefreshLayout.isRefreshing() && adapter.hasMore() && !adapter.isLoading()) {
                        // Set before requesting so that further scroll events in the same gesture
                        // fail the isLoading() check; the list is then kept at its last position.
                        adapter.setLoading(true);
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        loadCirculars(false); // Start loading more data from server.
                    }
                }
            }

        });

        // SwipeRefreshLayout setup
        swipeRefreshLayout.setOnRefreshListener(this);

        // Trigger refresh once the data is ready to show.
        onRefresh();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes again each time the fragment resumes, so the first display runs both this
        // refresh and the one from onCreateView.
        this.onRefresh();
    }

    /**
     * Requests one page of circulars: a refresh asks for page 1 and clears the loaded data when
     * the reply arrives, while a load-more asks for the page after the adapter's page count and
     * appends the results.
     */
    public final void loadCirculars(final boolean refresh) {
        adapter.setLoading(true);
        // Example: with a page count of 2, a load-more asks for page 3, while any refresh asks for
        // page 1.
        final int page = refresh ? 1 : adapter.getPageCount() + 1;
        adapter.setPage(page);
        ArrayList<String> filter = new ArrayList<>();

        // Modes 0, 1, 3 and 4 send the filter values 3 and 4, mode 2 sends 1 and 2, and any other
        // mode sends an empty filter.
        switch (mode) {
            case 0:
            case 1:
                filter.add("3");
                filter.add("4");
                break;
            case 2:
                filter.add("1");
                filter.add("2");
                break;
            case 3:
            case 4:
                filter.add("3");
                filter.add("4");
                break;
        }

        HashMap<String, Object> params = RequestParams.listCountParams(activity, filter, page, 20, mode);

        // The result arrives asynchronously through this callback; a failure clears the refresh
        // indicator and the loading flag.
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CIRCULAR_LIST, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                adapter.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    if (refresh) {
                        // Clearing waits for the response, so the old rows stay visible until
                        // then.
                        adapter.getData().clear2();
                    }
                    JSONObject json = (JSONObject) result;

                    final String KEY = StringDecoder.decode(new byte[]{-74, 83, -126, 115, -36, -97, 21, -46, -67, -78, 57, -103, -78, 76, 50, -121});

                    // If either expected field is null, the rows are left as they are (already
                    // emptied on a refresh), and only the indicators and the empty view are
                    // updated.
                    if (json.isNull(KEY) || json.isNull(StringDecoder.decode(new byte[]{}))) {
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                        adapter.notifyChanged();
                        updateEmptyView();
                    } else {
                        JSONArray cirIds = json.optJSONArray(StringDecoder.decode(new byte[]{}));
                        JSONObject cirBasicInfos = json.optJSONObject(StringDecoder.decode(new byte[]{}));
                        // Each id becomes a Circular built from its entry in the info object. An
                        // existing database copy for the same user and id contributes its fields
                        // through copyFields(0, ...), then the version time is reset and the item
                        // is appended under its id.
                        for (int i = 0; i < cirIds.length(); i++) {
                            String cirId = cirIds.optString(i);
                            Circular cir = new Circular(
                                    credential.sub,
                                    cirId,
                                    cirBasicInfos.optJSONObject(cirId)
                            );
                            // check db for cur version
                            Circular curCir = CircularDao.getInstance(activity).findCircular(credential.sub, cirId);
                            if (curCir != null) {
                                cir.copyFields(0, curCir);
                            }
                            cir.resetVersionTime();
                            adapter.getData().append(cir, cirId);
                        }
                        // More pages exist while the total the server reports (0 if absent)
                        // exceeds the items held. Example: a total of 45 with 40 loaded sets
                        // hasMore true, and 45 loaded sets it false.
                        adapter.setHasMore(json.optInt(StringDecoder.decode(new byte[]{}), 0) > adapter.getData().size());
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoading(false);
                        adapter.notifyChanged();
                        updateEmptyView();
                    }
                } catch (Exception e) {
                    // Any parse error, such as a bad cast or a missing array, goes through the
                    // failure path so the spinner and the loading flag are still cleared.
                    onFailure(e);
                }
            }
        });

    }

    public final void updateEmptyView() {
        // In the empty case only the placeholder is shown; once items exist, the placeholder is
        // hidden and the list is made visible.
        if (adapter.getItemCount() == 0) {
            emptyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyPlaceholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Errors thrown while building the request are caught so that the loading flag does not
        // stay set.
        try {
            loadCirculars(true);
        } catch (Exception e) {
            adapter.setLoading(false);
            e.printStackTrace();
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void onItemClick(View view, final Circular cir, int position) {
        // The system data state picks the branch: 1 shows an information dialog, 0 opens the item,
        // and any other value offers to start the download.
        int pathType = PathType.getState(activity, PathType.SYSTEM_DATA);
        if (pathType == 1) {
            AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setTitle(App.getInstance().getResourceString(R.string.cir_system_data_downloading_alert_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.cir_system_data_downloading_alert_content));
            builder.setPositiveButton(R.string.general_btn_ok, null);
            builder.show();
        } else if (pathType == 0) {
            // A status of 1 also records a tracking event before the item is opened.
            if (cir.getStatus().equals("1")) {
                App.getInstance().getSession().trackEvent(R.string.ga_category_circular, R.string.ga_action_reviewCircularDesign);
            }
            // Puts the activity into a pending state, which the failure handlers and the second
            // request's success handler leave through resetState().
            activity.startOrDefer();

            HashMap<String, Object> params = RequestParams.circularParams2(activity, cir);

            HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CIRCULAR_INFO, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onFailure(Exception e) {
                    activity.resetState();
                    Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_permission_denied), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject json = (JSONObject) result;
                        Circular newVersionInfo = new Circular(credential.sub, cir.cirId, json);
                        // A status of 5 in the fresh info is handled as a failure: the state is
                        // reset and a permission-denied toast is shown.
                        if (newVersionInfo.getStatus().equals("5")) {
                            onFailure(new Exception());
                            return;
                        }

                        // cache new cir
                        cir.copyFields(1, newVersionInfo);
                        // The fresh info has just been copied into the item with copyFields(1,
                        // ...), so the second request is built from the updated item.
                        HashMap<String, Object> params2nd = RequestParams.circularVersionParams(activity, cir);
                        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CIRCULAR_INFO, params2nd, new ApiCallbacks.ResultCallback2() {
                            @Override
                            public void onFailure(Exception e) {
                                activity.resetState();
                                e.printStackTrace();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // The pending state is left first, before parsing, so the activity
                                // is reset whatever the response holds.
                                activity.resetState();
                                try {
                                    JSONObject json = (JSONObject) result;
                                    // When HTML is present, the two version time fields are stored
                                    // on the item, the HTML is written to a file for the user and
                                    // item id, and the item is saved to the database before it is
                                    // opened.
                                    if (!json.isNull("html")) {
                                        JSONObject versionInfo = json.optJSONObject(StringDecoder.decode(new byte[]{}));
                                        cir.cVerTimeS = versionInfo.optInt(StringDecoder.decode(new byte[]{}));
                                        cir.cVerTimeUS = versionInfo.optInt(StringDecoder.decode(new byte[]{}));
                                        String html = json.optString(StringDecoder.decode(new byte[]{}));
                                        ApiClient2.getInstance(activity).writeFormFileRaw(cir.sub, cir.cirId, html);
                                        CircularDao.getInstance(activity).save(cir);
                                    } else {
                                        // Without HTML, opening goes ahead only if the checked
                                        // object is present; otherwise a permission-denied toast
                                        // is shown and the failure handler runs.
                                        if (json.isNull("") || json.optJSONObject("") == null) {
                                            Toast.makeText(activity, R.string.rb_permission_denied, Toast.LENGTH_SHORT).show();
                                            onFailure(new Exception(getResources().getString(R.string.rb_permission_denied)));
                                            return;
                                        }
                                    }

                                    // Create intent for CirControllerActivity
                                    Intent intent;
                                    switch (getMode()) {
                                        // Modes 0, 2, 3 and 4 start CirControllerActivity for a result.
                                        case 0:
                                        case 2:
                                        case 3:
                                        case 4: {
                                            intent = new Intent(activity, CirControllerActivity.class);
                                            Bundle data = new Bundle();
                                            data.putParcelable(
                                                    StringDecoder.decode(new byte[]{}),
                                                    cir
                                            );
                                            intent.putExtras(data);
                                            // Request code 100 lets the activity match the
                                            // returned result.
                                            activity.startActivityForResult(intent, 100);
                                            break;
                                        }
                                        // Mode 1 passes an extra int and starts CirControllerActivity without a result.
                                        case 1:
                                            intent = new Intent(activity, CirControllerActivity.class);
                                            Bundle data = new Bundle();
                                            data.putInt(
                                                    StringDecoder.decode(new byte[]{}),
                                                    200
                                            );
                                            data.putParcelable(
                                                    StringDecoder.decode(new byte[]{}),
                                                    cir
                                            );
                                            intent.putExtras(data);
                                            activity.startActivity(intent);
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setTitle(App.getInstance().getResourceString(R.string.cir_system_data_downloading_alert_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.cir_system_data_downloading_alert_content));
            // Only confirming the dialog starts the system data download; the item is not opened
            // afterwards.
            builder.setPositiveButton(R.string.general_btn_ok, (dialogInterface, i) -> {
                PathType.startDownload(activity, PathType.SYSTEM_DATA);
            });
            builder.show();
        }
    }
}
