/*
 * Shows a pageable, pull-to-refresh list of polls fetched from the server for one poll type,
 * hosted by a PollListActivity. onCreateView builds the views and calls reloadPolls(true).
 * Pull-to-refresh triggers the same full reload, and scrolling to the last row fetches the next
 * page. Each response is written through the activity's PollDao, then merged into the adapter's
 * keyed item list by poll id, and updateEmptyView toggles the placeholder. The inner PollAdapter
 * renders rows plus a progress footer, and row clicks open PollDetailActivity through the host
 * activity.
 */
package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Poll;
import com.rentavel.dragonce.ui.view.activity.PollDetailActivity;
import com.rentavel.dragonce.ui.view.activity.PollListActivity;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    final public static String ARG_KEY = StringDecoder.decode(new byte[]{});

    static {
        StringDecoder.decode(new byte[]{});
    }

    public Context context;

    public View rootView;

    /**
     * Poll type read from the arguments in onCreate and sent with every list request.
     */
    public int pollType;

    /**
     * Number of polls asked for per request, for both a refresh and each next page.
     */
    public static int PAGE_SIZE = 10;

    public RecyclerView recyclerView;

    public PollAdapter adapter;

    public SwipeRefreshLayout swipeRefreshLayout;

    public ViewGroup placeholderView;

    /**
     * The context set here is only provisional, because onCreate replaces it with the hosting
     * activity; everything that casts context to PollListActivity relies on that replacement.
     */
    public static PollListFragment newInstance(int type, Context context) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY, type);
        PollListFragment fragment = new PollListFragment();
        fragment.context = context;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment should be built through newInstance
        // or otherwise given arguments carrying ARG_KEY.
        this.pollType = getArguments().getInt(ARG_KEY);
        this.context = getActivity();    // also when the system recreates the fragment without newInstance

        // The adapter is created here rather than in onCreateView, so its items outlive view
        // recreation; onCreateView still calls reloadPolls(true) every time the view is rebuilt.
        adapter = new PollAdapter(this.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.comp_layout_recyclerview_swiperefresh_with_emptyplaceholder, container, false);

        rootView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bgcolor_grey));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        placeholderView = (ViewGroup) rootView.findViewById(R.id.empty_placeholder);
        ((ImageView)placeholderView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_polling);
        ((TextView)placeholderView.findViewById(R.id.empty_placeholder_text)).setText(R.string.poll_list_placeholder);

        recyclerView.setAdapter(adapter);

        //add line separator
        RecyclerDecorations.DividerBuilder builder = new RecyclerDecorations.DividerBuilder(getContext());
        // Dividers are drawn before the first and after the last row, and only between rows of
        // view types 0 and 1.
        builder.showFirst();
        builder.showLast();
        builder.addType(0);
        builder.addType(1);

        RecyclerDecorations itemDecoration = builder.build();
        recyclerView.addItemDecoration(itemDecoration);


        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Implements endless paging by requesting the next page when the last adapter position
        // becomes visible during a user or fling scroll.
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Returning early on idle ignores scroll callbacks that arrive while no
                        // scroll is in progress, such as those caused by layout changes or by the
                        // scrollToPosition call below.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                            return;

                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // load the next page once the last item is reached
                        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                            // Skipping the request while the spinner is active prevents a second
                            // page request from starting while a refresh or earlier page is still
                            // loading.
                            if (!swipeRefreshLayout.isRefreshing() && adapter.hasMore()) {
                                adapter.setLoading(true);
                                // Scrolls to the adapter's last position after setLoading(true),
                                // which may change the item count, so that the final row stays in
                                // view while the page loads.
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                reloadPolls(false);
                            }
                        }
                    }
                });
        swipeRefreshLayout.setOnRefreshListener(this);
        reloadPolls(true);
        return rootView;

    }

    /**
     * Requests one page of polls. With isRefresh true the timestamps stay 0 and the first page is
     * fetched. Otherwise the last loaded poll's edit time (seconds plus microseconds) is sent as
     * the cursor, so the adapter must already hold at least one item.
     */
    public final void reloadPolls(final boolean isRefresh) {
        long last_edit_time_sec = 0, last_edit_time_usec = 0;
        if (!isRefresh) {
            Poll lastPoll = adapter.getItems().getByIndex(adapter.getItems().size() - 1);
            last_edit_time_sec = lastPoll.last_edit_time_sec;
            last_edit_time_usec = lastPoll.last_edit_time_usec;
        }

        // The spinner doubles as the in-flight flag that the scroll listener checks, and both
        // callbacks clear it.
        swipeRefreshLayout.setRefreshing(true);
        HttpRequests.getAsyncOnCurrentLooper(
                context,
                ApiUrls.POLL_LIST,
                RequestParams.accountPageParams(
                        context,
                        ((PollListActivity) context).getPollName(),
                        PAGE_SIZE,
                        pollType,
                        last_edit_time_sec,
                        last_edit_time_usec,
                        "0"),
                new ApiCallbacks.ResultCallback2() {

                    @Override
                    public void onSuccess(Object response) {
                        swipeRefreshLayout.setRefreshing(false);

                        PollDao pollDao = ((PollListActivity) context).getManager();
                        JSONObject result = (JSONObject) response;
                        // Sets whether another page exists by comparing one string field of the
                        // response with a fixed value; when no more pages exist, the scroll
                        // listener stops requesting them.
                        adapter.setHasMore(result.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})));
                        if (isRefresh) {
                            // Clearing happens only after a successful response, so a failed
                            // refresh keeps the old list on screen.
                            adapter.getItems().clear2();
                        }
                        JSONObject polls = result.optJSONObject(StringDecoder.decode(new byte[]{}));
                        Credential loginInfo = App.getInstance().loadCredential();
                        // The array gives the display order as poll ids, and each id is looked up
                        // in the polls object for that poll's JSON.
                        JSONArray pollOrders = result.optJSONArray(StringDecoder.decode(new byte[]{}));
                        for (int i = 0; i < pollOrders.length(); i++) {
                            String poid = pollOrders.optString(i);
                            Poll poll = new Poll(
                                    loginInfo,
                                    ((PollListActivity) context).getPollName(),
                                    pollOrders.optString(i),
                                    polls.optJSONObject(poid));

                            try {
                                // Reusing the id of an already stored poll with the same sub, uid,
                                // cid and poid makes save apply to that stored record instead of
                                // treating the poll as new.
                                Poll cached = pollDao.findPoll(poll.sub, poll.uid, poll.cid, poll.poid);
                                if (cached != null) {
                                    poll.id = cached.id;
                                }

                                pollDao.save(poll);

                                // Merges by poll id: unseen ids are appended at the end, and ids
                                // already in the list are replaced in place, so a poll edited
                                // since the last page keeps its position instead of appearing
                                // twice.
                                if (!adapter.getItems().getSequence().contains(poid)) {
                                    adapter.getItems().append(poll, poid);
                                } else {
                                    int index = adapter.getItems().indexOfKey(poid);
                                    adapter.getItems().replaceAt(poll, index, poid);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                // A database error shows the error dialog through onFailure, but
                                // the loop continues with the next poll, so several failures show
                                // several dialogs.
                                onFailure(e);
                            }

                        }
                        // Clears the loading state set by the scroll listener before the full
                        // rebind.
                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();

                    }

                    @Override
                    public void onFailure(Exception exception) {
                        swipeRefreshLayout.setRefreshing(false);
                        AppDialog.showGeneralError(context, null, null);
                    }
                }
        );
    }

    /**
     * The placeholder is shown when the adapter has no items, and the recycler's visibility is
     * left as it is; when items exist, the placeholder is hidden and the recycler is shown.
     */
    public final void updateEmptyView(){
        if(adapter.getItemCount() == 0)
            placeholderView.setVisibility(View.VISIBLE);
        else{
            placeholderView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        reloadPolls(true);
    }

    public class PollAdapter extends BaseRecyclerAdapter<Poll> {
        public PollAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // view type 1 is the loading footer
            if (viewType != 1) {
                View v = inflater.inflate(R.layout.comp_listitem_title_description_label, parent, false);
                vh = new PollViewHolder(v);
            } else {
                View v = inflater.inflate(R.layout.comp_listitem_progressbar, parent, false);
                vh = new ProgressViewHolder(v);
            }
            return vh;

        }

        public class PollViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView descriptionView;
            public TextView labelView;

            public PollViewHolder(View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(R.id.title);
                this.descriptionView = (TextView) itemView.findViewById(R.id.description);
                this.labelView = (TextView) itemView.findViewById(R.id.label_bot);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's current adapter position, so the poll opened is the
                        // one bound now, not the one at creation time.
                        Poll poll = PollAdapter.this.getItems().getByIndex(PollViewHolder.this.getAdapterPosition());
                        // A read-only host may open any poll, otherwise hidden polls are blocked
                        // with an alert. The extras pass the poll's ids, an editable-style flag
                        // that is true for read-only hosts or the user's own poll (my == 1), and
                        // the host's closed state.
                        if(((PollListActivity) PollListFragment.this.getActivity()).isReadOnly() || !poll.hidden) {
                            Intent intent = new Intent(context, PollDetailActivity.class);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), poll.poid);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), poll.cid);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), ((PollListActivity)context).isReadOnly() || poll.my == 1);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), ((PollListActivity)context).isClosed());
                            ((PollListActivity)context).startActivityForResult(intent, 215);
                        }
                        else{
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setTitle(App.getInstance().getResourceString(R.string.poll_list_alert_hidden_title));
                            builder.setMessage(App.getInstance().getResourceString(R.string.poll_list_alert_hidden_content));
                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
                            builder.show();
                        }

                    }
                });

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PollViewHolder) {
                PollViewHolder vh = (PollViewHolder) holder;
                Poll vo = getItems().getByIndex(position);
                vh.titleView.setText(vo.question);
                // Polls with cd equal to 1 are drawn at half opacity. Both branches set alpha
                // explicitly so recycled views do not keep an earlier poll's dimming.
                if (vo.cd == 1) {
                    vh.titleView.setAlpha(.5f);
                    vh.descriptionView.setAlpha(.5f);
                } else {
                    vh.titleView.setAlpha(1f);
                    vh.descriptionView.setAlpha(1f);
                }

                // Description reads as edit date, then edit time, then creator name, joined by two
                // fixed separators, all from last_edit_time_sec.
                vh.descriptionView.setText(
                        DateFormatter.formatDate(vo.last_edit_time_sec, false)
                                + StringDecoder.decode(new byte[]{})
                                + DateFormatter.formatTime(context, vo.last_edit_time_sec)
                                + StringDecoder.decode(new byte[]{})
                                + vo.creator_name);
                // Hidden takes precedence over voted, so a hidden poll the user voted on shows
                // only the grey hidden label; the GONE branch resets recycled views that showed a
                // label before.
                if(vo.hidden){
                    vh.labelView.setText(R.string.poll_list_status_hidden);
                    vh.labelView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    vh.labelView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.poll_grey_label)));
                    vh.labelView.setVisibility(View.VISIBLE);
                }
                else if (vo.voted) {
                    vh.labelView.setText(R.string.poll_list_status_voted);
                    vh.labelView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    vh.labelView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.poll_green_label)));
                    vh.labelView.setVisibility(View.VISIBLE);
                } else {
                    vh.labelView.setVisibility(View.GONE);
                }

            }
        }
    }

}
