/*
 * Shows a pull-to-refresh, paged list of discussion or task topics fetched from the server, and
 * opens a topic's detail screen on tap. newInstance packs the list mode, type, keyword and hidden
 * flag into arguments; onCreate reads them back and builds the filter and cursor list;
 * onCreateView wires the RecyclerView and calls onRefresh, which starts the first fetch.
 * fetchTopics is the single path to the server: it runs only while no request is pending, and on
 * success appends parsed topics to the adapter's SequenceMap in the order of the returned id
 * array. Scrolling to the last row calls it again with the last topic's timestamps to fetch the
 * next page.
 */
package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.DTItem;
import com.rentavel.dragonce.data.model.SequenceMap;
import com.rentavel.dragonce.ui.view.activity.DTDetailActivity;
import com.rentavel.dragonce.ui.view.activity.DTListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public String listType;
    public String filter;
    public String keyword;
    public boolean showHidden;
    /**
     * Chooses the filter form and cursor count in onCreate: 1, 2, or any other value for the
     * default branch.
     */
    public int listMode;
    /**
     * Sent unchanged with every request from this fragment; onCreate fills it with empty strings,
     * one for mode 1 and the default branch, two for mode 2.
     */
    public ArrayList<String> cursors;

    /**
     * Last request started by fetchTopics; while it is not done, further fetches are ignored.
     */
    public RequestTask pendingRequest;

    public TopicAdapter adapter;
    public View rootView, emptyPlaceholder;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Set once in the static block from a decoded constant and used only in the mode 2 filter.
     */
    public static final String urlPrefix;

    static {
        StringDecoder.decode(new byte[]{});
        urlPrefix = StringDecoder.decode(new byte[]{});
    }

    /**
     * Binds DTItem.Topic entries held in the base adapter's SequenceMap; view type 1 is a progress
     * row and every other type is a topic row.
     */
    public class TopicAdapter extends BaseRecyclerAdapter<DTItem.Topic> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only topic rows are bound here; progress rows carry no data.
            if (holder instanceof TopicViewHolder) {

                TopicViewHolder topicViewHolder = (TopicViewHolder) holder;

                DTItem.Topic topic = (DTItem.Topic) getItems().getByIndex(position);

                topicViewHolder.titleView.setText(topic.title);

                topicViewHolder.timeView.setText(DateFormatter.formatTime(context, topic.time));

                // Caps the shown number at 99 and appends one of two decoded suffixes, chosen by
                // whether the real count passes 99; for example 150 shows 99 plus the first
                // suffix, and 7 shows 7 plus the second.
                topicViewHolder.countView.setText(
                        new StringBuilder(Integer.toString(Math.min(topic.count, 99))).append(topic.count > 99 ? StringDecoder.decode(new byte[]{}) : StringDecoder.decode(new byte[]{})).toString()
                );
                // A zero or negative count hides the badge entirely.
                topicViewHolder.countView.setVisibility(topic.count > 0 ? View.VISIBLE : View.GONE);
                
                // The new marker is not shown on hidden topics, even when they are new.
                topicViewHolder.newIconView.setVisibility(topic.isNew && !topic.hidden ?
                        View.VISIBLE : View.GONE);

                if (topic.lastMessage != null) {

                    topicViewHolder.usernameView.setVisibility(View.VISIBLE);

                    topicViewHolder.usernameView.setText(topic.lastMessage.sender + StringDecoder.decode(new byte[]{}));

                    if (topic.lastMessage.attachments != null) {
                        // Only the first attachment decides the preview; its key comes from the
                        // sequence and the attachment itself from the map.
                        DTItem.Attachment attachment = (DTItem.Attachment) topic.lastMessage.attachments.getMap().get(topic.lastMessage.attachments.getSequence().get(0));

                        if (attachment != null) {
                            // the icon and text follow the type of the first attachment
                            switch (attachment.type) {
                                case "0":
                                    topicViewHolder.messageIconView.setVisibility(View.VISIBLE);
                                    topicViewHolder.messageIconView.setImageResource(R.drawable.ic_crlist_image);
                                    topicViewHolder.messageView.setText(topic.lastMessage.text);
                                    break;
                                case "1":
                                    topicViewHolder.messageIconView.setVisibility(View.VISIBLE);
                                    topicViewHolder.messageIconView.setImageResource(R.drawable.ic_crlist_voice);
                                    topicViewHolder.messageView.setText(StringDecoder.decode(new byte[]{}));
                                    break;
                                case "2":
                                    topicViewHolder.messageIconView.setVisibility(View.VISIBLE);
                                    topicViewHolder.messageIconView.setImageResource(R.drawable.ic_crlist_audio);
                                    // Audio and document previews use the display name and fall
                                    // back to the file name when it is null.
                                    topicViewHolder.messageView.setText(attachment.displayName == null ? attachment.fileName : attachment.displayName);
                                    break;
                                case "5":
                                    topicViewHolder.messageIconView.setVisibility(View.VISIBLE);
                                    topicViewHolder.messageIconView.setImageResource(R.drawable.ic_crlist_doc);
                                    topicViewHolder.messageView.setText(attachment.displayName == null ? attachment.fileName : attachment.displayName);
                                    break;
                                case "6":
                                // Type 6 and any unrecognised type share the same generic text,
                                // rendered from HTML markup in the string resource, with no icon.
                                default:
                                    topicViewHolder.messageIconView.setVisibility(View.GONE);
                                    topicViewHolder.messageView.setText(Html.fromHtml(App.getInstance().getResourceString(R.string.dt_unknown_attachment_type)));
                                    break;

                            }
                        }
                    } else {
                        // A message without attachments shows its plain text and no icon.
                        topicViewHolder.messageIconView.setVisibility(View.GONE);
                        topicViewHolder.messageView.setText(topic.lastMessage.text);
                    }
                } else {
                    // Without a last message the row hides the sender line and shows a placeholder
                    // naming the topic author.
                    topicViewHolder.usernameView.setVisibility(View.GONE);
                    topicViewHolder.messageView.setText(App.getInstance().getFormattedString(R.string.dt_last_message_placeholder, topic.author));
                    topicViewHolder.messageIconView.setVisibility(View.GONE);
                }


                // Topics whose state is an empty string are dimmed to half opacity with a grey
                // count badge; every other state gets full opacity and the theme colour. Both
                // branches set every property because RecyclerView reuses holders, and a row would
                // otherwise keep the previous topic's look.
                if (topic.state.equals("")) {
                    topicViewHolder.titleView.setAlpha(0.5f);
                    topicViewHolder.usernameView.setAlpha(0.5f);
                    topicViewHolder.messageView.setAlpha(0.5f);
                    topicViewHolder.countView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.poll_grey_label)));
                    topicViewHolder.countView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                } else {
                    topicViewHolder.titleView.setAlpha(1f);
                    topicViewHolder.usernameView.setAlpha(1f);
                    topicViewHolder.messageView.setAlpha(1f);
                    topicViewHolder.countView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.default_theme_color)));
                    topicViewHolder.countView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                }

                // The hidden label is likewise hidden explicitly for visible topics, so a recycled
                // row does not keep it.
                if (topic.hidden) {
                    topicViewHolder.statusView.setText(R.string.poll_list_status_hidden);
                    topicViewHolder.statusView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    topicViewHolder.statusView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.poll_grey_label)));
                    topicViewHolder.statusView.setVisibility(View.VISIBLE);
                } else {
                    topicViewHolder.statusView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(context);

            // View type 1 inflates the progress row; any other type gets a topic row.
            switch (viewType) {
                case 1:

                    View progressView = inflater.inflate(R.layout.comp_listitem_progressbar, parent, false);
                    holder = new ProgressViewHolder(progressView);
                    break;

                default:
                    View view = inflater.inflate(R.layout.comp_listitem_dt, parent, false);
                    holder = new TopicViewHolder(view);
                    break;


            }

            return holder;
        }

        public class TopicViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, timeView, countView,
                    usernameView, messageView,
                    statusView;

            public ImageView messageIconView, newIconView;
            public View rowView;

            public TopicViewHolder(View rowView) {

                super(rowView);

                this.rowView = rowView;
                this.titleView = (TextView) rowView.findViewById(com.karumi.dexter.R.id.title);
                this.timeView = (TextView) this.rowView.findViewById(com.karumi.dexter.R.id.time);
                this.countView = (TextView) this.rowView.findViewById(R.id.count);
                this.usernameView = (TextView) this.rowView.findViewById(R.id.username);
                this.messageIconView = (ImageView) this.rowView.findViewById(R.id.message_icon);
                this.messageView = (TextView) this.rowView.findViewById(com.karumi.dexter.R.id.message);
                this.statusView = (TextView) this.rowView.findViewById(R.id.status);
                this.newIconView = (ImageView) this.rowView.findViewById(R.id.icon_new);

                // The listener is set once per holder and looks up the topic at click time through
                // getAdapterPosition, so it follows whichever topic the holder currently shows.
                this.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Runs before the topic lookup and before either branch, so it applies to
                        // hidden and visible topics alike.
                        clearFlaggedKeyIfNone();

                        DTItem.Topic topic = (DTItem.Topic) getItems().getByIndex(TopicViewHolder.this.getAdapterPosition());

                        // When hidden topics are not shown, tapping a hidden one opens only an
                        // alert that names the list type as discussion or task, and the detail
                        // screen is not started.
                        if (!showHidden && topic.hidden) {
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setTitle(App.getInstance().getFormattedString(R.string.dt_list_alert_hidden_title, listType.equals(DTListActivity.TYPE_DISCUSSION) ? App.getInstance().getResourceString(R.string.dt_discussion) : App.getInstance().getResourceString(R.string.dt_task)));
                            builder.setMessage(App.getInstance().getFormattedString(R.string.dt_list_alert_hidden_content, (listType.equals(DTListActivity.TYPE_DISCUSSION) ? App.getInstance().getResourceString(R.string.dt_discussion) : App.getInstance().getResourceString(R.string.dt_task)).toLowerCase()));
                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
                            builder.show();
                        } else {
                            // Passes the topic id, keyword, hidden flag and list type under
                            // decoded keys; the result goes to the hosting activity's
                            // onActivityResult with request code 217, not to this fragment.
                            Intent intent = new Intent(context, DTDetailActivity.class);

                            intent.putExtra(StringDecoder.decode(new byte[]{}), topic.id);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), keyword);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), showHidden);
                            intent.putExtra(StringDecoder.decode(new byte[]{}), listType);
                            getActivity().startActivityForResult(intent, 217);
                        }

                    }

                    // drops the stored keyword once no topic in the list is marked as new
                    private void clearFlaggedKeyIfNone() {

                        SequenceMap topics = getItems();
                        boolean noFlaggedTopics = true;

                        // Stops at the first new topic, so the entry is kept while any topic is
                        // still new; an empty list counts as having none.
                        for (int i = 0; i < topics.size(); i++) {
                            DTItem.Topic topic = (DTItem.Topic) topics.getByIndex(i);

                            if (topic.isNew) {
                                StringDecoder.decode(new byte[]{});
                                StringDecoder.decode(new byte[]{});
                                noFlaggedTopics = false;
                                break;
                            }
                        }

                        if (noFlaggedTopics) {
                            StringDecoder.decode(new byte[]{});
                            String key = StringDecoder.decode(new byte[]{}) + keyword;
                            // Removes the keyword itself from the stored set in preferences.
                            PrefsStore.removeFromSet(context, keyword);
                        }
                    }
                });


            }

        }
    }

    /**
     * Stores the four values under decoded keys so onCreate can read them back, including after
     * the system recreates the fragment from its arguments.
     */
    public static DTListFragment newInstance(int listMode, String listType, String keyword, boolean showHidden) {
        Bundle args = new Bundle();
        args.putInt(StringDecoder.decode(new byte[]{}), listMode);
        args.putString(StringDecoder.decode(new byte[]{}), listType);
        args.putString(StringDecoder.decode(new byte[]{}), keyword);
        args.putBoolean(StringDecoder.decode(new byte[]{}), showHidden);
        DTListFragment fragment = new DTListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void fetchTopics(boolean clearFirst, String filter, ArrayList<String> cursors, int limit, String search, boolean showReadTopics, long timeBefore, long updateBefore) {

        // A request counts as finished when none exists yet or the previous one reports done;
        // otherwise this call does nothing, so a refresh during a page load is dropped.
        boolean idleState = pendingRequest == null || pendingRequest.isDone();

        if (idleState) {

            // The spinner also acts as a busy flag, because the scroll listener will not page
            // while it is refreshing.
            swipeRefresh.setRefreshing(true);

            pendingRequest = HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.DT_LIST,
                    RequestParams.listLongParams(activity, filter, cursors, limit, search, showReadTopics, timeBefore, updateBefore), new ApiCallbacks.ResultCallback2() {
                        @Override
                        public void onSuccess(Object t) {

                            swipeRefresh.setRefreshing(false);
                            // Clearing happens only once a response arrives, so a failed refresh
                            // leaves the old rows in place.
                            if (clearFirst) {
                                adapter.getItems().clear2();
                            }
                            JSONObject responseObject = (JSONObject) t;

                            // Parsing proceeds only when both the id array and the topic object
                            // are present.
                            if (!responseObject.isNull(StringDecoder.decode(new byte[]{})) && !responseObject.isNull(StringDecoder.decode(new byte[]{}))) {

                                JSONArray topicIds = responseObject.optJSONArray(StringDecoder.decode(new byte[]{}));
                                JSONObject topics = responseObject.optJSONObject(StringDecoder.decode(new byte[]{}));

                                // Rows are appended in id-array order, each built from the topic
                                // object's entry under that id and keyed by it; for example ids
                                // [a, b] add topic a and then topic b at the end of the list.
                                for (int i = 0; i < topicIds.length(); i++) {
                                    String key = topicIds.optString(i);
                                    DTItem topic = new DTItem.Topic(topics.optJSONObject(key));
                                    topic.setId(key);
                                    ((SequenceMap) adapter.getItems()).append(topic, key);
                                }

                                // The cursor field defaults to a decoded value when absent, and
                                // more pages are assumed only when it equals a fixed decoded
                                // value.
                                String attachmentCursor = responseObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                                adapter.setHasMore(attachmentCursor.equals(StringDecoder.decode(new byte[]{})));

                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();
                                
                                updateEmptyState();
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            // On failure the spinner and loading state are reset, but existing
                            // rows and hasMore stay as they were.
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                            adapter.setLoading(false);
                        }
                    }
            );
        }
    }

    public final void updateEmptyState() {
        // The empty case only shows the placeholder and leaves the RecyclerView's visibility
        // unchanged.
        if (adapter.getItemCount() == 0) {
            emptyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyPlaceholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh replaces the list with the first page: 10 topics, the current keyword, no read
        // topics, and zero for both time bounds.
        fetchTopics(true, filter, cursors, 10, keyword, false, 0, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When an argument is missing, listType defaults to discussion, keyword to a decoded value
        // and showHidden to false.
        listMode = getArguments().getInt(StringDecoder.decode(new byte[]{}));
        listType = getArguments().getString(StringDecoder.decode(new byte[]{}), DTListActivity.TYPE_DISCUSSION);
        keyword = getArguments().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        showHidden = getArguments().getBoolean(StringDecoder.decode(new byte[]{}), false);

        // Created here, before the view exists, so onCreateView and fetchTopics can rely on it.
        adapter = new TopicAdapter(activity);

        cursors = new ArrayList<>();

        // Each mode builds the filter from decoded parts and the list type; mode 2 also uses
        // urlPrefix and sends two cursor entries instead of one.
        switch (listMode) {

            case 1:
                filter = StringDecoder.decode(new byte[]{}) + listType + StringDecoder.decode(new byte[]{});
                cursors.add("");
                break;
            case 2:
                filter = StringDecoder.decode(new byte[]{}) + urlPrefix + listType;
                cursors.add("");
                cursors.add("");
                break;
            default:
                filter = StringDecoder.decode(new byte[]{}) + listType + StringDecoder.decode(new byte[]{});
                cursors.add("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.comp_layout_recyclerview_swiperefresh_with_emptyplaceholder, container, false);

        rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bgcolor_grey));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // The placeholder text below names the list as discussion or task, chosen from listType.
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);

        ((ImageView)emptyPlaceholder.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_discuss);
        ((TextView)emptyPlaceholder.findViewById(R.id.empty_placeholder_text)).setText(App.getInstance().getFormattedString(R.string.dt_list_empty_placeholder, activity.getString(listType.equals(DTListActivity.TYPE_DISCUSSION) ? R.string.dt_discussion : R.string.dt_task)));

        recyclerView.setAdapter(adapter);

        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(getContext());
        dividerBuilder.setColor(0);
        dividerBuilder.setHeightPx(0);
        // Dividers apply to view type 0, the default topic row, and type 1, the progress row.
        dividerBuilder.addType(0);
        dividerBuilder.addType(1);

        RecyclerDecorations dividerItemDecoration = dividerBuilder.build();
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Tells RecyclerView that adapter changes do not alter its own size, which holds here
        // since paging changes only the item count.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // onScrolled also fires after layout passes when no scroll is under way; returning
                // in the idle state keeps those from starting a page load.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // loads the next page once the last row is visible
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !swipeRefresh.isRefreshing() && adapter.hasMore()) {

                    // For example, with 10 rows the check passes when row 9 is visible, no refresh
                    // is running and the adapter reports more pages; the next page is then
                    // requested before the last loaded topic's time and update time.
                    adapter.setLoading(true);
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    // The bounds come from the last entry in the item map, not from the last
                    // visible row.
                    DTItem.Topic topic = (DTItem.Topic) adapter.getItems().getByIndex(adapter.getItems().size() - 1);
                    fetchTopics(false, filter, cursors, 10, keyword, false, topic.time, topic.updateTime);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this);

        // Runs last, after the adapter, layout manager and refresh listener are in place, because
        // fetchTopics uses swipeRefresh and the adapter.
        onRefresh();

        return rootView;
    }


}
