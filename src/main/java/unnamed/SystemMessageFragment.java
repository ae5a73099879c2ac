/*
 * Runs a paged picker for staff or groups inside a fragment. Arguments decide which lists, buttons
 * and selection rules apply. onViewCreated reads them through initState, binds views and
 * listeners, then calls onRefresh, which starts the favourites, list and filter-group requests
 * whose callbacks fill a StaffPickerAdapter3. switchTab moves the fragment between four tab
 * positions, saving the scroll position and refilling the adapter from per-tab maps of items,
 * counts, pages and more-flags. The selection lives in two parallel lists of objects and ids, and
 * the count bar and OK item are refreshed after each change. Submitting either returns a result,
 * starts CRCreateNameActivity, or, in a group picker nested as a child fragment, resolves group
 * members into staff ids and hands them to the parent fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Group;
import com.rentavel.dragonce.data.model.Staff;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.library.ui.PreImeEditText;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.CRCreateNameActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;
import com.rentavel.dragonce.ui.view.activity.StaffProfileActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCallbacks.ResultCallback2;

/**
 * Staff / group picker.
 */
public class SystemMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Picker type value for a staff picker. pickerType is compared against it to choose the bottom
     * bar, the import button, the class built from each JSON record and the submit path.
     */
    public static final String TYPE_STAFF = StringDecoder.decode(new byte[]{});
    /**
     * Picker type value for a group picker. It is also the tag of the nested child picker
     * fragment, which handleBackPress and the import button look up.
     */
    public static final String TYPE_GROUP = StringDecoder.decode(new byte[]{});

    // ── Tab positions ──
    private static final int GROUPS_AND_STAFF_POSITION = 0;
    /**
     * Position 1 shows only the selected items, and position 0 is the main list plus favourites.
     * handleBackPress compares currentTab with these positions as plain literals, so the values
     * must stay 0 to 3.
     */
    private static final int SELECTED_STAFF_POSITION = 1;
    /**
     * Position for staff filtered by one group. Its items come straight from refreshStaffPageFor,
     * and resetState creates no cache entries for it.
     */
    private static final int FILTERED_STAFF_POSITION = 2;
    /**
     * Position for search results. Its requests use the search path, and its total count is
     * replaced on every reply because each query differs.
     */
    private static final int STAFFS_POSITION = 3;

    /**
     * Loaded in initState and handed to the adapter through its parameter bundle.
     */
    public Credential credential;

    // ── Argument values ──
    public boolean multiSelect;
    /**
     * readArguments fills these flags from the argument bundle, each with its own default.
     * Together they decide the selection mode, which bars are shown and how submission behaves.
     */
    public boolean showStaffTab;
    public boolean importGroupEnabled;
    public boolean allowStaffSelect;
    public boolean allowGroupSelect;
    public boolean showGroupTab;
    public boolean allowGroupFilter;
    public boolean allowEmptySubmit;
    public boolean showOkButton;
    public boolean searchVisibleOnStart;
    public String title;
    public String pickerType;
    public boolean toolbarHidden;
    public boolean groupFilterApplied;
    public boolean showFilterBar;
    public boolean readOnlyProfile;
    public int requestCode;
    /**
     * Set to 0, 1 or 2 at the end of readArguments, and sent with every list request.
     */
    public int selectionMode;

    /**
     * Id sets passed in through the arguments. Each starts empty and is replaced by the bundle's
     * set when one is present.
     */
    public HashSet<String> preselectedStaffIds = new HashSet<>();
    public HashSet<String> preselectedGroupIds = new HashSet<>();
    public HashSet<String> excludedStaffIds = new HashSet<>();
    public HashSet<String> excludedGroupIds = new HashSet<>();
    /**
     * Union of the excluded staff and group ids, sent as the exclude set of list requests.
     * resetState leaves it alone, so repeated initState calls only add to it.
     */
    public HashSet<String> excludedIds = new HashSet<>();
    /**
     * Union of the preselected staff and group ids, sent as the include set of list requests.
     */
    public HashSet<String> preselectedIds = new HashSet<>();

    // ── Selection state ──
    public ArrayList<Object>   selectedItems   = new ArrayList<>();
    /**
     * Parallel to selectedItems: index i holds the uid or group id of item i. removeSelectedItem
     * removes the same index from both lists, and the OK handler does nothing when their sizes
     * differ.
     */
    public ArrayList<String>   selectedIds     = new ArrayList<>();
    /**
     * Ids selected when the picker opened. hasSelectionChanged reads it, so readArguments always
     * leaves it non-null.
     */
    public HashSet<String>     originalSelectedIds;

    // ── Tab / filter state ──
    public int     currentTab;
    /**
     * Tab shown before the last switchTab call. handleBackPress returns to it from the
     * selected-items tab.
     */
    public int     previousTab;
    /**
     * Set from the filter-group reply: true once groupIds holds at least one group.
     */
    public boolean hasGroups;

    // ── Group filter state ──
    public ArrayList<String>       groupIds;
    /**
     * Filter groups by id. groupIds keeps the order in which they arrived, and the dialog lists
     * them in that order, so dialog position which maps to groupIds.get(which).
     */
    public HashMap<String, Group>  groupsById;
    /**
     * Dialog position of the active group filter, or -1 when none is active. It is reset on back
     * from the filtered tab, so picking the same group again reloads it.
     */
    public AtomicInteger           selectedGroupIndex = new AtomicInteger(-1);

    // ── Per-tab caches ──
    public HashMap<Integer, ArrayList<Object>> tabListItems;
    /**
     * Favourite staff per tab. loadGroupStaffPage fills it, and the main tab shows these entries
     * alongside its list items.
     */
    public HashMap<Integer, ArrayList<Object>> tabStaffCache;
    /**
     * Total count per tab. It stays -1 until the first list reply records a value.
     */
    public HashMap<Integer, Integer>           tabTotalCounts;
    /**
     * Last visible position per tab. switchTab saves it when leaving a tab and scrolls back to it
     * on return.
     */
    public HashMap<Integer, Integer>           tabScrollPositions;
    /**
     * Page number per tab, starting at 1. The scroll listener increments it before requesting the
     * next page.
     */
    public HashMap<Integer, Integer>           tabPages;
    /**
     * More-results flag per tab, taken from the latest reply. A missing entry counts as no more
     * pages.
     */
    public HashMap<Integer, Boolean>           tabHasMore;
    /**
     * Group members by group id. A second tap on the same group opens its staff list without
     * another request.
     */
    public HashMap<String, GroupMembers>       groupMembersCache;

    // ── Search state ──
    public SearchActionListener    searchState;
    /**
     * Set just before the search box is cleared in code, so afterTextChanged only resets the query
     * and icon and does not switch tabs.
     */
    public boolean                 pendingClear;

    // ── View references ──
    public Bundle                  arguments;
    /**
     * bindViews replaces this with the picker_root_view found inside the inflated layout.
     */
    public View                    rootView;
    public Toolbar                 toolbar;
    public LinearLayout            contentArea;
    public PreImeEditText          searchInput;
    public SwipeRefreshLayout      refreshLayout;
    public RecyclerView            recyclerView;

    public RelativeLayout          bottomBar;
    public ImageView               importGroupButton;
    public LinearLayout            selectedCountContainer;
    public ImageView               selectedCountIcon;
    public TextView                selectedCountText;
    public LinearLayout            loadingView;
    public ViewGroup               filterBar;
    public View                    emptyPlaceholder;
    public View                    retryView;

    // ── Api call state (null-checked to avoid duplicate requests) ──
    public RequestTask             staffLookupCall;
    public RequestTask             groupStaffCall;
    public RequestTask             listLoadCall;

    /**
     * Updates the selected-count bar and the OK menu item
     */
    public void updateSelectedCount(int count) {
        // The count bar opens the selected-items tab, so it is clickable only when there is
        // something to show.
        selectedCountContainer.setClickable(count > 0);
        selectedCountText.setText(StringDecoder.decode(new byte[]{}) + count + StringDecoder.decode(new byte[]{}));

        // The OK item is absent when setupToolbar removed it, so it is looked up and null-checked
        // before use.
        if (toolbar.getMenu().findItem(R.id.menu_item_ok) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_ok)
                    .setTitle(App.getInstance().getResourceString(R.string.OK)
                            + (count > 0 ? StringDecoder.decode(new byte[]{}) + count + StringDecoder.decode(new byte[]{}) : StringDecoder.decode(new byte[]{})));
            // OK stays enabled at zero items when the selection differs from the opening one.
            // Example: two preselected ids both removed gives a count of 0, but
            // hasSelectionChanged returns true.
            toolbar.getMenu().findItem(R.id.menu_item_ok)
                    .setEnabled(hasSelectionChanged() || count > 0);
        }

        selectedCountText.setTextColor(ContextCompat.getColor(getContext(),
                count > 0 ? R.color.default_theme_color : R.color.picker_count_disabled));
        selectedCountIcon.setEnabled(count > 0);
    }

    /**
     * Adds an item to the selection
     */
    public void addSelectedItem(Object item) {
        // Duplicates are detected by id, so adding the same staff twice, even as two different
        // objects, leaves one entry. Items that are neither Staff nor Group are ignored.
        if (item != null) {
            if (item instanceof Staff) {
                if (!selectedIds.contains(((Staff) item).uid)) {
                    // The item and its id are appended together, which keeps both lists aligned by
                    // index.
                    selectedItems.add(item);
                    selectedIds.add(((Staff) item).uid);
                }
            } else if (item instanceof Group) {
                if (!selectedIds.contains(((Group) item).id)) {
                    selectedItems.add(item);
                    selectedIds.add(((Group) item).id);
                }
            }
        }
        // Runs even for a null or ignored item, so passing null only refreshes the count and the
        // list.
        updateSelectedCount(getSelectedItems().size());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes an item from the selection
     * @param item
     */
    public void removeSelectedItem(Object item) {
        if (item != null) {
            // Scans for the position whose id matches the item. The same index is then removed
            // from both parallel lists.
            int index = 0;
            for (Object i : selectedItems) {
                if (item instanceof Staff) {
                    if (((Staff) i).uid.equals(((Staff) item).uid)) {
                        break;
                    }
                } else {
                    if (!(item instanceof Group)) {
                        continue;
                    }
                    if (((Group) i).id.equals(((Group) item).id)) {
                        break;
                    }
                }
                index++;
            }
            // Removes by int position, which relies on addSelectedItem having appended the item
            // and its id at the same index.
            selectedItems.remove(index);
            selectedIds.remove(index);
            updateSelectedCount(getSelectedItems().size());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public ArrayList<Object> getSelectedItems() { return selectedItems; }

    public ArrayList<String> getSelectedIds() { return selectedIds; }

    /**
     * Whether the selection differs from the ids passed in the arguments
     */
    public boolean hasSelectionChanged() {
        // Different sizes count as a change without comparing contents. Example: original {a, b}
        // and current [a, c] have equal sizes, so the loop runs and returns true when c is not
        // found.
        if (originalSelectedIds.size() != getSelectedIds().size()) {
            return true;
        }
        for (String id : getSelectedIds()) {
            boolean found = false;
            for (String originalId : originalSelectedIds) {
                if (originalId.equals(id)) {
                    found = true;
                }
            }
            if (!found) {
                return true;
            }
        }
        // Equal size with every current id found in the original means the same set, since
        // addSelectedItem never stores an id twice.
        return false;
    }

    /**
     * Clear selected items
     */
    public void clearSelection() {
        // Both lists are cleared together to stay aligned. The count bar is not updated here;
        // onItemChecked refreshes it through the addSelectedItem call that follows.
        selectedItems.clear();
        selectedIds.clear();
    }

    /**
     * Backpressed
     * @return Boolean
     */
    public boolean handleBackPress() {
        // Steps back in a fixed order: a nested group picker is closed first, then the selected,
        // search and filtered tabs each step back. It returns false only on the main tab, so the
        // caller can leave the screen.
        Fragment groupFragment = getChildFragmentManager().findFragmentByTag(TYPE_GROUP);

        if (groupFragment != null && groupFragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(groupFragment);
            transaction.commit();
            return true;
        } else if (currentTab == 1) {
            // Returns from the selected-items tab to the tab it was opened from, passing the last
            // submitted query. It then restores the search box and bottom bar that were hidden
            // when the tab was opened.
            switchTab(previousTab, searchState.getQuery(), null);
            updateToolbarTitle();
            searchInput.setVisibility(View.VISIBLE);
            ((AppBarLayout.LayoutParams) searchInput.getLayoutParams())
                    .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            bottomBar.setVisibility(showOkButton && pickerType.equals(TYPE_STAFF) ? View.VISIBLE : View.GONE);
            return true;
        } else if (currentTab == 3) {
            // Leaving search goes to the main tab and empties the box. The resulting
            // afterTextChanged call then clears the stored query and the clear icon.
            switchTab(0, null, null);
            searchInput.setText(StringDecoder.decode(new byte[]{}));
            return true;
        } else if (currentTab == 2) {
            // Leaving the group filter resets the chosen index, so the dialog reloads even for the
            // same group, and hides the filter bar.
            switchTab(0, searchState.getQuery(), null);
            selectedGroupIndex.set(-1);
            filterBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public boolean hasGroups() { return hasGroups; }

    public boolean isShowFilterBar(){ return showFilterBar; }

    public void setHasGroups(boolean hasGroups) { this.hasGroups = hasGroups; }

    /**
     * Leaves the group filter view when the fragment is paused
     */
    public void handleBackOnPause() {
        // Pausing on the filtered tab steps back to the main tab through handleBackPress, so the
        // filter is no longer applied when the fragment resumes.
        if(FILTERED_STAFF_POSITION == currentTab){
            handleBackPress();
        }
    }

    /**
     * Trimmed, so a box holding only spaces reads as empty.
     */
    public String getSearchText() { return searchInput.getText().toString().trim(); }

    /**
     * Collapse keyboard and restore the last submitted query
     */
    public final void restoreSearchQuery() {
        // Acts only when a view has focus. It hides the keyboard for that view's window and puts
        // the last submitted query back, dropping unsubmitted edits. Setting the text fires
        // afterTextChanged, which returns early when the trimmed text is unchanged.
        if (getActivity() != null) {
            View focused = getActivity().getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                searchInput.setText(searchState.getQuery());
            }
        }
    }

    // ─────────────────────────────────────────────
    // Init
    // ─────────────────────────────────────────────
    public final void initState(Bundle savedInstanceState) {
        // readArgumentsBundle must run before readArguments, which reads the arguments field.
        // resetState rebuilds the caches but leaves the selection lists and the argument id sets
        // alone, so those carry over when onActivityResult calls this again.
        credential = App.getInstance().loadCredential();
        readArgumentsBundle(savedInstanceState);
        resetState();
        readArguments();
    }

    public final void resetState() {
        // Rebuilds the per-tab maps for positions 0, 1 and 3. The filtered tab 2 gets no entry
        // because its items come straight from refreshStaffPageFor.
        currentTab = 0;

        tabListItems = new HashMap<>();
        tabListItems.put(GROUPS_AND_STAFF_POSITION, new ArrayList<Object>());
        tabListItems.put(STAFFS_POSITION,           new ArrayList<Object>());
        tabListItems.put(SELECTED_STAFF_POSITION,   new ArrayList<Object>());

        tabStaffCache = new HashMap<>();
        tabStaffCache.put(GROUPS_AND_STAFF_POSITION, new ArrayList<Object>());
        tabStaffCache.put(STAFFS_POSITION,           new ArrayList<Object>());
        tabStaffCache.put(SELECTED_STAFF_POSITION,   new ArrayList<Object>());

        tabTotalCounts = new HashMap<>();
        // -1 marks a count that is not yet known, which lets the first list reply for a tab record
        // it.
        tabTotalCounts.put(GROUPS_AND_STAFF_POSITION, -1);
        tabTotalCounts.put(STAFFS_POSITION,           -1);
        tabTotalCounts.put(SELECTED_STAFF_POSITION,   -1);

        tabScrollPositions = new HashMap<>();
        tabScrollPositions.put(GROUPS_AND_STAFF_POSITION, 0);
        tabScrollPositions.put(STAFFS_POSITION,           0);
        tabScrollPositions.put(SELECTED_STAFF_POSITION,   0);

        tabPages = new HashMap<>();
        // Pages are 1-based, matching the page numbers sent in requests.
        tabPages.put(GROUPS_AND_STAFF_POSITION, 1);
        tabPages.put(STAFFS_POSITION,           1);
        tabPages.put(SELECTED_STAFF_POSITION,   1);

        tabHasMore = new HashMap<>();  // per-tab: starts empty, written after each page load

        groupMembersCache = new HashMap<>();

        hasGroups = false;
        groupsById = new HashMap<>();
        groupIds   = new ArrayList<>();

        pendingClear = false;
    }

    public final void readArgumentsBundle(Bundle savedInstanceState) {
        // Falls back to the saved state only when the fragment has no arguments.
        // onSaveInstanceState copies every argument into that state, so the same keys are found
        // there.
        arguments = getArguments();
        if (arguments == null && savedInstanceState != null) {
            arguments = savedInstanceState;
        }
    }

    // ─────────────────────────────────────────────
    // Read arguments
    // ─────────────────────────────────────────────
    public final void readArguments() {
        // Defaults when a key is absent: multi-select, empty submit, search on start, hidden
        // toolbar, group filter applied, filter bar and read-only profile default to false; the
        // other flags default to true.
        multiSelect       = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        showStaffTab      = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        importGroupEnabled = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        allowStaffSelect  = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        allowGroupSelect  = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        showGroupTab      = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        allowGroupFilter  = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        allowEmptySubmit  = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        showOkButton      = arguments.getBoolean(StringDecoder.decode(new byte[]{}), true);
        searchVisibleOnStart = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        title             = arguments.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // Falls back to TYPE_STAFF, so a bundle without this key gives a staff picker.
        pickerType        = arguments.getString(StringDecoder.decode(new byte[]{}), TYPE_STAFF);
        toolbarHidden     = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        groupFilterApplied = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        showFilterBar     = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        readOnlyProfile   = arguments.getBoolean(StringDecoder.decode(new byte[]{}), false);
        // Defaults to 0. That value matches none of the codes the OK handler branches on, so
        // submission then sets the activity result directly.
        requestCode       = arguments.getInt(StringDecoder.decode(new byte[]{}), 0);

        // Retrieve user/group selection data
        HashSet<String> preselectedStaff = (HashSet<String>) arguments.getSerializable(StringDecoder.decode(new byte[]{}));
        if (preselectedStaff != null) {
            preselectedStaffIds = preselectedStaff;
            preselectedIds.addAll(preselectedStaffIds);
        }
        HashSet<String> preselectedGroup = (HashSet<String>) arguments.getSerializable(StringDecoder.decode(new byte[]{}));
        if (preselectedGroup != null) {
            preselectedGroupIds = preselectedGroup;
            preselectedIds.addAll(preselectedGroupIds);

        }
        HashSet<String> excludedStaff = (HashSet<String>) arguments.getSerializable(StringDecoder.decode(new byte[]{}));
        if (excludedStaff != null) {
            excludedStaffIds = excludedStaff;
            excludedIds.addAll(excludedStaffIds);
        }
        HashSet<String> excludedGroup = (HashSet<String>) arguments.getSerializable(StringDecoder.decode(new byte[]{}));
        if (excludedGroup != null) {
            excludedGroupIds = excludedGroup;
            excludedIds.addAll(excludedGroupIds);
        }

        // When ids were already selected, their records are requested so they appear as selected
        // items. Otherwise an empty set is stored, since hasSelectionChanged reads its size.
        this.originalSelectedIds = (HashSet<String>) arguments.getSerializable(StringDecoder.decode(new byte[]{}));
        if (this.originalSelectedIds != null && !this.originalSelectedIds.isEmpty()) {
            // Passes the original ids as the exclude argument and the preselected staff as
            // include. The request limit equals the number of original ids.
            loadPreselectedStaff(context, originalSelectedIds, preselectedStaffIds);
        } else {
            this.originalSelectedIds = new HashSet<String>();
        }

        // Determine selection mode
        if ((showStaffTab && allowStaffSelect && !allowGroupSelect)
                || (importGroupEnabled && showGroupTab && !allowGroupFilter)) {
            selectionMode = 1;
        } else if ((showStaffTab && !allowStaffSelect && allowGroupSelect)
                || (importGroupEnabled && !showGroupTab && allowGroupFilter)) {
            selectionMode = 2;
        } else {
            selectionMode = 0;
        }
    }

    // ─────────────────────────────────────────────
    // Activity result handlers
    // ─────────────────────────────────────────────
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Without the filter bar, an OK result for any of these request codes is forwarded
        // unchanged as the activity's result and the activity finishes. These are the codes the OK
        // handler passes on when it starts CRCreateNameActivity. Other results fall through to
        // super.
        if (!this.showFilterBar) {
            if (reqCode == 203 || reqCode == 202 || reqCode == 102 || reqCode == 101 || reqCode == 31) {
                if (resCode != Activity.RESULT_OK) {
                    return;
                } else {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }
        else{
            // 250 is the code used when opening StaffProfileActivity. With the filter bar, an OK
            // result resets the picker to the main tab, clears the adapter and the search box,
            // reruns initState and reloads.
            if(reqCode == 250){
                if(resCode == Activity.RESULT_OK){
                    currentTab = 0;
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).clearAll();
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).setMode(currentTab);
                    // Set before setText, so afterTextChanged treats the clear as programmatic and
                    // does not switch tabs.
                    pendingClear = true;
                    searchInput.setText(null);
                    // arguments is passed in the saved-state position. readArgumentsBundle uses it
                    // only when getArguments returns null.
                    initState(arguments);
                    onRefresh();
                }
            }
        }
        super.onActivityResult(reqCode, resCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. bindViews later looks up every view inside
        // this layout.
        rootView = inflater.inflate(R.layout.fragment_staff_picker, container, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the filter-group item is handled. The fragment joins the options menu only when
        // bindViews sees showFilterBar.
        if (item.getItemId() == R.id.action_filter_group) {
            showGroupFilterDialog();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        handleBackOnPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the whole argument bundle lets readArgumentsBundle rebuild state when the
        // fragment is recreated without arguments.
        outState.putAll(arguments);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: state and arguments come first, then views (bindViews also builds the
        // toolbar), then listeners. The listeners create the adapter and searchState, which
        // onRefresh and updateSelectedCount both use.
        initState(savedInstanceState);
        bindViews(rootView);
        bindListeners();
        onRefresh();
        updateSelectedCount(getSelectedItems().size());
    }

    public final void setupToolbar() {
        // With the toolbar hidden it is only set to GONE, which also makes updateToolbarTitle do
        // nothing.
        if (toolbarHidden == false) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_theme_color));
            toolbar.setNavigationIcon(com.karumi.dexter.R.drawable.abc_ic_ab_back_material);
            toolbar.setTitleTextAppearance(getContext(), R.style.IMToolbarTitle);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the query, then goes through the activity's back handling when the
                    // fragment is attached, or calls handleBackPress directly otherwise.
                    restoreSearchQuery();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    } else {
                        handleBackPress();
                    }
                }
            });

            toolbar.inflateMenu(R.menu.menu_ok_only);
            // Removing the OK item makes later findItem calls for it return null, which
            // updateSelectedCount and switchTab check for.
            if (showOkButton == false) {
                toolbar.getMenu().removeItem(R.id.menu_item_ok);
            }

            // Handle 'Ok' button on pressed
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = false;
                    // Acts only on the OK item, and only when the item and id lists have the same
                    // length.
                    if (item.getItemId() == R.id.menu_item_ok
                            && (getSelectedItems().size() == getSelectedIds().size())) {
                        handled = true;

                        // An empty selection is only submitted when allowed
                        if (getSelectedItems().size() != 0 || allowEmptySubmit == true) {
                            restoreSearchQuery();
                            if (pickerType.equals(TYPE_STAFF)) {
                                StaffPickerResults result = new StaffPickerResults();
                                result.pickedIds = new HashSet<>();
                                result.unresolvedIds = new HashSet<>();
                                // pickedIds collects uids and orderedIds collects names in
                                // selection order; unresolvedIds is sent empty. Every selected
                                // item is cast to Staff here.
                                result.orderedIds = new ArrayList<>();

                                for (Object selected : getSelectedItems()) {
                                    Staff s = (Staff) selected;
                                    result.pickedIds.add(s.uid);
                                    result.orderedIds.add(s.name);
                                }
                                // Argument values read back; not used further
                                boolean multi = multiSelect;
                                boolean importGroup = importGroupEnabled;
                                boolean staffTab = showStaffTab;
                                boolean staffSelect = allowStaffSelect;
                                boolean groupTab = showGroupTab;
                                boolean groupFilter = allowGroupFilter;
                                boolean groupSelect = allowGroupSelect;

                                // More than one user picked for request codes 202 / 101
                                if (result.pickedIds.size() > 1 && (requestCode == 202 || requestCode == 101)) {
                                    // The limit counts new picks plus preselected staff. Example:
                                    // 250 picked and 60 preselected gives 310, which is over 300,
                                    // so a toast is shown and the click returns false.
                                    if (result.pickedIds.size() + preselectedStaffIds.size() > 300) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.crinner_error_exceed_max_users, Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else {
                                        Intent intent = new Intent(getActivity(), CRCreateNameActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(StringDecoder.decode(new byte[]{}), result);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, requestCode);
                                        return true;
                                    }
                                }

                                // Request codes 203 / 102
                                else if (requestCode == 203 || requestCode == 102) {
                                    if (result.pickedIds.size() + preselectedStaffIds.size() > 300) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.crinner_error_exceed_max_users, Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else {
                                        Intent intent = new Intent(getActivity(), CRCreateNameActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(StringDecoder.decode(new byte[]{}), result);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, requestCode);
                                        return true;
                                    }
                                }
                                //By default
                                else {
                                    if (result.pickedIds.size() + preselectedStaffIds.size() > 300) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.crinner_error_exceed_max_users, Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else {
                                        // In the default branch, only code 31 with at least one
                                        // pick starts CRCreateNameActivity. Otherwise the result
                                        // is set on the activity with OK and the activity
                                        // finishes.
                                        if (result.pickedIds.size() > 0 && requestCode == 31) {
                                            Intent intent = new Intent(getActivity(), CRCreateNameActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable(StringDecoder.decode(new byte[]{}), result);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, requestCode);
                                        } else {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable(StringDecoder.decode(new byte[]{}), result);
                                            intent.putExtras(bundle);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }
                                        return true;
                                    }
                                }
                            } else {
                                // The group picker hands the members of the picked groups to its parent picker
                                SystemMessageFragment parent = (SystemMessageFragment) getParentFragment();
                                // Fetch group members and apply the selection
                                HashSet<String> groupExcludeIds = new HashSet<>();
                                // The selected group ids are sent as the request set, with
                                // selectionMode as the assign type. The reply is a list of staff
                                // uids.
                                groupExcludeIds.addAll(getSelectedIds());
                                // If a staff lookup is already running, fetchStaffIds starts
                                // nothing and this callback is not called.
                                fetchStaffIds(getContext(), groupExcludeIds, selectionMode, new ResultCallback3() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        ((BaseActivity) getActivity()).resetState();
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onSuccess(Object responseObject) {
                                        if (responseObject instanceof ArrayList == true) {
                                            // The uids are merged into the parent's selection. The
                                            // parent's handleBackPress then finds this fragment by
                                            // its TYPE_GROUP tag and removes it. A reply that is
                                            // not a list does nothing.
                                            parent.addStaffIdsToSelection((ArrayList<String>) responseObject);
                                            ((BaseActivity) getActivity()).resetState();
                                            parent.handleBackPress();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    return handled;
                }
            });
            // The title is set here once; switchTab and onItemRemoved refresh it later.
            updateToolbarTitle();
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public final void setupRecyclerView() {
        // Create layout of recycleview
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Item decoration
        RecyclerDecorations.DividerBuilder builder = new RecyclerDecorations.DividerBuilder(getContext());
        // Dividers cover view types 0 to 2, including before the first and after the last item,
        // and are then hidden for type 1.
        builder.showFirst();
        builder.showLast();
        builder.addType(0);
        builder.addType(1);
        builder.addType(2);
        builder.setSpacing(0, new RecyclerDecorations.Spacing(0, 0, 15, 15));
        builder.hideForViewType(1);
        RecyclerDecorations decoration = builder.build();
        recyclerView.addItemDecoration(decoration);

        // The adapter reads the selection style, picker type, starting tab, OK visibility and
        // credential from this bundle.
        Bundle adapterParams = new Bundle();
        adapterParams.putBoolean(StringDecoder.decode(new byte[]{}), multiSelect);
        adapterParams.putString(StringDecoder.decode(new byte[]{}), pickerType);
        adapterParams.putInt(StringDecoder.decode(new byte[]{}), currentTab);
        adapterParams.putBoolean(StringDecoder.decode(new byte[]{}), showOkButton);
        adapterParams.putSerializable(StringDecoder.decode(new byte[]{}), credential);
        recyclerView.setAdapter(new StaffPickerAdapter3(SystemMessageFragment.this, adapterParams, new StaffPickerAdapter3.PickerListener() {

            // Create Listeners for user and group clicked listviews
            @Override
            public void onItemTapped(Object object) {
                if (object != null) {
                    if (object instanceof Staff) {
                        Staff staff = (Staff) object;
                        // A staff tap opens the profile with result code 250, which
                        // onActivityResult handles only when the filter bar is shown.
                        Intent intent = new Intent(getActivity(), StaffProfileActivity.class);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), staff.uid);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), false);
                        intent.putExtra(StringDecoder.decode(new byte[]{}), readOnlyProfile);
                        startActivityForResult(intent, 250);
                    } else if (object instanceof Group) {
                        final Group group = (Group) object;
                        // An uncached group is fetched once. Its member uids are stored under the
                        // group id before the staff picker opens, so later taps go to the cached
                        // branch.
                        if (groupMembersCache.containsKey(group.id) == false) {
                            HttpRequests.getAsyncOnCurrentLooper(getContext(), ApiUrls.API_URL, RequestParams.buildSimpleParams(getContext(), group.id), new ResultCallback2() {
                                @Override
                                public void onFailure(Exception ex) {
                                    ((BaseActivity) getActivity()).resetState();
                                }

                                @Override
                                public void onSuccess(Object responseObject) {
                                    JSONObject object = (JSONObject) responseObject;
                                    JSONArray jArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                                    // The reply's title becomes the title of the launched staff
                                    // picker and is cached with the members.
                                    String groupStaffTitle = object.optString(StringDecoder.decode(new byte[]{}));
                                    HashSet<String> staffIds = new HashSet<>();

                                    // Each member entry contributes its uid. The uids are held in
                                    // a set, so a uid listed twice counts once.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.optJSONObject(i);
                                        String uid = jObj.optString(StringDecoder.decode(new byte[]{}));
                                        staffIds.add(uid);
                                    }
                                    groupMembersCache.put(group.id, new GroupMembers(groupStaffTitle, staffIds));
                                    launchStaffPicker(getContext(), groupStaffTitle, staffIds);
                                    ((BaseActivity) getActivity()).resetState();
                                }
                            });
                        } else {
                            // A cached group opens straight away with the name and members stored
                            // by the first tap.
                            String groupStaffTitle = groupMembersCache.get(group.id).getName();
                            HashSet<String> staffIds = groupMembersCache.get(group.id).getMembers();
                            launchStaffPicker(getContext(), groupStaffTitle, staffIds);
                        }
                    }
                }
            }

            // User is checked on / checked off
            @Override
            public void onItemChecked(Object item, boolean isChecked) {
                // Check events change the selection only while OK is shown. In single-select mode
                // any check event replaces the whole selection with the tapped item; in
                // multi-select a check adds the item and an uncheck removes it.
                if (showOkButton) {
                    if (!multiSelect) {
                        clearSelection();
                        addSelectedItem(item);
                    } else if (multiSelect && isChecked) {
                        addSelectedItem(item);
                    } else {
                        removeSelectedItem(item);
                    }
                }
            }

            // User remove from removed button
            @Override
            public void onItemRemoved(Object item) {
                // Also updates the title, because on the selected tab the title shows the selected
                // count.
                if (showOkButton) {
                    removeSelectedItem(item);
                    updateToolbarTitle();
                }
            }
        }));

        // Load the next page when scrolled down to the last item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only during an active scroll, never on the selected or filtered
                // tabs, and only when moving down with the last adapter row visible.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                if (currentTab == SELECTED_STAFF_POSITION || currentTab == FILTERED_STAFF_POSITION) {
                    return;
                }
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        // Boolean.TRUE.equals treats a tab with no entry yet as having no more
                        // pages.
                        if (Boolean.TRUE.equals(tabHasMore.get(currentTab))) {
                            // The page number advances before the request: with 2 stored, 3 is
                            // stored and requested. A footer row is added and scrolled to while
                            // the page loads, and loadListPage's reply removes it.
                            int nextPage = tabPages.get(currentTab) + 1;
                            tabPages.put(currentTab, nextPage);
                            StaffPickerAdapter3 adapter = (StaffPickerAdapter3) recyclerView.getAdapter();
                            adapter.setHasFooter(true);
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            // Only the search tab sends the submitted query; the main tab pages
                            // without one.
                            loadListPage(getContext(), excludedIds, preselectedIds,
                                    selectionMode, nextPage, currentTab == STAFFS_POSITION ? searchState.getQuery() : null, pickerType);
                        }
                    }
                }
            }
        });
    }

    public final void bindViews(View rootview) {
        // rootView is replaced here by the inner root view. The later lookups of the empty
        // placeholder, the retry view and the background control go through that inner view.
        rootView = rootview.findViewById(R.id.picker_root_view);
        toolbar = (Toolbar) rootview.findViewById(R.id.picker_toolbar);
        contentArea = (LinearLayout) rootview.findViewById(R.id.picker_content_area);
        searchInput = (PreImeEditText) rootview.findViewById(R.id.picker_search_area);
        refreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.picker_refresh_layout);
        recyclerView = (RecyclerView) rootview.findViewById(R.id.picker_recycler_view);
        bottomBar = (RelativeLayout) rootview.findViewById(R.id.picker_bottom_bar);
        importGroupButton = (ImageView) rootview.findViewById(R.id.picker_import_group);
        selectedCountContainer = (LinearLayout) rootview.findViewById(R.id.picker_user_selected_count_wrap);
        selectedCountIcon = (ImageView) rootview.findViewById(R.id.picker_user_selected_count_icon);
        selectedCountText = (TextView) rootview.findViewById(R.id.picker_user_selected_count_text);
        loadingView = (LinearLayout) rootview.findViewById(R.id.picker_loading);
        filterBar = (ViewGroup) rootview.findViewById(R.id.picker_filter_bar);
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        retryView = rootView.findViewById(R.id.retry_network);

        // Content stays invisible behind the loading view until a reply calls showContent or
        // showErrorState.
        contentArea.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // The scroll flags decide whether the search box scrolls away with the list; when it
        // starts hidden, it does not scroll at all.
        if (searchVisibleOnStart) {
            searchInput.setVisibility(View.VISIBLE);
            ((AppBarLayout.LayoutParams) searchInput.getLayoutParams())
                    .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            searchInput.setVisibility(View.GONE);
            ((AppBarLayout.LayoutParams) searchInput.getLayoutParams())
                    .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
        // The bottom count bar and the import button appear only in a staff picker; the bar also
        // needs OK shown, and the button needs group import enabled.
        bottomBar.setVisibility(showOkButton && pickerType.equals(TYPE_STAFF)
                ? View.VISIBLE : View.GONE);
        importGroupButton.setVisibility(importGroupEnabled && pickerType.equals(TYPE_STAFF)
                ? View.VISIBLE : View.GONE);
        filterBar.setVisibility(View.GONE);

        ((ImageView) emptyPlaceholder.findViewById(R.id.empty_placeholder_icon))
                .setImageResource(R.drawable.ic_empty_user);
        ((TextView) emptyPlaceholder.findViewById(R.id.empty_placeholder_text))
                .setText(App.getInstance().getResourceString(R.string.sp_no_user));

        setupToolbar();

        // The filter bar's clear control acts like back, which on the filtered tab returns to the
        // main tab.
        if(showFilterBar){
            filterBar.findViewById(R.id.filter_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPress();
                }
            });
            setHasOptionsMenu(true);
        } else {
            rootView.findViewById(R.id.picker_background_control).setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }
    }

    public final void bindListeners() {
        // The adapter is created here and searchState in setupSearchListeners, both before
        // onViewCreated calls onRefresh, which uses both.
        setupRecyclerView();
        setupSearchListeners();

        // Retry shows the loader again and reloads every list through onRefresh.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        this.refreshLayout.setOnRefreshListener(this);

        // The count bar and group import get listeners only in a staff picker, matching bindViews,
        // which shows them only there.
        if (pickerType.equals(TYPE_STAFF)) {
            selectedCountContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the selected view hides search and the bottom bar; handleBackPress
                    // restores both when leaving tab 1.
                    restoreSearchQuery();
                    if (getActivity() != null) {
                        getActivity().setTitle(App.getInstance().getResourceString(R.string.title_activity_native_staff_picker_view_selected));
                    }
                    searchInput.setVisibility(View.GONE);
                    ((AppBarLayout.LayoutParams) searchInput.getLayoutParams())
                            .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
                    bottomBar.setVisibility(View.GONE);
                    switchTab(SELECTED_STAFF_POSITION, null, null);
                }
            });

            importGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The nested group picker is found by the TYPE_GROUP tag. The first tap builds
                    // it from a copy of these arguments, with one entry replaced by TYPE_GROUP and
                    // another by the group title string. Later taps reuse the existing fragment.
                    Fragment fragmentReference = getChildFragmentManager().findFragmentByTag(TYPE_GROUP);
                    if (fragmentReference == null) {
                        Bundle bundle = new Bundle();
                        bundle.putAll(arguments);
                        bundle.remove(StringDecoder.decode(new byte[]{}));
                        bundle.putString(StringDecoder.decode(new byte[]{}), TYPE_GROUP);
                        bundle.remove(StringDecoder.decode(new byte[]{}));
                        bundle.putString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.staff_picker_group_title));
                        SystemMessageFragment fragment = newInstance(bundle);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        // Added on top of picker_root_view, so this picker's views stay underneath
                        // until handleBackPress removes the child.
                        transaction.add(R.id.picker_root_view, fragment, TYPE_GROUP);
                        transaction.commit();

                    } else {
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.picker_root_view, fragmentReference, TYPE_GROUP);
                        transaction.commit();
                    }
                }
            });
        }
    }

    public final void setupSearchListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            public String previousText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stores the trimmed text before each edit, so afterTextChanged can ignore edits
                // that only change surrounding spaces.
                previousText = charSequence.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text was cleared programmatically: only reset the query and the icons
                if (pendingClear) {
                    pendingClear = false;
                    searchState.setQuery(StringDecoder.decode(new byte[]{}));
                    searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
                    return;
                }
                // Example: "ann" becoming "ann " trims to the same text and returns here. Deleting
                // to empty switches back to the main tab and clears the stored query.
                String currentText = editable.toString().trim();
                if (currentText.equals(previousText)) {
                    return;
                }
                if (currentText.length() == 0) {
                    switchTab(GROUPS_AND_STAFF_POSITION, null, null);
                    updateEmptyState();
                    searchState.setQuery(StringDecoder.decode(new byte[]{}));
                    searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
                } else {
                    // Non-empty text only adds the clear icon on the right; the search itself runs
                    // when the keyboard's search action fires.
                    searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, R.drawable.ic_search_clear, 0);
                }
            }
        });

        // On the back key, restore the last submitted query
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false, so the back key still reaches normal handling after the text is
                // restored.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    searchInput.setText(searchState.getQuery());
                }
                return false;
            }
        });

        // Tapping the clear icon on the right empties the search box
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release on the right edge, within the width of the right drawable, while text
                // is present counts as a tap on the clear icon. The text check comes before the
                // right drawable is read.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && searchInput.getText().toString().trim().length() > 0
                        && event.getRawX() >= (searchInput.getRight()
                        - searchInput.getCompoundDrawables()[2].getBounds().width())) {
                    // Clearing fires afterTextChanged with empty text, which switches to the main
                    // tab.
                    searchInput.setText(StringDecoder.decode(new byte[]{}));
                    searchInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // searchState must exist before any getQuery call; its query stays null until the first
        // submit or clear.
        searchState = new SearchActionListener();
        searchInput.setOnEditorActionListener(searchState);
    }

    public final void loadPreselectedStaff(final Context context, final HashSet<String> exclude, final HashSet<String> include) {
        // Asks the search path for the ids passed as exclude, with include as the second set, page
        // 1 and a limit equal to the exclude count. Each returned record is added to the selection
        // as Staff or Group according to pickerType. Failures are only printed, and no items are
        // added.
        final Bundle extra = new Bundle();
        extra.putString(StringDecoder.decode(new byte[]{}), pickerType);

        String urlPath = ApiUrls.SEARCH_PATH;
        int limit = exclude.size();
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.filterParams(context, exclude, include, 0, urlPath, 1, limit, extra), new ResultCallback2() {
            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(Object responseObject) {
                JSONObject object = (JSONObject) responseObject;
                JSONArray jsonArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));

                for (int i = 0; i < jsonArray.length(); ++i) {
                    if (TYPE_STAFF.equals(pickerType)) {
                        Staff staff = new Staff(jsonArray.optJSONObject(i));
                        addSelectedItem(staff);
                    } else if (TYPE_GROUP.equals(pickerType)) {
                        Group group = new Group(jsonArray.optJSONObject(i));
                        addSelectedItem(group);
                    }
                }
            }
        });
    }

    public final void loadGroups(Context context, HashSet<String> exclude, HashSet<String> include, int selectionMode, int page, String query) {

        // Fetches one page of up to 1000 groups for the filter dialog and merges them into
        // groupIds and groupsById; an id already listed is not added twice. onRefresh passes
        // TYPE_GROUP in the query position.
        Bundle extra = new Bundle();
        extra.putString(StringDecoder.decode(new byte[]{}), query);
        String urlPath = ApiUrls.SEARCH_PATH;
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.filterParams(context, exclude, include, selectionMode, urlPath, page, 1000, extra), new ResultCallback2() {
            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(Object responseObject) {
                JSONObject object = (JSONObject) responseObject;
                if (object.has("")) {
                    JSONArray groupArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject groupObject = groupArray.optJSONObject(i);
                        Group group = new Group();
                        group.id = groupObject.optString(StringDecoder.decode(new byte[]{}));
                        group.name = groupObject.optString(StringDecoder.decode(new byte[]{}));
                        if (!groupIds.contains(group.id)) {
                            groupIds.add(group.id);
                        }
                        groupsById.put(group.id, group);
                    }
                    // hasGroups reflects every group gathered so far, not only this reply.
                    setHasGroups(groupIds.size() > 0 ? true : false);
                }
            }
        });
    }

    public void showGroupFilterDialog() {
        // Group names are listed in groupIds order, so the tapped position indexes groupIds
        // directly. No item starts checked.
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(R.string.filter_by_group);
        ArrayList<String> strings = new ArrayList<String>();
        for (String groupId : groupIds) {
            strings.add(groupsById.get(groupId).name);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                R.layout.dialog_listitem_media_folder, strings);

        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView mFilterText = (TextView) filterBar.findViewById(R.id.filter_text);
                // The filter text updates on every pick, but a request runs only when a different
                // group is picked.
                mFilterText.setText(App.getInstance().getFormattedString(R.string.filtered_by_xx,
                        groupsById.get(groupIds.get(which)).name));
                // Only reload when another group is picked
                if (selectedGroupIndex.get() != which) {
                    selectedGroupIndex.set(which);
                    HashSet<String> exclude = new HashSet<String>();
                    // The chosen group id goes into the exclude set with an empty include set,
                    // selection mode 1, page 1 and an empty query.
                    exclude.add(groupIds.get(selectedGroupIndex.get()));
                    HashSet<String> include = new HashSet<String>();
                    refreshStaffPageFor(context, exclude, include, 1, 1, StringDecoder.decode(new byte[]{}), groupIds.get(selectedGroupIndex.get()));
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public final void refreshStaffPageFor(final Context context, final HashSet<String> exclude, final HashSet<String> include, int selectionMode, int page, String query, final String title) {
        Bundle extra = new Bundle();
        extra.putString(StringDecoder.decode(new byte[]{}), query);
        // Shows the refresh spinner for the request and stops it on both outcomes.
        refreshLayout.setRefreshing(true);
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.filterParams(context, exclude, include, selectionMode, ApiUrls.SEARCH_PATH, page, 1000, extra), new ResultCallback2() {
            @Override
            public void onFailure(Exception ex) {
                refreshLayout.setRefreshing(false);
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(Object responseObject) {
                refreshLayout.setRefreshing(false);
                JSONObject object = (JSONObject) responseObject;
                final ArrayList<Object> ms = new ArrayList<Object>();
                if (object.has("")) {
                    // The more-flag is stored for the filtered tab, but the scroll listener never
                    // pages that tab.
                    tabHasMore.put(FILTERED_STAFF_POSITION, object.optBoolean(StringDecoder.decode(new byte[]{}), false));
                    JSONArray jsonArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.optJSONObject(i);
                        Staff staff = new Staff(jObj);
                        ms.add(staff);
                    }
                    // The reply replaces the filtered tab's contents through switchTab, which also
                    // shows the filter bar.
                    switchTab(FILTERED_STAFF_POSITION, null, ms);
                }
            }
        });
    }

    public final void loadListPage(Context context, HashSet<String> exclude, HashSet<String> include, int selectionMode, int page, String query, String pickerType) {
        // The call is skipped entirely while the previous list request is still running.
        if (listLoadCall == null || listLoadCall.isFinished()) {
            Bundle extra = new Bundle();
            extra.putString(StringDecoder.decode(new byte[]{}), pickerType);
            if (query != null && !query.isEmpty()) {
                extra.putString(StringDecoder.decode(new byte[]{}), query);
            }

            String urlPath = ApiUrls.LIST_PATH;
            // The search tab, or any tab when groupFilterApplied is set, uses the search path;
            // other tabs use the list path.
            if (currentTab == STAFFS_POSITION) {
                urlPath = ApiUrls.SEARCH_PATH;
            } else {
                if (groupFilterApplied) {
                    urlPath = ApiUrls.SEARCH_PATH;
                }
            }

            // Requests up to 1000 items for the given page.
            listLoadCall = HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.filterParams(context, exclude, include, selectionMode, urlPath, page, 1000, extra), new ResultCallback2() {
                @Override
                public void onFailure(Exception ex) {
                    refreshLayout.setRefreshing(false);
                    // A failure swaps the content for the retry view.
                    showErrorState();
                }

                @Override
                public void onSuccess(Object responseObject) {

                    // Show search box, if this is a valid response
                    showSearchInput();

                    JSONObject object = (JSONObject) responseObject;

                    // Whether there are more items
                    tabHasMore.put(currentTab, object.optBoolean(StringDecoder.decode(new byte[]{}), false));

                    // Total result count
                    if ((tabTotalCounts.get(currentTab)) == -1 || currentTab == STAFFS_POSITION) {
                        tabTotalCounts.put(currentTab, object.optInt(StringDecoder.decode(new byte[]{}), 0));
                    }

                    // Create a list of groups and staffs
                    JSONArray jsonArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                    // Records become Staff or Group by the fragment's pickerType field; the
                    // pickerType parameter only goes into the request.
                    ArrayList<Object> pageItems = new ArrayList<Object>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (TYPE_STAFF.equals(SystemMessageFragment.this.pickerType)) {
                            pageItems.add(new Staff(jsonArray.optJSONObject(i)));
                        } else if (TYPE_GROUP.equals(SystemMessageFragment.this.pickerType)) {
                            pageItems.add(new Group(jsonArray.optJSONObject(i)));
                        }
                    }

                    // New items are appended to the tab's cache, so switchTab can restore the
                    // whole list later.
                    ArrayList<Object> tabItems = tabListItems.get(currentTab);
                    tabItems.addAll(pageItems);
                    tabListItems.put(currentTab, tabItems);

                    ((StaffPickerAdapter3) recyclerView.getAdapter()).setTotalCount(object.optInt(StringDecoder.decode(new byte[]{}), 0));
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).addItems(pageItems);
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).setHasFooter(false);
                    recyclerView.getAdapter().notifyDataSetChanged();

                    updateEmptyState();
                    // On the staff main tab without a group filter, this reply and the favourites
                    // reply each show the content only when the other has finished. The loader
                    // therefore stays until both are in.
                    if ((currentTab == GROUPS_AND_STAFF_POSITION) && SystemMessageFragment.this.pickerType.equals(TYPE_STAFF) && groupFilterApplied == false) {
                        if (groupStaffCall != null && groupStaffCall.isFinished()) {

                            // Favourites already loaded — show final content
                            showContent();
                        }
                    } else {
                        showContent();
                    }
                }
            });
        }
    }

    // ─────────────────────────────────────────────
    // Init tab
    // ─────────────────────────────────────────────
    public void switchTab(int tab, String query, ArrayList<Object> data) {
        // The outgoing tab's last visible position is saved before the adapter is cleared and put
        // into the new mode.
        this.previousTab = this.currentTab;
        tabScrollPositions.put(previousTab, ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());

        this.currentTab = tab;

        StaffPickerAdapter3 adapter = (StaffPickerAdapter3) recyclerView.getAdapter();
        adapter.clearAll();
        adapter.setMode(tab);
        adapter.notifyDataSetChanged();

        // Refresh eligible for Tab 0 & Tab 3 only
        refreshLayout.setEnabled(true);

        switch (tab) {
            case GROUPS_AND_STAFF_POSITION:
                searchInput.setVisibility(View.VISIBLE);
                ((AppBarLayout.LayoutParams) searchInput.getLayoutParams())
                        .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

                // The main tab is rebuilt from caches rather than refetched: list items, then
                // favourites, then the stored total.
                adapter.addItems(tabListItems.get(tab));
                adapter.addFavourites(tabStaffCache.get(tab));
                adapter.setTotalCount(tabTotalCounts.get(tab));
                adapter.setHasFooter(false);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(tabScrollPositions.get(tab));
                break;

            case SELECTED_STAFF_POSITION:
                refreshLayout.setEnabled(false);
                // The adapter receives a copy of the selection, so the selection lists themselves
                // are never handed to it.
                ArrayList<Object> selectedList = new ArrayList<>();
                selectedList.addAll(getSelectedItems());
                adapter.addItems(selectedList);
                adapter.notifyDataSetChanged();
                break;

            case STAFFS_POSITION:
                // Coming back from the selected tab reuses the cached results. Arriving from any
                // other tab requests the stored page with the given query.
                if (previousTab == 1) {
                    // Returning from 'view selected' — restore cached list
                    adapter.addItems(tabListItems.get(tab));
                    adapter.setTotalCount(tabTotalCounts.get(tab));
                    adapter.setHasFooter(false);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(tabScrollPositions.get(tab));
                } else {
                    loadListPage(getContext(), excludedIds, preselectedIds,
                            selectionMode, tabPages.get(tab), query, pickerType);
                }
                recyclerView.scrollToPosition(tabScrollPositions.get(tab));
                break;

            // The filtered tab shows only the data argument, which refreshStaffPageFor supplies,
            // and hides search while the filter bar is up.
            case FILTERED_STAFF_POSITION:
                refreshLayout.setEnabled(false);
                filterBar.setVisibility(View.VISIBLE);
                searchInput.setVisibility(View.GONE);
                ((AppBarLayout.LayoutParams) searchInput.getLayoutParams())
                        .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);

                adapter.addItems(data);
                adapter.notifyDataSetChanged();
                break;
        }

        updateToolbarTitle();
        // The OK item is hidden on the selected tab and shown elsewhere when showOkButton is set.
        if (toolbar.getMenu().findItem(R.id.menu_item_ok) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_ok)
                    .setVisible(showOkButton && (currentTab != 1));
        }
    }

    public void addStaffIdsToSelection(ArrayList<String> selectedIds) {
        // Staff already loaded in the current tab, by uid
        HashMap<String, Staff> alreadyAddedMap = new HashMap<String, Staff>();
        // Placeholder staff, filled in once their details arrive
        HashMap<String, Staff> addedStaffUids = new HashMap<String, Staff>();
        // Ids whose details still have to be fetched
        ArrayList<String> queueStaffIds = new ArrayList<String>();
        // Favourites first
        for (Object o : tabStaffCache.get(currentTab)) {
            // Every cached item on this tab is cast to Staff. When the same uid appears in both
            // lists, the favourite entry is kept.
            Staff e = (Staff) o;
            if (!alreadyAddedMap.containsKey(e.uid)) {
                alreadyAddedMap.put(e.uid, e);
            }
        }
        // Then the list data
        for (Object o : tabListItems.get(currentTab)) {
            Staff e = (Staff) o;
            if (!alreadyAddedMap.containsKey(e.uid)) {
                alreadyAddedMap.put(e.uid, e);
            }
        }

        Staff staff;
        // Example with 2500 unknown ids: a batch request goes out after the 1000th and the 2000th,
        // and the remaining 500 are sent after the loop.
        for (String id : selectedIds) {

            if (alreadyAddedMap.containsKey(id)) {
                // Already loaded
                staff = alreadyAddedMap.get(id);
                addSelectedItem(staff);
            } else {

                // A null id is checked only after the cache lookup, and is never added as a
                // placeholder.
                if (id == null) {
                    continue;
                }
                // Keep track of added ids to replace with real objects on server call
                staff = new Staff(id, StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                addSelectedItem(staff);

                addedStaffUids.put(id, staff);
                queueStaffIds.add(id);
                // Fetch details in batches of 1000 ids
                if (queueStaffIds.size() >= 1000) {
                    // The queue is cloned because it is cleared right after this call while the
                    // request may still be pending.
                    fetchUsersByIds(context, (ArrayList<String>) queueStaffIds.clone(), new ResultCallback3() {
                        @Override
                        public void onFailure(Exception ex) {
                            ex.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Object responseObject) {
                            if (responseObject instanceof JSONObject) {
                                JSONObject object = (JSONObject) responseObject;
                                if (object.has("users")) {
                                    if (object.optString("", "0").equals("0")) {
                                        JSONObject usersObject = object.optJSONObject(StringDecoder.decode(new byte[]{}));
                                        Iterator<String> it = usersObject.keys();
                                        while (it.hasNext()) {
                                            String key = it.next();
                                            // Placeholders are updated in place with copyFrom, so
                                            // the objects already in the selection show the
                                            // fetched details. Uids the reply does not list keep
                                            // their placeholder values.
                                            Staff staff = addedStaffUids.get(key);
                                            if (staff != null) {
                                                staff.copyFrom(new Staff(usersObject.optJSONObject(key)));
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                            // A reply that does not match this shape goes to onFailure, which only
                            // prints it.
                            onFailure(new Exception(StringDecoder.decode(new byte[]{})));
                        }
                    });
                    queueStaffIds.clear();
                }
            }
        }
        // Fetch the remaining ids
        if (queueStaffIds.size() > 0) {
            fetchUsersByIds(context, (ArrayList<String>) queueStaffIds.clone(), new ResultCallback3() {
                @Override
                public void onFailure(Exception ex) {
                    ex.printStackTrace();
                }

                @Override
                public void onSuccess(Object responseObject) {
                    if (responseObject instanceof JSONObject) {
                        JSONObject object = (JSONObject) responseObject;
                        if (object.has("users")) {
                            if (object.optString("", "0").equals("0")) {
                                JSONObject usersObject = object.optJSONObject(StringDecoder.decode(new byte[]{}));
                                Iterator<String> it = usersObject.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    Staff staff = addedStaffUids.get(key);
                                    if (staff != null) {
                                        staff.copyFrom(new Staff(usersObject.optJSONObject(key)));
                                    }
                                }
                                return;
                            }
                        }
                    }
                    onFailure(new Exception(StringDecoder.decode(new byte[]{})));
                }
            });
        }
    }

    /**
     * Hides the loader, reveals the content and stops the pull-to-refresh spinner.
     */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    public final void showErrorState() {
        // Inside the content area only the retry view is shown. Search returns with the next
        // successful list reply through showSearchInput, and the bottom bar returns through
        // updateEmptyState.
        loadingView.setVisibility(View.GONE);
        emptyPlaceholder.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        contentArea.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.GONE);
    }

    public final void showSearchInput() {
        // Called on each successful list reply, undoing the retry state left by showErrorState.
        retryView.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Resets paging to page 1 for tabs 0, 1 and 3 and empties the adapter before reloading. An
        // exception while starting the requests is printed, and the refresh stops there.
        try {
            tabPages = new HashMap<Integer, Integer>();
            tabPages.put(STAFFS_POSITION, 1);
            tabPages.put(GROUPS_AND_STAFF_POSITION, 1);
            tabPages.put(SELECTED_STAFF_POSITION, 1);
            ((StaffPickerAdapter3) recyclerView.getAdapter()).clearAll();
            recyclerView.getAdapter().notifyDataSetChanged();

            // The staff picker's main tab also loads its favourites list
            boolean isStaffPicker = currentTab == GROUPS_AND_STAFF_POSITION && pickerType.equals(TYPE_STAFF);
            // Favourites load only for the staff main tab without a group filter; loadListPage
            // then waits for them before showing content.
            if (isStaffPicker && !groupFilterApplied) {
                ((StaffPickerAdapter3) recyclerView.getAdapter()).setHasFooter(true);
                loadGroupStaffPage(getContext(), excludedIds, preselectedIds, selectionMode, tabPages.get(currentTab));
            }

            ((StaffPickerAdapter3) recyclerView.getAdapter()).setHasFooter(true);
            // Load the list for the current tab.
            loadListPage(getContext(), excludedIds, preselectedIds, selectionMode, tabPages.get(currentTab),
                    currentTab == 3 ? searchState.getQuery() : null, pickerType);

            // Load the groups offered by the filter dialog.
            if (this.showFilterBar) {
                // Group list for the filter dialog, requested with both id sets empty.
                HashSet<String> groupExcludeIds = new HashSet<String>();
                HashSet<String> groupIncludeIds = new HashSet<String>();
                loadGroups(getContext(), groupExcludeIds, groupIncludeIds, selectionMode, 1, TYPE_GROUP);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void loadGroupStaffPage(Context context, HashSet<String> exclude, HashSet<String> include, int selectionMode, int page) {
        // Skipped while a favourites request is still running.
        if (groupStaffCall == null || groupStaffCall.isFinished()) {
            Bundle extra = new Bundle();
            extra.putString(StringDecoder.decode(new byte[]{}), pickerType);
            groupStaffCall = HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.filterParams(context, exclude, include,
                    selectionMode, ApiUrls.FAVOURITES_PATH, page, 1000, extra), new ResultCallback2() {
                @Override
                public void onSuccess(Object responseObject) {
                    JSONObject object = (JSONObject) responseObject;

                    // User list data
                    JSONArray jsonArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));


                    // Create user data list
                    ArrayList<Object> pageItems = new ArrayList<Object>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pageItems.add(new Staff(jsonArray.optJSONObject(i)));
                    }
                    // On the main tab the favourites cache is replaced by this page; other tabs
                    // append to their cached list.
                    ArrayList<Object> newItems = new ArrayList<Object>();
                    ArrayList<Object> tabItems = new ArrayList<Object>();
                    if (currentTab == GROUPS_AND_STAFF_POSITION) {
                        tabItems = newItems;
                    } else {
                        tabItems = tabStaffCache.get(currentTab);
                    }
                    tabItems.addAll(pageItems);
                    tabStaffCache.put(currentTab, tabItems);

                    // Create favourite list
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).setTotalCount(object.optInt(StringDecoder.decode(new byte[]{}), 0));
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).addFavourites(pageItems);
                    ((StaffPickerAdapter3) recyclerView.getAdapter()).setHasFooter(false);
                    updateEmptyState();
                    recyclerView.getAdapter().notifyDataSetChanged();

                    // Pairs with the check in loadListPage, so the content is shown by whichever
                    // reply arrives second.
                    if (pickerType.equals(TYPE_STAFF) && (listLoadCall != null && listLoadCall.isFinished() == true)) {
                        showContent();
                    }

                    // Load the next page while the total exceeds what was loaded so far
                    if (object.optInt("", 0) > (page * 1000)) {
                        loadGroupStaffPage(context, exclude, include, selectionMode, page + 1);
                    }
                }

                @Override
                public void onFailure(Exception ex) {

                }
            });
        }
    }

    /**
     * Only one lookup runs at a time. A call made while one is running starts nothing and does not
     * call back. The reply's array is read as plain uid strings, in order.
     */
    public final void fetchStaffIds(Context context, HashSet<String> uids, int assignType, final ResultCallback3 callback) {
        // Only start a request when none is running
        if (staffLookupCall == null || staffLookupCall.isFinished() == true) {
            staffLookupCall = HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.buildSetParams(context, uids, assignType), new ResultCallback2() {
                @Override
                public void onFailure(Exception ex) {
                    callback.onFailure(ex);
                }

                @Override
                public void onSuccess(Object responseObject) {
                    JSONObject object = (JSONObject) responseObject;
                    JSONArray jArray = object.optJSONArray(StringDecoder.decode(new byte[]{}));
                    ArrayList<String> staffIds = new ArrayList<String>();
                    for (int i = 0; i < jArray.length(); i++) {
                        String uid = jArray.optString(i);
                        staffIds.add(uid);
                    }
                    callback.onSuccess(staffIds);
                }
            });
        }
    }

    public final void fetchUsersByIds(Context context, ArrayList<String> uids, final ResultCallback3 callback) {
        // Passes the raw reply or error through unchanged; addStaffIdsToSelection parses it.
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.API_URL, RequestParams.listParams(context, uids), new ResultCallback2() {
            @Override
            public void onFailure(Exception ex) {
                callback.onFailure(ex);
            }

            @Override
            public void onSuccess(Object responseObject) {
                callback.onSuccess(responseObject);
            }

        });
    }

    public final void updateToolbarTitle() {
        // Does nothing while the toolbar is hidden. The selected tab shows the selection count;
        // other tabs show the argument title, or the default choose-user string when that is null
        // or empty.
        if (toolbar.getVisibility() == View.VISIBLE) {
            if (currentTab == SELECTED_STAFF_POSITION) {
                toolbar.setTitle(App.getInstance().getFormattedString(R.string.staff_picker_view_selected_title, getSelectedItems().size()));
            } else {
                if (title == null || title.isEmpty()) {
                    toolbar.setTitle(App.getInstance().getResourceString(R.string.choose_user));
                } else {
                    toolbar.setTitle(title);
                }
            }
        }
    }

    /**
     * Holds the title and member uids of one group, as cached in groupMembersCache and passed to
     * launchStaffPicker.
     */
    public class GroupMembers {

        public final String name;
        public final HashSet<String> members;

        public GroupMembers(String n, HashSet<String> m) {
            name = n;
            members = m;
        }

        public String getName() {
            return name;
        }

        public HashSet<String> getMembers() {
            return members;
        }
    }

    public final void launchStaffPicker(Context context, final String title, final HashSet<String> membersUids) {
        // Opens a staff picker activity for one group's members from a copy of this fragment's
        // arguments with five entries replaced: a flag set to false, the title, the member uid
        // set, an entry set to TYPE_STAFF and a flag set to true. It is started without a result,
        // so nothing comes back to onActivityResult.
        Intent intent = new Intent(context, StaffPickerActivity.class);

        Bundle args = new Bundle();
        args.putAll(this.arguments);
        args.remove(StringDecoder.decode(new byte[]{}));
        args.putBoolean(StringDecoder.decode(new byte[]{}), false);
        args.remove(StringDecoder.decode(new byte[]{}));
        args.putString(StringDecoder.decode(new byte[]{}), title);
        args.remove(StringDecoder.decode(new byte[]{}));
        args.putSerializable(StringDecoder.decode(new byte[]{}), membersUids);
        args.remove(StringDecoder.decode(new byte[]{}));
        args.putString(StringDecoder.decode(new byte[]{}), TYPE_STAFF);
        args.remove(StringDecoder.decode(new byte[]{}));
        args.putBoolean(StringDecoder.decode(new byte[]{}), true);

        intent.putExtras(args);

        startActivity(intent);
    }

    /**
     * Keeps the last submitted search query and handles the keyboard's search action; the query
     * stays null until the first submit or clear.
     */
    public class SearchActionListener implements TextView.OnEditorActionListener {

        public String query;

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Empty or space-only text is ignored, returning false so the editor's default
            // handling runs. Otherwise the trimmed text becomes the query, the keyboard is hidden
            // and the search tab restarts at page 1.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    && (searchInput.getText().toString().trim().length() != 0)) {
                query = getSearchText();
                restoreSearchQuery(); // collapse keyboard
                tabPages.put(STAFFS_POSITION, 1);
                // Start the search from the first page
                switchTab(STAFFS_POSITION, query, null);
                return true;
            }
            return false;
        }
    }

    public final void updateEmptyState() {
        // The placeholder shows only when the adapter reports no total and no selected items.
        // Otherwise the list is made visible and the bottom bar follows the same rule as in
        // bindViews.
        int total = ((StaffPickerAdapter3) recyclerView.getAdapter()).getTotalCount();
        int selected = ((StaffPickerAdapter3) recyclerView.getAdapter()).getSelectedCount();

        if (total == 0 && selected == 0) {
            emptyPlaceholder.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            emptyPlaceholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(showOkButton && pickerType.equals(TYPE_STAFF)
                    ? View.VISIBLE : View.GONE);
        }
    }

    public static SystemMessageFragment newInstance(Bundle args) {
        // bindViews later reads these arguments through readArgumentsBundle, and
        // onSaveInstanceState copies them so a recreated fragment can fall back to them.
        SystemMessageFragment fragment = new SystemMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callback that fetchStaffIds and fetchUsersByIds use to hand back a parsed or raw reply, or
     * the error.
     */
    public interface ResultCallback3 {
        public abstract void onSuccess(Object object);

        public abstract void onFailure(Exception ex);
    }
}
