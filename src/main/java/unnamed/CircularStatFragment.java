/*
 * Loads a circular's reply statistics from the server and shows them as a list of widgets, with a
 * toolbar, a record-info panel and taps that open staff pickers. onCreate builds the adapter
 * around a widget list and filter map that later loads change in place. onCreateView binds the
 * views, and onViewCreated starts the first load. Each successful load merges the stats into the
 * shared circular, rebuilds the widgets, refreshes the toolbar and panel, and finishes the
 * progress bar, which then reveals the list. A picker result is stored by onActivityResult and
 * acted on only when handlePendingPick is called.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.CircularStatWidget;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircularStatFragment extends CircularFragment
        implements CircularStatAdapter.CircularStatListener, Toolbar.OnMenuItemClickListener {
    /**
     * View fields are bound in onCreateView, so any use before that sees null.
     */
    public View rootView;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public DragonceProgressBar progressBar;
    public View emptyPlaceholder;

    public ViewGroup recordInfoContainer;
    public TextView statusView;
    public TextView overdueTimeView;
    public TextView expiryTimeView;
    public TextView filterStatusView;


    /**
     * Set by onActivityResult for request code 0, and cleared by handlePendingPick once forwarded,
     * so each pick is used at most once.
     */
    public StaffPickerResults staffPickerResults;

    /**
     * The adapter holds this same widgets list, so loads must change it in place and then notify
     * the adapter. Assigning a new list would leave the adapter showing the old one.
     */
    public CircularStatAdapter adapter;
    public ArrayList<CircularStatWidget> widgets;
    /**
     * Sent with every stats request; applyFilters replaces its contents in place.
     */
    public HashMap<String, Object> filters;

    /**
     * Cleared when the progress bar reaches its maximum.
     */
    public boolean loading;
    /**
     * Recomputed only on loads with module set, which is the first load from onViewCreated. It
     * decides whether toolbar item 0 can show.
     */
    public boolean hasResponses;
    /**
     * -1 is the plain stats view and 5 the record-info view; setMode and onToolbarClick switch
     * between them.
     */
    public int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgets = new ArrayList<>();
        // The adapter is created before any view exists, so loadStats can fill the list whenever
        // its response arrives.
        adapter = new CircularStatAdapter(activity, circular, widgets, this);
        filters = new HashMap<>();
        hasResponses = false;
        mode = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cir_stat, container, false);

        // setupToolbar looks the toolbar up inside rootView, so rootView must be assigned first.
        setupToolbar();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        ImageView icon = emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
        icon.setImageResource(R.drawable.ic_circular_loading);
        TextView text = emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
        text.setText(App.getInstance().getResourceString(R.string.cir_tab_title));

        progressBar = rootView.findViewById(R.id.progress_bar);
        // Starting at 5 shows some movement at once. The first half-step in refreshProgress moves
        // it to 5 + (95 / 2) = 52.
        progressBar.setProgress(5);
        progressBar.setMax(100);
        // The list is revealed, and the placeholder and bar hidden, only once progress reaches the
        // maximum of 100. loadStats does this by setting 100 after a successful parse.
        progressBar.setOnProgressChangedListener(new DragonceProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (progress >= progressBar.getMax()) {
                    emptyPlaceholder.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }
        });

        recordInfoContainer = rootView.findViewById(R.id.record_info_container);
        statusView = rootView.findViewById(R.id.record_info_status);
        rootView.findViewById(R.id.record_info_overdue);

        overdueTimeView = rootView.findViewById(R.id.record_info_overdue_time);
        rootView.findViewById(R.id.record_info_expiry);
        expiryTimeView = rootView.findViewById(R.id.record_info_expiry_time);

        filterStatusView = rootView.findViewById(R.id.filter_status_top_bar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load both clears the list and computes hasResponses.
        loadStats(true, true);
    }

    /**
     * The given map fully replaces the current filters. A type other than FILTER_ALL shows a
     * banner naming overdue or punctual replies; a missing or all type hides it. The reload keeps
     * hasResponses unchanged.
     */
    public void applyFilters(HashMap<String, String> filters) {
        this.filters.clear();
        this.filters.putAll(filters);
        if (this.filters.containsKey(FilterKeys.FILTER_TYPE)
                && !this.filters.get(FilterKeys.FILTER_TYPE).equals(FilterKeys.FILTER_ALL)) {
            filterStatusView.setVisibility(View.VISIBLE);
            String filter = getString(R.string.cir_stat_filtered_by_text);
            if (this.filters.get(FilterKeys.FILTER_TYPE).equals(FilterKeys.FILTER_OVERDUE)) {
                filter += StringDecoder.decode(new byte[]{}) + getString(R.string.cir_stat_filter_overdue_replies);
            } else {
                filter += StringDecoder.decode(new byte[]{}) + getString(R.string.cir_stat_filter_punctual_replies);
            }
            filterStatusView.setText(filter);
        } else {
            filterStatusView.setVisibility(View.GONE);
        }
        loadStats(true, false);
    }

    /**
     * clear empties the widget list before new widgets are appended; module recomputes
     * hasResponses from the reply count. Both callbacks call activity.resetState to pair with
     * startOrDefer. On failure, or on an exception while parsing, progress never reaches 100, so
     * the placeholder stays in view.
     */
    public final void loadStats(boolean clear, boolean module) {
        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity,
                ApiUrls.CIRCULAR_STATS,
                RequestParams.circularPayload(activity, circular, filters),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object object) {
                        activity.resetState();
                        try {
                            if (clear) {
                                widgets.clear();
                            }
                            JSONObject response = (JSONObject) object;
                            Circular circularWithStats =
                                    new Circular(credential.sub, circular.cirId, response);
                            // Merges the fetched stats into the existing circular object rather
                            // than replacing it, so holders of that reference, such as the
                            // adapter, see the new counts.
                            circular.copyFields(2, circularWithStats);
                            // This first half-step moves the bar partway before widget parsing;
                            // the final jump to 100 comes after the list is built.
                            refreshProgress();

                            // Widgets are parsed only when both keys are present. The ids array
                            // gives the display order, and each id looks up its own name and data
                            // objects.
                            if (!response.isNull("") && !response.isNull("widgets")) {
                                JSONArray ids = response.optJSONArray(StringDecoder.decode(new byte[]{}));
                                JSONObject names = response.optJSONObject(StringDecoder.decode(new byte[]{}));
                                JSONObject data = response.optJSONObject(StringDecoder.decode(new byte[]{}));
                                for (int i = 0; i < ids.length(); i++) {
                                    String id = ids.optString(i);
                                    CircularStatWidget widget = new CircularStatWidget(id,
                                            names.optJSONObject(id), data.optJSONObject(id));
                                    // Widgets whose type is 0 are left out of the list.
                                    if (widget.getType() != 0)
                                        widgets.add(widget);
                                }
                            }

                            if (module)
                                hasResponses = circular.getReplyCount() > 0;

                            updateRecordInfo();
                            // Notifying after updateRecordInfo lets the list and toolbar change
                            // together, before the bar hits 100 and the list appears.
                            adapter.notifyDataSetChanged();
                            progressBar.setProgress(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        activity.resetState();
                        e.printStackTrace();
                    }
                });
    }

    public final void refreshProgress() {
        progressBar.setProgress(progressBar.getProgress() + ((100 - progressBar.getProgress()) / 2));
    }

    /**
     * The menu is inflated only when it is empty, so a recreated view does not add duplicate
     * items. Group 0 starts hidden, and updateRecordInfo then sets items 0 and 1 one by one.
     */
    public void setupToolbar() {
        toolbar = createToolbar(rootView, R.id.toolbar, 0);
        toolbar.setOnMenuItemClickListener(this);
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_cir_stat);
        }
        toolbar.getMenu().setGroupVisible(0, false);
    }

    /**
     * Forwards the first picked id and the first ordered id to the activity, then drops the
     * results. Nothing happens when no results are stored or no id was picked.
     */
    public void handlePendingPick() {
        if (staffPickerResults != null && staffPickerResults.pickedIds.iterator().hasNext()) {
            activity.onSubmitCredentials(this,
                    (String) staffPickerResults.pickedIds.iterator().next(),
                    staffPickerResults.orderedIds.get(0));
            staffPickerResults = null;
        }
    }

    /**
     * Modes 5 and -1 show and hide the record-info panel; any other value leaves its visibility as
     * it was. The toolbar items and panel text are refreshed in every case.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 5:
                recordInfoContainer.setVisibility(View.VISIBLE);
                break;
            case -1:
                recordInfoContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        updateRecordInfo();
    }

    /**
     * Fills a bundle registered under bundleId with the title and the preselected ids,
     * deduplicated through a HashSet, and starts the picker without asking for a result. An empty
     * id list returns before anything is launched.
     */
    public final void launchStaffPicker(String title, ArrayList<String> preSelectedIds, String bundleId) {
        Intent intent = new Intent(activity, StaffPickerActivity.class);
        Bundle bundle = BundleRegistry.bundles.get(bundleId);
        HashSet<String> staffIds = new HashSet<>(preSelectedIds);
        if (staffIds.isEmpty())
            return;
        bundle.putString(StringDecoder.decode(new byte[]{}), title);
        bundle.putSerializable(StringDecoder.decode(new byte[]{}), staffIds);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Widget taps are ignored until the circular has at least one reply; otherwise the widget's
     * name is passed to the activity.
     */
    @Override
    public void onWidgetClick(View v, CircularStatWidget widget) {
        if (circular.getReplyCount() > 0) {
            activity.onSubmitString(this, widget.getName());
        }
    }

    @Override
    public void onUndecidedClick(View v, Circular circular) {
        if (circular.getNoReplyCount() > 0) {
            launchStaffPicker(
                    App.getInstance().getResourceString(R.string.cir_stat_undecided_title),
                    circular.getNoReplies(),
                    BundleRegistry.UNDECIDED);
        }
    }

    @Override
    public void onRepliesClick(View v, Circular circular) {
        if (circular.getReplyCount() > 0) {
            launchStaffPicker(
                    App.getInstance().getResourceString(R.string.cir_stat_replies_title),
                    circular.getReplies(),
                    BundleRegistry.REPLIES);
        }
    }

    /**
     * Unlike the other pickers, this one is started for a result with request code 0, which
     * onActivityResult matches to store the chosen staff.
     */
    @Override
    public void onViewReplyClick(View v, Circular circular) {
        if (circular.getReplyCount() > 0) {
            Intent intent = new Intent(activity, StaffPickerActivity.class);
            Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.VIEW_REPLY);
            HashSet<String> staffIds = new HashSet<>(circular.getReplies());
            if (staffIds.isEmpty())
                return;
            bundle.putString(StringDecoder.decode(new byte[]{}),
                    App.getInstance().getResourceString(R.string.cir_stat_choose_one_recipient));
            bundle.putSerializable(StringDecoder.decode(new byte[]{}), staffIds);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onRecipientsClick(View v, Circular circular) {
        if (circular.getRecipientCount() > 0) {
            launchStaffPicker(
                    App.getInstance().getResourceString(R.string.cir_stat_recipient_title),
                    circular.getRecipients(),
                    BundleRegistry.RECIPIENTS);
        }
    }

    @Override
    public void onReadClick(View v, Circular circular) {
        if (circular.getReaderCount() > 0) {
            launchStaffPicker(
                    App.getInstance().getResourceString(R.string.cir_stat_read_title),
                    circular.getReaders(),
                    BundleRegistry.READ);
        }
    }

    /**
     * Item 0 shows only in mode -1 when responses exist, and item 1 shows in every mode -1 case. A
     * time of 0 counts as unset and clears its text.
     */
    public void updateRecordInfo() {
        Menu menu = toolbar.getMenu();
        if (menu != null && circular != null) {
            toolbar.getMenu().getItem(0).setVisible(hasResponses && mode == -1);
            toolbar.getMenu().getItem(1).setVisible(mode == -1);
        }

        if (circular.overdueTimeS != 0) {
            overdueTimeView.setText(DateFormatter.format(circular.overdueTimeS, false));
        } else {
            overdueTimeView.setText(null);
        }

        if (circular.expiryTimeS != 0) {
            expiryTimeView.setText(DateFormatter.format(circular.expiryTimeS, false));
        } else {
            expiryTimeView.setText(null);
        }

        // Status codes are server strings; unknown codes leave the label unchanged
        switch (circular.status) {
            case "0":
                statusView.setText(App.getInstance().getResourceString(R.string.cir_list_label_draft));
                break;
            case "3":
                statusView.setText(App.getInstance().getResourceString(R.string.cir_list_label_sent));
                break;
            case "1":
                statusView.setText(App.getInstance().getResourceString(R.string.cir_list_label_under_review));
                break;
            case "4":
                statusView.setText(App.getInstance().getResourceString(R.string.cir_list_label_closed));
                break;
            case "2":
                statusView.setText(App.getInstance().getResourceString(R.string.cir_list_label_ready_to_send));
                break;
            default:
                break;
        }
    }

    /**
     * Acts as a back step: from the info view it returns to the stats view, and from the stats
     * view it dismisses the fragment. Other modes do nothing.
     */
    @Override
    public void onToolbarClick() {
        switch (mode) {
            case -1:
                activity.onDismiss(this);
                break;
            case 5:
                setMode(-1);
                break;
            default:
                break;
        }
    }

    /**
     * The filter item hands the current filter map to the activity and consumes the click. The
     * info item switches to mode 5 and, like any unknown item, returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                activity.onSubmitMap(this, filters);
                return true;
            case R.id.menu_info:
                setMode(5);
            default:
                return false;
        }
    }

    /**
     * Only an OK result for request 0 is kept. It is read from the extras and waits in
     * staffPickerResults until handlePendingPick runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            staffPickerResults = (StaffPickerResults) extras
                    .getSerializable(StringDecoder.decode(new byte[]{}));
        }
    }
}
