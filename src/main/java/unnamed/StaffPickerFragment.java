/*
 * Shows one list of staff picker items, users or groups, inside a parent PickerFragment, loading
 * them from the server page by page and keeping the parent's selection state in step. newInstance
 * packs the item type, rule config and keyword into arguments, and onCreate reads them back,
 * builds the adapter and starts the first page load, first merging tag-derived ids into the config
 * when it has tags. Each page response is parsed into User or Group items, filtered, appended to
 * the adapter without duplicate ids, and the parent's counters are then refreshed. Scrolling to
 * the end requests the next page while fewer items are loaded than totalCount, and search restarts
 * at page one. Clicking a group fetches its members once, caches them by group id and shows them
 * in a dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBStaffPickerItem;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.StaffProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass used to display data for a single item type.
 */
public class StaffPickerFragment extends Fragment {

    /**
     * Compared against itemType in loadPage: a match parses rows as RBStaffPickerItem.User, and
     * anything else is parsed as RBStaffPickerItem.Group.
     */
    public static final String USER_TYPE = StringDecoder.b(new byte[]{});
    /**
     * loadPage never compares against this constant, since every type other than USER_TYPE falls
     * through to the group branch.
     */
    public static final String GROUP_TYPE = StringDecoder.b(new byte[]{});

    /**
     * Set in onCreate from getParentFragment(). The cast means this fragment must be hosted as a
     * child of a PickerFragment, and every selection change is forwarded to it.
     */
    public PickerFragment pickerParent;
    public RelativeLayout rootLayout;
    public ProgressBar progressBar;
    public StaffPickerAdapter2 adapter;
    public String itemType;
    /**
     * Rule config read from the arguments. mergeGroupMembers can replace its items array, and its
     * enabled, multiline and tags fields steer the adapter, the row filtering and the startup
     * order.
     */
    public SettingsItem.Rule.RuleConfig pickerGroup;
    /**
     * Collects items while pages load in picker mode 0. loadPage skips ids already present, so a
     * page fetched twice adds nothing new here.
     */
    public ArrayList<RBStaffPickerItem> selectedItems;
    public String searchQuery;
    public String keyword;
    /**
     * Total reported by the server for the current query, or 0 when the response or the keyword
     * can't be parsed. The scroll listener stops paging once the adapter holds this many items.
     */
    public int totalCount;
    /**
     * Page index that starts at 1. search resets it to 1, and incrementPageOf pre-increments it
     * before each further page request.
     */
    public int pageNumber;
    public RecyclerView recyclerView;
    /**
     * Member lists cached by group id, so a group's members are fetched only on its first click. A
     * failed fetch stores nothing, so the next click tries again.
     */
    public HashMap<String, ArrayList<RBStaffPickerItem>> groupMembers;
    /**
     * Last page request. loadPage won't start another while this one is unfinished, and search
     * cancels it.
     */
    public RequestTask pendingRequest;

    /**
     * Unions the ids in config.items with an id array from the merge-tags response, writes the
     * result back to config.items and reports true; a request failure reports false. The HashMap
     * keys act as a set, so repeated ids collapse: items [a, b] plus response [b, c] give three
     * ids, in HashMap iteration order rather than the original order.
     */
    public final void mergeGroupMembers(Context context, RBApp app, SettingsItem.Rule.RuleConfig config, Callback<Boolean> callback){
        HttpRequests.getAsyncParsed(getContext(),
                ActionCodes.ACTION_MERGE_TAGS,
                RequestParams.buildAppArrayParams(context,
                        app,
                        config.tags),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                        public void onSuccess(Object response) {
                        if (response instanceof JSONObject) {
                            JSONObject result = (JSONObject) response;
                            HashMap<String, Integer> itemIds = new HashMap<>();
                            for (int i = 0; i < config.items.length(); i ++) {
                                itemIds.put(config.items.optString(i), 1);
                            }
                            JSONArray extraItems = result.optJSONArray(StringDecoder.b(new byte[]{}));
                            for (int i = 0; i < extraItems.length(); i ++) {
                                itemIds.put(extraItems.optString(i), 1);
                            }
                            JSONArray ids = new JSONArray();
                            LazyStream.of(itemIds.keySet()).forEach(ids::put);
                            // config.items is replaced only after both arrays are read, so the
                            // first page request that onCreate makes from this callback sends the
                            // merged list.
                            config.items = ids;
                            callback.accept(true);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        callback.accept(false);
                    }
                });
    }
    /**
     * Requests one page of picker items and merges it into the adapter. A call made while
     * pendingRequest is still running is dropped, not queued, so a caller that needs the load must
     * wait or cancel first.
     */
    public final void loadPage(Context context,
                          RBApp app,
                          RBMobilePage page,
                          String itemType,
                          SettingsItem.Rule.RuleConfig pickerGroup,
                          int pageNumber,
                          int pageSize,
                          String filter,
                          String searchQuery,
                          String keyword) {
        if (pendingRequest != null && !pendingRequest.isFinished()) {
            return;
        }

        pendingRequest = HttpRequests.getAsyncParsed(getContext(),
                ActionCodes.ACTION_PICKER_PAGE,
                RequestParams.buildQueryParams(context,
                        app,
                        page,
                        itemType,
                        pickerGroup,
                        pageNumber,
                        pageSize,
                        filter,
                        searchQuery,
                        keyword),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onFailure(Exception e) {
                        getPickerParent(StaffPickerFragment.this).logError(e);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // The response is an array: element 0 holds the item rows, and element 1
                        // is an object from which the total count is read.
                        JSONArray items = ((JSONArray) response).optJSONArray(0);
                        ArrayList<String> keywords = new ArrayList<>();
                        // The keyword string is parsed as a JSON array of ids. If that parse, or
                        // any step of the count lookup, throws, totalCount falls back to 0, which
                        // also stops the scroll listener from paging further.
                        try {
                            JSONArray keywordIds = new JSONArray(keyword);
                            for (int i = 0; i < keywordIds.length(); i++) {
                                keywords.add(keywordIds.optString(i));
                            }
                            totalCount = ((JSONArray) response).optJSONObject(1).optJSONArray(StringDecoder.b(new byte[]{})).optJSONObject(0).optInt(StringDecoder.b(new byte[]{}), 0);
                        } catch (Exception ignored) {
                            totalCount = 0;
                        }
                        // The loading state is cleared before the null check, so it ends even when
                        // no rows came back.
                        adapter.setLoading(false);

                        if (items != null) {
                            for (int i = 0; i < items.length(); i ++) {
                                RBStaffPickerItem item;
                                if (itemType.equals(USER_TYPE)) {
                                    item = new RBStaffPickerItem.User(items.optJSONObject(i));
                                } else {
                                    item = new RBStaffPickerItem.Group(items.optJSONObject(i));
                                }
                                // With multiline set, every row is kept; otherwise only rows whose
                                // id is among the keyword ids are kept. For example, keyword ["7"]
                                // without multiline keeps only the row with id 7.
                                if (pickerGroup.multiline || keywords.contains(item.getId())) {
                                    // In mode 0, kept rows also become selected. containsId guards
                                    // both lists, so ids already present are not added twice.
                                    if (getPickerParent(StaffPickerFragment.this).getMode() == 0 && !RBStaffPickerItem.containsId(getSelectedItemsOf(StaffPickerFragment.this), item.getId())) {
                                        getSelectedItemsOf(StaffPickerFragment.this).add(item);
                                    }

                                    if (!RBStaffPickerItem.containsId(getAdapterOf(StaffPickerFragment.this).getItems(), item.getId())) {
                                        getAdapterOf(StaffPickerFragment.this).getItems().add(item);
                                    }
                                }
                            }
                            // The list refresh and the parent's counter updates run only when rows
                            // came back; a null item array leaves the progress bar showing.
                            getAdapterOf(StaffPickerFragment.this).notifyDataSetChanged();
                            showLoading(false);
                            getPickerParent(StaffPickerFragment.this).setBottomBarVisible(true);
                            getPickerParent(StaffPickerFragment.this).updateSelectedCountText();
                            getPickerParent(StaffPickerFragment.this).updateInvalidCount();
                        }
                    }
                });
    }

    /**
     * Swaps the progress bar and the list. The list starts INVISIBLE in onCreateView and first
     * becomes visible here.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a dialog titled with the group name and listing member names; choosing one opens
     * StaffProfileActivity for that member's id. When getNames returns null, a single placeholder
     * entry with no click listener is shown instead.
     */
    public final void showMemberDialog(String groupName, ArrayList<RBStaffPickerItem> items) {
        String[] members = RBStaffPickerItem.getNames(items);
        AppDialog.Builder builder = new AppDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.comp_alert_title_with_border, null);
        TextView titleTextView = titleView.findViewById(R.id.alert_title);
        titleTextView.setText(groupName);
        builder.setCustomTitle(titleView);
        if (members == null) {
            builder.setItems(new String[]{App.getInstance().getResourceString(R.string.staff_picker_no_members_in_group)}, null);
        } else {
            builder.setItems(members, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface p1, int position)
                {
                    // position indexes items directly, so the names array must be in the same
                    // order as items.
                    RBStaffPickerItem item = items.get(position);
                    String id = item.getId();
                    if (id.startsWith("")) {
                        Intent intent = new Intent(getActivity(),
                                StaffProfileActivity.class);
                        intent.putExtra(StringDecoder.b(new byte[]{}), id);
                        intent.putExtra(StringDecoder.b(new byte[]{}), false);
                        intent.putExtra(StringDecoder.b(new byte[]{}), true);
                        startActivity(intent);
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Packs the inputs into the arguments Bundle so they are restored with the fragment. onCreate
     * reads them back with the same keys, which must stay in step with these. pickerGroup travels
     * as a Parcelable.
     */
    public static StaffPickerFragment newInstance(String itemType, SettingsItem.Rule.RuleConfig pickerGroup, String keyword) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.b(new byte[]{}), itemType);
        args.putParcelable(StringDecoder.b(new byte[]{}), pickerGroup);
        args.putString(StringDecoder.b(new byte[]{}), keyword);
        StaffPickerFragment fragment = new StaffPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is resolved first because the adapter and every callback below depend on it.
        pickerParent = (PickerFragment) getParentFragment();
        itemType = getArguments().getString(StringDecoder.b(new byte[]{}));
        pickerGroup = getArguments().getParcelable(StringDecoder.b(new byte[]{}));
        keyword = getArguments().getString(StringDecoder.b(new byte[]{}));
        // The adapter takes the config's enabled and multiline flags. Its listener forwards each
        // check, removal and click to the parent fragment.
        adapter = new StaffPickerAdapter2(getContext(),
                pickerParent,
                pickerGroup.enabled,
                0,
                pickerGroup.multiline,
                new StaffPickerAdapter2.SelectionListener() {
                    @Override
                    public void onItemChecked(RBStaffPickerItem item, boolean isChecked) {
                        // When enabled is false, the parent's selection is cleared before the item
                        // is added or removed.
                        if (!getPickerGroupOf(StaffPickerFragment.this).enabled) {
                            getPickerParent(StaffPickerFragment.this).clearSelection();
                        }
                        if (isChecked) {
                            getPickerParent(StaffPickerFragment.this).addItem(item);
                        } else {
                            getPickerParent(StaffPickerFragment.this).removeItem2(item);
                        }
                        // The bottom bar shows in every mode except 1 and 2, and the OK item's
                        // first argument is false only in mode 2.
                        getPickerParent(StaffPickerFragment.this).setBottomBarVisible(getPickerParent(StaffPickerFragment.this).getMode() != 1 && getPickerParent(StaffPickerFragment.this).getMode() != 2);
                        getPickerParent(StaffPickerFragment.this).updateSelectedCountText();
                        getPickerParent(StaffPickerFragment.this).updateInvalidCount();
                        getPickerParent(StaffPickerFragment.this).updateOkMenuItem(getPickerParent(StaffPickerFragment.this).getMode() != 2, getPickerParent(StaffPickerFragment.this).hasSelectionChanged());
                    }

                    @Override
                    public void onItemRemoved(RBStaffPickerItem item) {
                        // Unlike onItemChecked, removal never clears the selection first and
                        // always passes true as the OK item's first argument.
                        getPickerParent(StaffPickerFragment.this).removeItem2(item);
                        getPickerParent(StaffPickerFragment.this).setBottomBarVisible(getPickerParent(StaffPickerFragment.this).getMode() != 1 && getPickerParent(StaffPickerFragment.this).getMode() != 2);
                        getPickerParent(StaffPickerFragment.this).updateSelectedCountText();
                        getPickerParent(StaffPickerFragment.this).updateInvalidCount();
                        getPickerParent(StaffPickerFragment.this).updateOkMenuItem(true, getPickerParent(StaffPickerFragment.this).hasSelectionChanged());
                    }

                    @Override
                    public void onItemClicked(RBStaffPickerItem item) {
                        // Users open their profile directly. Groups show a member dialog, with
                        // members fetched once and then served from groupMembers.
                        if (item != null) {
                            if (item instanceof RBStaffPickerItem.User) {
                                final RBStaffPickerItem.User user = (RBStaffPickerItem.User) item;

                                Intent intent = new Intent(getActivity(),
                                        StaffProfileActivity.class);
                                intent.putExtra(StringDecoder.b(new byte[]{}), user.getId());
                                intent.putExtra(StringDecoder.b(new byte[]{}), false);
                                intent.putExtra(StringDecoder.b(new byte[]{}), true);
                                startActivity(intent);
                            }

                            if (item instanceof RBStaffPickerItem.Group) {
                                final RBStaffPickerItem.Group group = (RBStaffPickerItem.Group) item;

                                if (!getGroupMembersOf(StaffPickerFragment.this).containsKey(group.getId())) {
                                    ((BaseActivity) getActivity()).startOrDefer();
                                    HttpRequests.getAsyncParsed(getContext(), ActionCodes.ACTION_PICKER_PAGE,
                                            RequestParams.buildAppParams(getContext(), getPickerParent(StaffPickerFragment.this).app, group.getId()),
                                            new ApiCallbacks.ResultCallback2() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    ((BaseActivity) getActivity()).resetState();
                                                    AppDialog.showGeneralError(getContext(), null, null);
                                                }

                                                @Override
                                                public void onSuccess(Object response) {
                                                    ((BaseActivity) getActivity()).resetState();

                                                    // Each row becomes a plain RBStaffPickerItem. An
                                                    // empty array still caches an empty list, so the
                                                    // group is not fetched again.
                                                    JSONArray userArray = (JSONArray) response;
                                                    ArrayList<RBStaffPickerItem> members = new ArrayList<>();
                                                    if (userArray.length() > 0) {

                                                        for (int i = 0; i < userArray.length(); i++) {
                                                            members.add(new RBStaffPickerItem(userArray.optJSONObject(i)));
                                                        }
                                                    }

                                                    getGroupMembersOf(StaffPickerFragment.this).put(group.getId(), members);
                                                    showGroupMembers(StaffPickerFragment.this, group.getName(), members);
                                                }
                                            });
                                } else {
                                    showGroupMembers(StaffPickerFragment.this,
                                            group.getName(),
                                            (ArrayList) getGroupMembersOf(StaffPickerFragment.this).get(group.getId()));
                                }
                            }
                        }
                    }
                });
        // State is set up before the first loadPage, so the request goes out for page 1 and the
        // response handler finds an empty selection list and a cache ready.
        selectedItems = new ArrayList<>();
        pageNumber = 1;
        searchQuery = StringDecoder.b(new byte[]{});
        groupMembers = new HashMap<>();
        // When tags are present, the first page waits for the merge so the request carries the
        // merged config.items. The merge result is ignored, so the page also loads after a failed
        // merge. Pages are requested 1000 rows at a time, with the parent's subtitle passed as the
        // filter.
        if (pickerGroup.tags.length() > 0) {
            mergeGroupMembers(getContext(), pickerParent.app, pickerGroup, (r) -> {
                loadPage(getContext(),
                        pickerParent.app,
                        pickerParent.mobilePage, itemType, pickerGroup, pageNumber, 1000, pickerParent.getPickerConfig().subtitle, searchQuery, keyword);
            });
        } else {
            loadPage(getContext(),
                    pickerParent.app,
                    pickerParent.mobilePage, itemType, pickerGroup, pageNumber, 1000, pickerParent.getPickerConfig().subtitle, searchQuery, keyword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code: the list fills the parent and starts INVISIBLE, and the
        // progress bar stays centred on top until showLoading(false).
        rootLayout = new RelativeLayout(getContext());
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        recyclerView.setVisibility(View.INVISIBLE);

        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.VISIBLE);
        rootLayout.addView(recyclerView);
        rootLayout.addView(progressBar);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter already exists from onCreate, so it can be attached even before the first
        // page arrives.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider has color 0 and height 0 px and is suppressed for view types 0 and 1.
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(getContext());
        dividerBuilder.setColor(0);
        dividerBuilder.setHeightPx(0);
        dividerBuilder.hideForViewType(0);
        dividerBuilder.hideForViewType(1);
        recyclerView.addItemDecoration(dividerBuilder.build());
        // A null item animator turns off RecyclerView's item animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled after layout passes while idle. Returning
                // here keeps list refreshes from starting a page load, so only an active scroll
                // pages.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // Paging is skipped in mode 1. In other modes, reaching the last adapter position
                // while fewer items are loaded than totalCount, and with no request running, loads
                // the next page. For example, totalCount 2500 with 1000 items loaded requests page
                // 2.
                if (getPickerParent(StaffPickerFragment.this).getMode() != 1) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        if (getAdapterOf(StaffPickerFragment.this).getItems().size() < getTotalCountOf(StaffPickerFragment.this)
                                && (pendingRequest == null || pendingRequest.isFinished())) {
                            // Marks the adapter as loading and scrolls to its last position before
                            // the request; loadPage's success handler clears the flag.
                            getAdapterOf(StaffPickerFragment.this).setLoading(true);
                            recyclerView.scrollToPosition(getAdapterOf(StaffPickerFragment.this).getItemCount() - 1);
                            loadPageFor(StaffPickerFragment.this,
                                    getContext(),
                                    getPickerParent(StaffPickerFragment.this).app,
                                    getPickerParent(StaffPickerFragment.this).mobilePage,
                                    getItemTypeOf(StaffPickerFragment.this),
                                    getPickerGroupOf(StaffPickerFragment.this),
                                    incrementPageOf(StaffPickerFragment.this),
                                    1000,
                                    getPickerParent(StaffPickerFragment.this).getPickerConfig().subtitle,
                                    getSearchQueryOf(StaffPickerFragment.this),
                                    getKeyword(StaffPickerFragment.this));
                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts the list for a new query: page 1, a cleared adapter, the progress bar shown, then a
     * fresh load. selectedItems is kept, and totalCount keeps its old value until the new response
     * arrives.
     */
    public void search(String query) {
        pageNumber = 1;
        searchQuery = query;
        // a search replaces the list, and the page still loading is for the old query
        if (pendingRequest != null) pendingRequest.cancel();
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        showLoading(true);
        loadPage(getContext(),
                pickerParent.app,
                pickerParent.mobilePage, itemType, pickerGroup, pageNumber, 1000, pickerParent.getPickerConfig().subtitle, searchQuery, keyword);
    }

    public StaffPickerAdapter2 getAdapter() {
        return adapter;
    }

    public ArrayList<RBStaffPickerItem> getSelectedItems() {
        return selectedItems;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * The static accessors below let the anonymous callbacks read and change fields through an
     * explicit fragment reference.
     */
    public static PickerFragment getPickerParent(StaffPickerFragment fragment)
    {
        return fragment.pickerParent;
    }
    public static void loadPageFor(StaffPickerFragment fragment,
                                   Context context,
                                   RBApp app,
                                   RBMobilePage page,
                                   String itemType,
                                   SettingsItem.Rule.RuleConfig pickerGroup,
                                   int pageNumber,
                                   int pageSize,
                                   String filter,
                                   String searchQuery,
                                   String keyword)
    {
        fragment.loadPage(context,
                app,
                page,
                itemType,
                pickerGroup,
                pageNumber,
                pageSize,
                filter,
                searchQuery,
                keyword);
    }
    /**
     * Returns a raw HashMap, so callers cast the stored member lists back to ArrayList.
     */
    public static HashMap getGroupMembersOf(StaffPickerFragment fragment)
    {
        return fragment.groupMembers;
    }
    public static void showGroupMembers(StaffPickerFragment fragment,String member1,ArrayList member2){
        fragment.showMemberDialog(member1,member2);

    }
    public static int getTotalCountOf(StaffPickerFragment fragment)
    {
        return fragment.totalCount;
    }
    /**
     * Assigns the value and returns it, so the call can be used inside an expression.
     */
    public static int setTotalCountOf(StaffPickerFragment fragment,int totalCount)
    {
        fragment.totalCount= totalCount;
        return totalCount;
    }
    public static StaffPickerAdapter2 getAdapterOf(StaffPickerFragment fragment)
    {
        return fragment.adapter;
    }

    /**
     * Returns a raw ArrayList, so the page handler adds parsed items without a cast.
     */
    public static ArrayList getSelectedItemsOf(StaffPickerFragment fragment)
    {
        return fragment.selectedItems;
    }
    public static String getItemTypeOf(StaffPickerFragment fragment)
    {
        return fragment.itemType;
    }
    /**
     * Pre-increments, so the value returned is the page about to be requested: from 1, the first
     * call returns 2.
     */
    public static int incrementPageOf(StaffPickerFragment fragment)
    {
        return ++fragment.pageNumber;
    }
    public static String getSearchQueryOf(StaffPickerFragment fragment)
    {
        return fragment.searchQuery;
    }
    public static SettingsItem.Rule.RuleConfig getPickerGroupOf(StaffPickerFragment fragment)
    {
        return fragment.pickerGroup;
    }
    public static String getKeyword(StaffPickerFragment fragment)
    {
        return fragment.keyword;
    }
}
