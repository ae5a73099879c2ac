/*
 * Runs a staff picker for a settings widget: it reads the widget's rule config, builds one or two
 * tabs (users, groups) whose pages are child StaffPickerFragment instances, and keeps the selected
 * and pending items in lists that those pages and the bottom bar read. On creation it asks the
 * server for the preselected ids. The page-options response fills the pending lists, and the query
 * response fills both the selected lists and the initial snapshot. The mode field (picker,
 * selected, invalid, search) drives switchMode, which refills every child adapter and reconfigures
 * the toolbar, search field and bottom bar. The OK menu item packs the selected ids and a subtitle
 * into JSON and hands an AuthRequest to the host activity, which must implement PickerListener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBStaffPickerItem;
import com.rentavel.dragonce.library.ui.PreImeEditText;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement PickerListener, because onCreate casts it. Child pages call
 * back into addItem and removeItem2 and read the public selection lists and pickerConfig.
 */
public class PickerFragment extends MobilePageFragment {

    public View rootView;
    public Toolbar toolbar;
    public PreImeEditText searchEdit;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public RelativeLayout bottomBar;
    public LinearLayout selectedCountWrap;
    public ImageView selectedCountIcon;
    public TextView selectedCountText;
    public LinearLayout invalidUserCountWrap;
    public TextView invalidUserCountText;
    public View borderView;
    /**
     * Parsed from the widget JSON in onCreate. Its config.name value "0", "1" or "2" selects users
     * only, groups only, or both. config.multiline gates the OK and remove-all menu items and the
     * selected-count chip.
     */
    public SettingsItem.Rule pickerConfig;

    // 0 = picker mode
    // 1 = selected mode
    // 2 = invalid mode
    // 3 = search mode
    public int mode;
    /**
     * Holds the mode that was active before the latest switchMode. onClose returns to it from
     * selected and invalid modes.
     */
    public int previousMode;

    /**
     * The item type of the visible tab. It is set from the config in onCreate and from tabTypeAt
     * on each tab selection, and updateToolbarTitle reads it in selected mode.
     */
    public String currentTab;
    /**
     * Holds one or two titles whose order matches tabTypeAt: when both types are shown, users sit
     * at position 0 and groups at 1.
     */
    public ArrayList<String> tabTitles;

    // Search only
    public String searchKeyword;
    /**
     * The current selection, kept free of duplicate ids by addItem. loadPageFromServer seeds it,
     * and switchMode shows it in selected mode.
     */
    public ArrayList<RBStaffPickerItem.User> selectedUsers;
    public ArrayList<RBStaffPickerItem.Group> selectedGroups;
    /**
     * Filled from the ids that the page-options response reports. These lists are shown in invalid
     * mode, counted in the invalid bar, and while any remain the OK action is refused.
     */
    public ArrayList<RBStaffPickerItem.User> pendingUsers;
    public ArrayList<RBStaffPickerItem.Group> pendingGroups;

    /**
     * Set by casting the host activity in onCreate, which throws ClassCastException unless the
     * activity implements PickerListener.
     */
    public PickerListener listener;

    /**
     * Total of pending items after each loadPendingFromServer callback. hasSelectionChanged
     * compares the live pending total with it, and setBottomBarVisible uses it to keep the bar
     * visible in single-select mode.
     */
    public int initialCount;
    /**
     * A snapshot of the selection as first loaded from the server. hasSelectionChanged uses it as
     * the baseline, and later edits leave these lists untouched.
     */
    public ArrayList<RBStaffPickerItem.User> initialUsers;
    public ArrayList<RBStaffPickerItem.Group> initialGroups;

    /**
     * Receives the AuthRequest built when OK is pressed, or when the picker is closed from picker
     * mode.
     */
    public interface PickerListener {
        void onRequestDone(AuthRequest result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All six lists are allocated before any request starts, because the asynchronous
        // callbacks append to them.
        super.onCreate(savedInstanceState);
        this.listener = (PickerListener) activity;

        selectedUsers = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        pendingUsers = new ArrayList<>();
        pendingGroups = new ArrayList<>();
        initialUsers = new ArrayList<>();
        initialGroups = new ArrayList<>();

        mode = 0;

        // Any exception in parsing or setup is logged, and the rest of this block, including the
        // tab setup, is skipped.
        try {

            pickerConfig = new SettingsItem.Rule(widget.jsonData);
            // subtitle carries the preselected ids as a JSON array string. When it is null or
            // empty, no server fetch starts.
            if (pickerConfig.subtitle != null && !pickerConfig.subtitle.isEmpty()) {
                JSONArray subList = new JSONArray(pickerConfig.subtitle);
                JSONArray userListIds = new JSONArray();
                JSONArray groupListIds = new JSONArray();
                // Each id goes into the user list or the group list depending on which prefix test
                // it passes; the user test runs first.
                for (int i = 0; i < subList.length(); i++) {
                    if (subList.optString(i).startsWith("")) {
                        userListIds.put(subList.optString(i));
                    } else if (subList.optString(i).startsWith("")) {
                        groupListIds.put(subList.optString(i));
                    }
                }

                if (subList.length() > 0) {

                    if (userListIds.length() > 0) {
                        // A fresh RuleConfig is built from configJson for each type, so replacing
                        // items affects only this request and not pickerConfig.
                        SettingsItem.Rule.RuleConfig configCpy = new SettingsItem.Rule.RuleConfig(pickerConfig.configJson);
                        configCpy.items = userListIds;
                        // Requests page 1 with a page size of Integer.MAX_VALUE so that every
                        // preselected item of this type arrives in one page, sorted by the rule's
                        // title with no explicit order.
                        fetchInitialSelection(activity,
                                app,
                                mobilePage,
                                StaffPickerFragment.USER_TYPE,
                                configCpy,
                                1,
                                Integer.MAX_VALUE,
                                pickerConfig.title,
                                null);
                    }
                    if (groupListIds.length() > 0) {
                        SettingsItem.Rule.RuleConfig configCpy = new SettingsItem.Rule.RuleConfig(pickerConfig.configJson);
                        configCpy.items = groupListIds;
                        fetchInitialSelection(activity,
                                app,
                                mobilePage,
                                StaffPickerFragment.GROUP_TYPE,
                                configCpy,
                                1,
                                Integer.MAX_VALUE,
                                pickerConfig.title,
                                null);
                    }

                }
            }

            tabTitles = new ArrayList<>();
            // Any name other than "0", "1" or "2" leaves tabTitles empty and currentTab unset.
            switch (pickerConfig.config.name) {
                case "0":
                    currentTab = StaffPickerFragment.USER_TYPE;
                    tabTitles.add(App.getInstance().getResourceString(R.string.rb_staff_picker_users));
                    break;
                case "1":
                    currentTab = StaffPickerFragment.GROUP_TYPE;
                    tabTitles.add(App.getInstance().getResourceString(R.string.rb_staff_picker_groups));
                    break;
                case "2":
                    currentTab = StaffPickerFragment.USER_TYPE;
                    tabTitles.add(App.getInstance().getResourceString(R.string.rb_staff_picker_users));
                    tabTitles.add(App.getInstance().getResourceString(R.string.rb_staff_picker_groups));
                    break;
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The bottom bar and its border start hidden and appear only when a server callback calls
        // setBottomBarVisible.
        rootView = inflater.inflate(R.layout.fragment_rb_staff_picker, container, false);
        toolbar = setupToolbar(rootView, R.id.picker_toolbar, 0);

        searchEdit = rootView.findViewById(R.id.picker_search_area);
        tabLayout = rootView.findViewById(R.id.picker_tabs);
        viewPager = rootView.findViewById(R.id.picker_view_pager);
        bottomBar = rootView.findViewById(R.id.picker_bottom_bar);
        selectedCountWrap = rootView.findViewById(R.id.picker_user_selected_count_wrap);
        selectedCountIcon = rootView.findViewById(R.id.picker_user_selected_count_icon);
        selectedCountText = rootView.findViewById(R.id.picker_user_selected_count_text);
        invalidUserCountWrap = rootView.findViewById(R.id.picker_invalid_user_count_wrap);
        invalidUserCountText = rootView.findViewById(R.id.picker_invalid_user_count_text);
        borderView = rootView.findViewById(R.id.border);

        bottomBar.setVisibility(View.GONE);
        borderView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is configured before any data arrives, so the OK item starts disabled: every
        // list is still empty and initialCount is 0, so hasSelectionChanged returns false.
        setupOkToolbar();

        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
        // With a single item type the tab strip is hidden, but its one tab still backs the pager.
        if (tabTitles.size() < 2) tabLayout.setVisibility(View.GONE);

        // Page count equals the tab count, so the pager holds one or two StaffPickerFragment pages
        // built by PickerPagerAdapter.getItem.
        PickerPagerAdapter adapter = new PickerPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // The page-change listener moves the tab indicator when the user swipes, and
        // setupWithViewPager ties tab taps back to pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Maps the position back to an item type so that updateToolbarTitle shows the
                // users or groups title in selected mode.
                currentTab = tabTypeAt(tab.getPosition());
                updateToolbarTitle();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field returns to picker mode and leaves only the search icon. Any
                // text adds the clear icon in the right-hand slot, which the touch listener below
                // reads.
                if (s.toString().trim().length() == 0) {
                    searchKeyword = StringDecoder.b(new byte[]{});
                    switchMode(0, searchKeyword);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
                } else {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, R.drawable.ic_search_clear, 0);
                }
            }
        });

        // A search runs only on the IME search action with non-blank trimmed text. Returning true
        // consumes the action; otherwise the editor's default handling continues.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEdit.getText().toString().trim().length() != 0) {
                    searchKeyword = searchEdit.getText().toString().trim();
                    hideKeyboard();
                    switchMode(3, searchKeyword);
                    return true;
                }
            }
            return false;
        });

        // Back key restores the last search keyword
        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Puts the last submitted keyword back into the field. Returning false lets the back
            // key reach its normal handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                searchEdit.setText(searchKeyword);
            }
            return false;
        });

        // Tapping the clear icon at the right edge empties the search field
        searchEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The length check ensures the right-hand clear drawable set by afterTextChanged
                // exists before its bounds are read.
                if (searchEdit.getText().length() > 0) {
                    // A release within one drawable-width of the field's right edge counts as a
                    // tap on the clear icon.
                    if (event.getRawX() >= (searchEdit.getRight() - searchEdit.getCompoundDrawables()[2].getBounds().width())) {
                        // Clearing the text fires afterTextChanged, which switches back to picker
                        // mode.
                        searchEdit.setText(StringDecoder.b(new byte[]{}));
                        searchEdit.clearFocus();
                        return true;
                    }
                }
            }
            return false;
        });


        // The selected chip is clickable only while updateBottomBarState finds a selection, so
        // selected mode cannot be opened empty.
        selectedCountWrap.setOnClickListener(v -> switchMode(1, searchKeyword));

        invalidUserCountWrap.setOnClickListener(v -> switchMode(2, searchKeyword));

        // Sets the chip to its disabled grey state, since the lists are still empty at this point.
        updateBottomBarState();
    }

    /**
     * For config "2", position 0 is users and every other position is groups. Configs "0" and "1"
     * ignore the position. Any other name returns the initial value unchanged.
     */
    public final String tabTypeAt(int pos) {
        String type = StringDecoder.b(new byte[]{});
        switch (pickerConfig.config.name) {
            case "0":
                type = StaffPickerFragment.USER_TYPE;
                break;
            case "1":
                type = StaffPickerFragment.GROUP_TYPE;
                break;
            case "2":
                if (pos == 0) type = StaffPickerFragment.USER_TYPE;
                else type = StaffPickerFragment.GROUP_TYPE;
                break;
        }
        return type;
    }

    /**
     * Adds the item only when no item in the matching list has the same id. For example, adding a
     * user whose id is already in selectedUsers leaves the list as it was. Only the chip state is
     * refreshed; the count text and child adapters are not.
     */
    public void addItem(RBStaffPickerItem item) {
        boolean alreadyExists = false;
        boolean toUser = item instanceof RBStaffPickerItem.User;
        ArrayList<? extends RBStaffPickerItem> listToIterate = toUser ? selectedUsers : selectedGroups;
        for (RBStaffPickerItem trackItem: listToIterate) {
            if (item.getId().equals(trackItem.getId())) alreadyExists = true;
        }
        if (!alreadyExists) {
            if (toUser) selectedUsers.add((RBStaffPickerItem.User)item);
            if (item instanceof RBStaffPickerItem.Group) selectedGroups.add((RBStaffPickerItem.Group)item);
        }

        updateBottomBarState();
    }

    /**
     * In invalid mode the first pending item with a matching id is removed; in every other mode
     * the match is taken from the selected lists. If nothing matches, nothing is removed.
     */
    public void removeItem2(RBStaffPickerItem item) {
        boolean toUser;
        if (mode == 2) {
            toUser = item instanceof RBStaffPickerItem.User;
            ArrayList<? extends RBStaffPickerItem> originalList = toUser ? pendingUsers : pendingGroups;
            // After a removal, if the list shown by the current mode is now empty, onClose returns
            // to the previous mode. For example, in selected mode with one user and no groups,
            // removing that user makes the total 0 and the view closes. Picker and search modes
            // never auto-close.
            LazyStream.of(originalList).filter(obj -> item.getId().equals(obj.getId())).findFirst().ifPresent(result -> {
                originalList.remove(result);
                if (mode == 2) {
                    if (pendingUsers.size() + pendingGroups.size() <= 0) onClose();
                } else if (mode == 1) {
                    if (selectedUsers.size() + selectedGroups.size() <= 0) onClose();
                }
            });

        } else {
            toUser = item instanceof RBStaffPickerItem.User;
            ArrayList<? extends RBStaffPickerItem> originalList = toUser ? selectedUsers : selectedGroups;
            LazyStream.of(originalList).filter(obj -> item.getId().equals(obj.getId())).findFirst().ifPresent(result -> {
                originalList.remove(result);
                if (mode == 2) {
                    if (pendingUsers.size() + pendingGroups.size() <= 0) onClose();
                } else if (mode == 1) {
                    if (selectedUsers.size() + selectedGroups.size() <= 0) onClose();
                }
            });
        }
        updateBottomBarState();
    }

    /**
     * Empties the selected and pending lists but keeps the initial snapshot, so
     * hasSelectionChanged then reports a change whenever anything was initially selected. Child
     * adapters and the invalid count are refreshed; the selected count text is not.
     */
    public void clearSelection() {
        selectedUsers.clear();
        selectedGroups.clear();
        pendingUsers.clear();
        pendingGroups.clear();
        notifyFragments();
        updateInvalidCount();
    }

    /**
     * The chip is blue, enabled and clickable when any user or group is selected, and grey and
     * unclickable otherwise.
     */
    public void updateBottomBarState() {
        if (selectedGroups.size() + selectedUsers.size() > 0) {
            selectedCountIcon.setEnabled(true);
            selectedCountText.setTextColor(getResources().getColor(R.color.rb_staff_picker_selected_blue));
            selectedCountWrap.setClickable(true);
        } else {
            selectedCountIcon.setEnabled(false);
            selectedCountText.setTextColor(getResources().getColor(R.color.rb_staff_picker_selected_grey));
            selectedCountWrap.setClickable(false);
        }
    }

    /**
     * The text counts pending users, pending groups or both, depending on the config. The bar is
     * shown whenever any pending item of either type exists, whatever the config.
     */
    public void updateInvalidCount() {
        switch (pickerConfig.config.name) {
            case "0":
                invalidUserCountText.setText(StringDecoder.b(new byte[]{}) + String.valueOf(pendingUsers.size()) + StringDecoder.b(new byte[]{}));
                break;
            case "1":
                invalidUserCountText.setText(StringDecoder.b(new byte[]{}) + String.valueOf(pendingGroups.size()) + StringDecoder.b(new byte[]{}));
                break;
            case "2":
                invalidUserCountText.setText(StringDecoder.b(new byte[]{}) + String.valueOf(pendingGroups.size() + pendingUsers.size()) + StringDecoder.b(new byte[]{}));
                break;
        }
        setInvalidBarVisible(pendingGroups.size() + pendingUsers.size() > 0);
    }

    /**
     * The count follows the config the same way as the invalid count. The chip's visibility
     * depends only on multiline, not on the count.
     */
    public void updateSelectedCountText() {
        switch (pickerConfig.config.name) {
            case "0":
                selectedCountText.setText(StringDecoder.b(new byte[]{}) + String.valueOf(selectedUsers.size()) + StringDecoder.b(new byte[]{}));
                break;
            case "1":
                selectedCountText.setText(StringDecoder.b(new byte[]{}) + String.valueOf(selectedGroups.size()) + StringDecoder.b(new byte[]{}));
                break;
            case "2":
                selectedCountText.setText(StringDecoder.b(new byte[]{}) + String.valueOf(selectedGroups.size() + selectedUsers.size()) + StringDecoder.b(new byte[]{}));
                break;
        }
        setSelectedBarVisible(pickerConfig.config.multiline);
    }

    /**
     * Refreshes only StaffPickerFragment children that already have an adapter, so pages that are
     * not yet attached are skipped.
     */
    public final void notifyFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment instanceof StaffPickerFragment) {
                RecyclerView.Adapter adapter = ((StaffPickerFragment)fragment).getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only selected mode changes the title, choosing the group or user variant by currentTab. In
     * other modes the title set beforehand stays.
     */
    public final void updateToolbarTitle() {
        if (mode == 1) {
            if (currentTab.equals(StaffPickerFragment.GROUP_TYPE)) {
                toolbar.setTitle(R.string.rb_staff_picker_selected_group_s_view_title);
            } else {
                toolbar.setTitle(R.string.rb_staff_picker_selected_user_s_view_title);
            }
        }
    }

    public final void setInvalidBarVisible(boolean visible) {
        if (visible) {
            invalidUserCountWrap.setVisibility(View.VISIBLE);
        } else {
            invalidUserCountWrap.setVisibility(View.GONE);
        }
    }

    public final void setSelectedBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        selectedCountWrap.setVisibility(visibility);
    }

    /**
     * The bar is hidden when the caller asks for that, or when selection is single and no pending
     * items were loaded. For example, multiline false with initialCount 2 and visible true gives
     * VISIBLE. The border always matches the bar.
     */
    public void setBottomBarVisible(boolean visible) {
        int visibility = (!pickerConfig.config.multiline && initialCount <= 0) || !visible ? View.GONE : View.VISIBLE;

        bottomBar.setVisibility(visibility);
        borderView.setVisibility(bottomBar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Records the old mode, then, for every StaffPickerFragment child, clears its adapter items,
     * sets the new mode, reconfigures the toolbar, search field and bar, refills the items and
     * notifies the adapter. The shared UI setup repeats once per child. With no child fragments
     * attached, only the mode fields change.
     */
    public void switchMode(int newMode, String keyword) {
        previousMode = mode;
        mode = newMode;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            if (fragment instanceof StaffPickerFragment) {
                StaffPickerFragment instance = (StaffPickerFragment)fragment;
                String itemType = instance.getItemType();
                instance.getAdapter().getItems().clear();
                instance.getAdapter().setMode(newMode);
                switch (newMode) {
                    // Picker mode empties the search text and refills each page from that page's
                    // own getSelectedItems.
                    case 0: {
                        setupOkToolbar();
                        searchEdit.setVisibility(View.VISIBLE);
                        searchEdit.getText().clear();
                        setBottomBarVisible(true);
                        updateSelectedCountText();
                        updateInvalidCount();
                        updateOkMenuItem(true, hasSelectionChanged());
                        instance.getAdapter().getItems().addAll(instance.getSelectedItems());
                        break;
                    }
                    // Search mode leaves the text in place and lets each page run its own search
                    // with the keyword.
                    case 3: {
                        setupOkToolbar();
                        searchEdit.setVisibility(View.VISIBLE);
                        setBottomBarVisible(true);
                        updateSelectedCountText();
                        updateInvalidCount();
                        updateOkMenuItem(true, hasSelectionChanged());
                        instance.search(keyword);
                        break;
                    }
                    // Selected mode hides search and the bar and lists selectedUsers or
                    // selectedGroups according to the page's item type.
                    case 1: {
                        setupOkToolbar();
                        searchEdit.setVisibility(View.GONE);
                        setBottomBarVisible(false);
                        updateOkMenuItem(true, hasSelectionChanged());
                        if (itemType.equals(StaffPickerFragment.USER_TYPE)) {
                            instance.getAdapter().getItems().addAll(selectedUsers);
                        } else {
                            instance.getAdapter().getItems().addAll(selectedGroups);
                        }
                        break;
                    }
                    // Invalid mode swaps in the remove-all toolbar, hides OK, and lists the
                    // pending items of the page's type.
                    case 2: {
                        setupRemoveAllToolbar();
                        searchEdit.setVisibility(View.GONE);
                        setBottomBarVisible(false);
                        updateOkMenuItem(false, hasSelectionChanged());
                        if (itemType.equals(StaffPickerFragment.USER_TYPE)) {
                            instance.getAdapter().getItems().addAll(pendingUsers);
                        } else {
                            instance.getAdapter().getItems().addAll(pendingGroups);
                        }
                        break;
                    }
                }
                instance.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * The item can be missing, either because single-select removed it or because the remove-all
     * menu replaced the menu, hence the null check. OK shows only when it is requested and
     * multiline is set, and it is enabled only when the selection differs from the initial one.
     */
    public void updateOkMenuItem(boolean visible, boolean isEnable) {
        if (toolbar.getMenu().findItem(R.id.menu_item_ok) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_ok).setVisible(visible && pickerConfig.config.multiline);
            toolbar.getMenu().findItem(R.id.menu_item_ok).setEnabled(isEnable);
        }
    }

    public void setupRemoveAllToolbar() {
        // Clearing the menu first stops inflateMenu from stacking items from the previous toolbar
        // setup.
        if (toolbar.getMenu() != null) toolbar.getMenu().clear();
        toolbar.setTitle(R.string.rb_staff_picker_invalid_view_title);
        toolbar.inflateMenu(R.menu.menu_rb_staff_picker_remove_all);
        toolbar.getMenu().findItem(R.id.menu_item_remove_all).setTitle(App.getInstance().getResourceString(R.string.rb_staff_picker_remove_all));
        if (!pickerConfig.config.multiline) toolbar.getMenu().removeItem(R.id.menu_item_remove_all);
        // Remove-all empties both pending lists and calls onClose. Because mode is 2 here, that
        // returns to the previous mode. The listener returns false.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_item_remove_all) {
                pendingUsers.clear();
                pendingGroups.clear();
                onClose();
                Toast.makeText(getContext(), App.getInstance().getString(R.string.rb_staff_picker_all_removed), Toast.LENGTH_SHORT).show();
            }
            return false;
        });
    }

    public void setupOkToolbar() {
        if (toolbar.getMenu() != null) toolbar.getMenu().clear();
        // The config hint is the default title; updateToolbarTitle then replaces it in selected
        // mode.
        toolbar.setTitle(pickerConfig.config.hint);
        updateToolbarTitle();
        toolbar.inflateMenu(R.menu.menu_ok_only);
        toolbar.getMenu().findItem(R.id.menu_item_ok).setTitle(App.getInstance().getResourceString(R.string.done));
        if (!pickerConfig.config.multiline) toolbar.getMenu().removeItem(R.id.menu_item_ok);
        updateOkMenuItem(true, hasSelectionChanged());
        toolbar.setOnMenuItemClickListener(item -> {
            try {
                switch (item.getItemId()) {
                    case R.id.menu_item_ok: {
                        // While any pending item remains, a dialog is shown and nothing is sent;
                        // the handler returns false.
                        if (pendingUsers.size() + pendingGroups.size() > 0) {
                            NoticeDialogs.createDialogFromResIds(activity,
                                    R.string.rb_staff_picker_invalid_selection_alert_title,
                                    R.string.rb_staff_picker_invalid_selection_alert_message,
                                    true,
                                    R.string.ok,
                                    false,
                                    R.string.err_retry,
                                    true,
                                    new InvalidSelectionListener(this)).show();
                            return false;
                        }
                        // An unchanged selection consumes the tap without sending a request.
                        if (!hasSelectionChanged()) return true;
                        JSONObject data = new JSONObject();

                        data.put(StringDecoder.b(new byte[]{}), 0);

                        // Users come before groups, so ids in the JSON array follow that order.
                        ArrayList<RBStaffPickerItem> addedItems = new ArrayList<>();
                        addedItems.addAll(selectedUsers);
                        addedItems.addAll(selectedGroups);

                        JSONArray items = new JSONArray();
                        for (int i = 0; i < addedItems.size(); i++) {
                            items.put(addedItems.get(i).getId());
                        }
                        data.put(StringDecoder.b(new byte[]{}), items.toString());

                        String subtitle = StringDecoder.b(new byte[]{});
                        // A single item uses its own name. Two or more use counts with type labels
                        // chosen by the config. For example, config "2" with 2 users and 1 group
                        // yields text carrying 2 with the users label and 1 with the groups label.
                        // With no items the subtitle keeps its initial value.
                        if (addedItems.size() != 0) {
                            if (addedItems.size() == 1) {
                                subtitle = addedItems.get(0).getName();
                            } else {
                                switch (pickerConfig.config.name) {
                                    case "0":
                                        subtitle = StringDecoder.b(new byte[]{}) + selectedUsers.size() + StringDecoder.b(new byte[]{}) + App.getInstance().getResourceString(R.string.rb_staff_picker_user_s);
                                        break;
                                    case "1":
                                        subtitle = StringDecoder.b(new byte[]{}) + selectedGroups.size() + StringDecoder.b(new byte[]{}) + App.getInstance().getResourceString(R.string.rb_staff_picker_group_s);
                                        break;
                                    case "2":
                                        subtitle = StringDecoder.b(new byte[]{}) + selectedUsers.size() + StringDecoder.b(new byte[]{}) + App.getInstance().getResourceString(R.string.rb_staff_picker_user_s) + StringDecoder.b(new byte[]{}) + selectedGroups.size() + StringDecoder.b(new byte[]{}) + App.getInstance().getResourceString(R.string.rb_staff_picker_group_s);
                                        break;
                                }
                            }
                        }

                        data.put(StringDecoder.b(new byte[]{}), subtitle);

                        // The activity receives the request, and the payload carries the ids and
                        // the subtitle.
                        AuthRequest request = new AuthRequest(widget, data, AuthRequest.TYPE_DEFAULT);
                        listener.onRequestDone(request);
                        return true;
                    }
                }
                return false;
            } catch (JSONException e) {
                logError(e);
            }
            return false;
        });
    }

    @Override
    public void onClose() {
        // Selected and invalid modes return to previousMode. Search resets the keyword and returns
        // to picker mode. Only picker mode reports a close result to the listener, using a fixed
        // payload.
        switch (mode) {
            case 1: {
                switchMode(previousMode, searchKeyword);
                break;
            }
            case 2: {
                switchMode(previousMode, searchKeyword);
                break;
            }
            case 3: {
                searchKeyword = StringDecoder.b(new byte[]{});
                switchMode(0, searchKeyword);
                break;
            }
            case 0: {
                try {
                    JSONObject data = new JSONObject(StringDecoder.b(new byte[]{}) + "2" + StringDecoder.b(new byte[]{}));
                    AuthRequest request = new AuthRequest(widget, data, AuthRequest.TYPE_DEFAULT);

                    listener.onRequestDone(request);
                } catch (JSONException e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * Chains two or three requests. On success, a non-empty id list in the page-options response
     * first starts loadPendingFromServer, and then loadPageFromServer always runs. On failure the
     * error is only logged and no page is loaded. The two follow-up requests run independently, so
     * they may finish in either order.
     */
    public final void fetchInitialSelection(Context context,
                                       RBApp app,
                                       final RBMobilePage page,
                                       final String type,
                                       SettingsItem.Rule.RuleConfig config,
                                       final int paginationPage,
                                       final int paginationCount,
                                       String sortingField,
                                       String sortingOrder) {
        HttpRequests.getAsyncParsed(getContext(), ActionCodes.DEFAULT_ACTION,
                RequestParams.buildPageOptionsRequest(context,
                        app,
                        page,
                        type,
                        config,
                        sortingField,
                        sortingOrder,
                        null), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception error) {
                logError(error);
            }

            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                if (result.has("ids")) {
                    JSONArray items = result.optJSONArray(StringDecoder.b(new byte[]{}));
                    if (items.length() > 0) loadPendingFromServer(context, app, type, items);
                }
                loadPageFromServer(context,
                        app,
                        page,
                        type,
                        config,
                        paginationPage,
                        paginationCount,
                        sortingField,
                        sortingOrder);
            }
        });
    }

    /**
     * Each returned object becomes a User or a Group according to type and is appended to the
     * pending lists. initialCount then becomes the pending total across both types, so when both
     * types are fetched the later callback holds the full sum.
     */
    public final void loadPendingFromServer(Context context,
                                       RBApp app,
                                       final String type,
                                       JSONArray items) {
        HttpRequests.getAsyncParsed(getContext(), ActionCodes.DEFAULT_ACTION,
                RequestParams.buildAppArrayParams(context, app, items), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception error) {
                logError(error);
            }

            @Override
            public void onSuccess(Object response) {
                JSONArray result = (JSONArray) response;
                if (result != null) {
                    for (int j = 0; j < result.length(); j++) {
                        if (type.equals(StaffPickerFragment.USER_TYPE)) {
                            RBStaffPickerItem.User item = new RBStaffPickerItem.User(result.optJSONObject(j));
                            pendingUsers.add(item);
                        } else {
                            RBStaffPickerItem.Group item = new RBStaffPickerItem.Group(result.optJSONObject(j));
                            pendingGroups.add(item);
                        }
                    }
                }
                initialCount = pendingUsers.size() + pendingGroups.size();
                setBottomBarVisible(true);
                updateInvalidCount();
            }
        });
    }

    /**
     * The first element of the response array holds the item list. Each item is added to both the
     * selected and the initial lists, so hasSelectionChanged starts out false. The chip state is
     * refreshed even when that element is missing.
     */
    public final void loadPageFromServer(Context context,
                                    RBApp app,
                                    final RBMobilePage page,
                                    final String type,
                                    SettingsItem.Rule.RuleConfig config,
                                    final int paginationPage,
                                    final int paginationCount,
                                    String sortingField,
                                    String sortingOrder) {
        HttpRequests.getAsyncParsed(getContext(), ActionCodes.DEFAULT_ACTION,
                RequestParams.buildQueryParams(context, app, page, type, config, paginationPage,
                paginationCount, sortingField, sortingOrder, null), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception error) {
                logError(error);
            }

            @Override
            public void onSuccess(Object response) {
                JSONArray result = (JSONArray) response;
                JSONArray list = result.optJSONArray(0);
                if (list != null) {
                    for (int j = 0; j < list.length(); j++) {
                        if (type.equals(StaffPickerFragment.USER_TYPE)) {
                            RBStaffPickerItem.User item = new RBStaffPickerItem.User(list.optJSONObject(j));
                            selectedUsers.add(item);
                            initialUsers.add(item);
                        } else {
                            RBStaffPickerItem.Group item = new RBStaffPickerItem.Group(list.optJSONObject(j));
                            selectedGroups.add(item);
                            initialGroups.add(item);
                        }
                    }

                    notifyFragments();
                    setBottomBarVisible(true);
                    updateSelectedCountText();
                }
                updateBottomBarState();
            }
        });
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    public final void hideKeyboard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reports a change when the selected total differs from the initial total, when the pending
     * total differs from initialCount, or when any selected id is missing from the initial ids.
     * Users and groups are matched in one combined list. For example, initial {u1, g1} against
     * selected {u1, g2}: the sizes match, but g2 is not found, so the result is true.
     */
    public boolean hasSelectionChanged() {
        boolean hasListsDifferentSize = initialUsers.size() + initialGroups.size() != selectedUsers.size() + selectedGroups.size();
        if (hasListsDifferentSize) return true;
        if (initialCount != (pendingUsers.size() + pendingGroups.size())) return true;
        ArrayList<RBStaffPickerItem> listA = new ArrayList<>();
        listA.addAll(initialUsers);
        listA.addAll(initialGroups);
        ArrayList<RBStaffPickerItem> listB = new ArrayList<>();
        listB.addAll(selectedUsers);
        listB.addAll(selectedGroups);
        for (RBStaffPickerItem objB: listB) {
            boolean found = false;
            for (RBStaffPickerItem objA: listA) {
                if (objA.getId().equals(objB.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) return true;
        }
        return false;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the live list; changes made by a caller alter the picker's selection directly.
     */
    public ArrayList<RBStaffPickerItem.User> getSelectedUsers() {
        return selectedUsers;
    }

    public ArrayList<RBStaffPickerItem.Group> getSelectedGroups() {
        return selectedGroups;
    }

    public SettingsItem.Rule getPickerConfig() {
        return pickerConfig;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A fixed-size pager whose titles come from tabTitles. Each page is a new StaffPickerFragment
     * built from that position's item type, the rule config and the subtitle ids.
     */
    public class PickerPagerAdapter extends FragmentPagerAdapter {

        public int pageCount;

        public PickerPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists in the
            // child manager, so pages keep their state across tab switches.
            return StaffPickerFragment.newInstance(tabTypeAt(position), pickerConfig.config, pickerConfig.subtitle);
        }
    }
}
