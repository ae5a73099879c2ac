/*
 * Shows the answers to one statistic of a circular as a list with a headline row, pull-to-refresh
 * and a filter menu item. onCreate reads the stat id and builds the shared model, adapter and
 * filter map; onCreateView wires the views and toolbar and then starts the first load. Each load
 * sends an async request built from the circular, the stat id and the current filters, rebuilds
 * the model from the JSON reply, and then updates the placeholder, the filter item and the
 * spinner. The host activity receives filter requests and answer clicks, and it dismisses the
 * fragment on bad arguments or a failed request.
 */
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

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CircularStatAnswer;
import com.rentavel.dragonce.network.exception.InvalidResponseException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircularStatAnswersFragment extends CircularFragment
        implements AnswerListAdapter.AnswerListCallback, Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public String statId;
    public AnswerListAdapter.AnswerListModel model;
    public AnswerListAdapter adapter;
    public View rootView;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public HashMap<String, Object> filters;
    public RecyclerView recyclerView;
    public ViewGroup emptyPlaceholder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            onToolbarClick();
        }

        // The stat id is read under a decoded key, and every later request sends it.
        statId = getArguments().getString(StringDecoder.decode(new byte[]{}));
        // An absent or empty stat id also asks the host activity to dismiss this fragment.
        if (statId == null || statId.isEmpty()) {
            onToolbarClick();
        }

        // The model and adapter are created before any view exists, so onCreateView can attach the
        // adapter directly. The filter map starts empty, so the first load is unfiltered.
        model = new AnswerListAdapter.AnswerListModel();
        adapter = new AnswerListAdapter(context, model, this);
        filters = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cir_stat_answers, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        ((ImageView) rootView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_circular);
        ((TextView) rootView.findViewById(R.id.empty_placeholder_text))
                .setText(App.getInstance().getResourceString(R.string.cir_answers_empty_placeholder));
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Dividers are drawn before the first and after the last row, and only around rows of view
        // types 0 and 1.
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(context);
        dividerBuilder.showFirst();
        dividerBuilder.showLast();
        dividerBuilder.addType(0);
        dividerBuilder.addType(1);
        recyclerView.addItemDecoration(dividerBuilder.build());
        recyclerView.setAdapter(adapter);
        // The toolbar must exist before the first load, because the success callback calls
        // enableFilterItem, which reads it.
        setupToolbar();
        onRefresh();
        return rootView;
    }

    public final void setupToolbar() {
        toolbar = createToolbar(rootView, R.id.toolbar, 0);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(App.getInstance().getResourceString(R.string.cir_stat_ans_title));
        // Inflating only when the menu is empty keeps the items from being added twice if the
        // toolbar already carries them.
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_cir_stat);
        }
        // The first menu item stays hidden until enableFilterItem shows it after a successful
        // load.
        toolbar.getMenu().getItem(0).setVisible(false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_filter) {
            // Hands the fragment's own filter map to the host activity. Returning true marks the
            // click as consumed.
            activity.onMapSubmitted(this, filters);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Replaces the map's contents rather than the field, so the map already handed to the activity
     * stays the one in use. It then reloads with false so the new entries are kept.
     */
    public void applyFilters(HashMap<String, String> filters) {
        this.filters.clear();
        this.filters.putAll(filters);
        loadAnswers(false);
    }

    /**
     * A value of true empties the filter map before the parameters are built, and false keeps it.
     * Either way the request reflects whatever the map holds after that step.
     */
    public final void loadAnswers(boolean hasFilters) {
        if (hasFilters) {
            filters.clear();
        }
        HashMap<String, Object> params = RequestParams.buildCircularExtendedParams(context, circular, statId, filters);
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.STAT_ANSWERS, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Cleared first, so a reply that fails validation below still leaves the model
                    // empty.
                    model.clear2();
                    JSONObject json = (JSONObject) result;
                    // The reply must have a non-null value under each of three keys; a missing key
                    // also counts as null. Otherwise an InvalidResponseException is thrown, and
                    // the catch below only prints it.
                    if (json.isNull(StringDecoder.decode(new byte[]{})) ||
                            json.isNull(StringDecoder.decode(new byte[]{})) ||
                            json.isNull(StringDecoder.decode(new byte[]{}))) {
                        throw new InvalidResponseException(StringDecoder.decode(new byte[]{}));
                    }

                    // The details object supplies the header text. The id array fixes the order of
                    // rows, and the summary object maps each id to its answer. For example, ids
                    // ["a","b"] with summary {a:{..},b:{..}} append two answers in that order.
                    JSONObject details = json.optJSONObject(StringDecoder.decode(new byte[]{}));
                    adapter.setHeader(details.optString(StringDecoder.decode(new byte[]{})));
                    JSONArray answerIds = json.optJSONArray(StringDecoder.decode(new byte[]{}));
                    JSONObject summary = json.optJSONObject(StringDecoder.decode(new byte[]{}));
                    for (int i = 0; i < answerIds.length(); i++) {
                        String answerId = answerIds.optString(i);
                        // getJSONObject throws if an id has no entry in summary. That ends the
                        // loop and skips the view updates below, though the answers already
                        // appended stay in the model.
                        JSONObject answer = summary.getJSONObject(answerId);
                        CircularStatAnswer statAnswer = new CircularStatAnswer(answerId, details, answer);
                        model.append(statAnswer, answerId);
                    }

                    enableFilterItem();
                    refreshEmptyView();
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A failed request stops the spinner and asks the host activity to dismiss this
                // fragment.
                exception.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                activity.onDismiss(CircularStatAnswersFragment.this);
            }
        });
    }

    public final void refreshEmptyView() {
        // The threshold is above 1, so the headline row alone counts as empty. A header plus two
        // answers gives 3 and shows the list.
        if (adapter.getItemCount() > 1) { // Headline
            recyclerView.setVisibility(View.VISIBLE);
            emptyPlaceholder.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnswerClick(View view, CircularStatAnswer answer) {
        // Forwards the tapped answer's summary and label to the host activity.
        activity.onCredentialsEntered(this, answer.getSummary(), answer.getLabel());
    }

    @Override
    public void onToolbarClick() {
        activity.onDismiss(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with the current filters kept.
        loadAnswers(false);
    }

    public void enableFilterItem() {
        // The item is shown only when a circular is set.
        if (toolbar.getMenu() != null
                && circular != null) {
            toolbar.getMenu().getItem(0).setVisible(true);
        }
    }
}
