package com.rentavel.dragonce.ui.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.SettingActivity;
import com.rentavel.dragonce.ui.view.activity.StaffProfileActivity;
import com.rentavel.dragonce.ui.view.activity.SwitchAccountActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookmarkTodoFragment;
import unnamed.ResourceListFragment;
import unnamed.StringDecoder;

/**
 * The home screen's drawer: the signed-in account, the home page (position 0), bookmarks, documents
 * and to-do (positions 1-3, shown over the home page and kept on the back stack under their title),
 * then settings, the own profile and the account switch.
 */
public class MainDrawerFragment extends Fragment {
    public static final int PAGE_COUNT = 4;
    public static final int POSITION_SETTINGS = 4;
    public static final int POSITION_PROFILE = 5;
    public static final int POSITION_SWITCH_ACCOUNT = 6;

    public int selectedPosition = 0;
    public DrawerLayout drawerLayout;
    public ListView menuList;
    public ArrayAdapter<String> menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_drawer, parent, false);
        menuList = view.findViewById(R.id.drawer_list);
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<>());
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener((list, item, position, id) -> onItemClicked(position));
        view.findViewById(R.id.drawer_profile).setOnClickListener(v -> onItemClicked(POSITION_PROFILE));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshMenu();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public List<String> getMenuTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.drawer_home));
        titles.add(getString(R.string.drawer_bookmarks));
        titles.add(getString(R.string.drawer_documents));
        titles.add(getString(R.string.drawer_todo));
        titles.add(getString(R.string.title_activity_setting));
        titles.add(getString(R.string.drawer_profile));
        titles.add(getString(R.string.drawer_switch_account));
        return titles;
    }

    /** Marks a page as the one shown; the back-stack listener of the home screen calls it too. */
    public void selectItem(int position) {
        if (position < 0 || position >= PAGE_COUNT) {
            position = 0;
        }
        selectedPosition = position;
        updateMenuState();
        getActivity().invalidateOptionsMenu();
    }

    public final void onItemClicked(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        Credential credential = App.getInstance().loadCredential();
        if (position == POSITION_SETTINGS) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (position == POSITION_PROFILE) {
            Intent intent = new Intent(getActivity(), StaffProfileActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}), credential.uid);
            startActivity(intent);
        } else if (position == POSITION_SWITCH_ACCOUNT) {
            startActivity(new Intent(getActivity(), SwitchAccountActivity.class));
        } else {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (position > 0) {
                String title = getMenuTitles().get(position);
                manager.beginTransaction()
                        .replace(R.id.container, createPage(position, credential))
                        .addToBackStack(title)
                        .commit();
            }
            selectItem(position);
        }
    }

    public final Fragment createPage(int position, Credential credential) {
        switch (position) {
            case 1:
                return BookmarkTodoFragment.newInstance(null, null, null, BookmarkTodoFragment.TYPE_BOOKMARK, credential.uid);
            case 2:
                return new ResourceListFragment();
            default:
                return BookmarkTodoFragment.newInstance(null, null, null, BookmarkTodoFragment.TYPE_TODO, credential.uid);
        }
    }

    /** Rebuilds the entries and the account header for the current account. */
    public void refreshMenu() {
        if (menuAdapter == null) {
            return;
        }
        menuAdapter.clear();
        menuAdapter.addAll(getMenuTitles());
        setProfilePlaceholders(true, true);
        updateMenuState();
    }

    public void updateMenuState() {
        if (menuList != null) {
            menuList.setItemChecked(selectedPosition, true);
        }
    }

    /** Resets the header's photo to the placeholder and its texts to the current account. */
    public void setProfilePlaceholders(boolean photo, boolean texts) {
        View view = getView();
        if (view == null) {
            return;
        }
        if (photo) {
            ((ImageView) view.findViewById(R.id.drawer_profile_pic)).setImageResource(R.drawable.ic_profile_prlacehoder1_png);
        }
        if (texts) {
            Credential credential = App.getInstance().loadCredential();
            ((TextView) view.findViewById(R.id.drawer_profile_name)).setText(credential == null ? null : credential.uname);
            ((TextView) view.findViewById(R.id.drawer_profile_sub)).setText(credential == null ? null : credential.subName);
        }
    }
}
