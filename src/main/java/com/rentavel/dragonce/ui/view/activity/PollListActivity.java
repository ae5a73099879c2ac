/*
 * Shows a tabbed screen of poll lists. onCreate reads a poll name and read-only and closed flags
 * from the launching intent's extras. It then wires a ViewPager to a TabLayout through
 * PollTabsAdapter, which builds one PollListFragment per title in the poll_tabs string array. The
 * flags and poll name are exposed through getters, and the PollDao is created lazily on the first
 * getManager call. The toolbar refresh item is forwarded to the list on the visible tab, and the
 * selected tab index is kept across recreation through the saved-state bundle.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.PollDao;
import unnamed.PollListFragment;
import unnamed.StringDecoder;

public class PollListActivity extends BaseActivity {
    public static String tabIndexKey = StringDecoder.decode(new byte[]{});
    public boolean isReadOnly;
    public boolean isClosed;
    public String pollName;
    public PollDao manager;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Toolbar toolbar;

    public boolean isClosed() {
        return this.isClosed;
    }

    public boolean isReadOnly() {
        return this.isReadOnly;
    }

    public PollDao getManager() {
        // The PollDao instance for this context is fetched on the first call and cached in the
        // field, so later calls reuse it.
        if (this.manager == null) {
            this.manager = PollDao.getInstance(this);
        }
        return this.manager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 215 that is anything but 0 (RESULT_CANCELED) is passed on to this
        // activity's own caller, and this screen closes with it. A canceled return keeps the list
        // open.
        if (requestCode == 215 && resultCode != 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().getSession().trackScreen(R.string.ga_screen_pollingList);
        // Without extras there is no poll to show, so the activity closes before any layout is
        // inflated; the return keeps the rest of onCreate from running on a finishing activity.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // Missing extras fall back to defaults: a default name, and false for both flags.
        this.pollName = getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.isReadOnly = getIntent().getExtras().getBoolean(StringDecoder.decode(new byte[]{}), false);
        this.isClosed = getIntent().getExtras().getBoolean(StringDecoder.decode(new byte[]{}), false);
        App.getInstance().loadCredential();
        setContentView(R.layout.activity_tablayout_with_viewpager);
        this.toolbar = setupToolbar(R.id.toolbar, 0);
        this.toolbar.setTitle(App.getInstance().getResourceString(R.string.activity_poll_list));
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The adapter receives this activity as its context. setupWithViewPager then makes the
        // TabLayout take its tab titles from getPageTitle.
        this.viewPager.setAdapter(new PollTabsAdapter(getSupportFragmentManager(), this));
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_refresh:
                ((PollListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, this.viewPager.getCurrentItem())).onRefresh();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so viewPager is already set. If the key is absent, getInt
        // yields 0 and the first tab is selected.
        this.viewPager.setCurrentItem(savedInstanceState.getInt(tabIndexKey));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(tabIndexKey, this.viewPager.getCurrentItem());
    }

    public String getPollName() {
        return this.pollName;
    }

    /**
     * Keeps one PollListFragment per tab in a list whose index matches the tab position, with tab
     * titles taken from a string array resource.
     */
    public class PollTabsAdapter extends FragmentPagerAdapter {
        public String[] tabTitles;
        public Context context;
        public final ArrayList<PollListFragment> fragments = new ArrayList<>();

        public PollTabsAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.tabTitles = App.getInstance().getResourceStringArray(R.array.poll_tabs);
            // tabTitles must be assigned before this loop, because getCount reads its length. The
            // fragments are created eagerly in position order, so entry i of the list belongs to
            // tab i.
            for (int i = 0; i < getCount(); i++) {
                loadFragment(i);
            }
        }

        // Number of tabs
        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        // Title of the tab at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabTitles[position];
        }

        // Fragment shown for the tab at the given position
        @Override
        public Fragment getItem(int i) {
            if (this.fragments.get(i) == null) {
                loadFragment(i);
            }
            return this.fragments.get(i);
        }

        public void loadFragment(int i) {
            // add(i, ...) inserts at index i and shifts any later entries. notifyDataSetChanged
            // tells the pager that the set of pages changed.
            this.fragments.add(i, PollListFragment.newInstance(i, this.context));
            notifyDataSetChanged();
        }
    }
}
