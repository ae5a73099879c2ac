/*
 * Shows one chatroom's lists in a tabbed ViewPager, one DTListFragment per entry of the dt_tabs
 * array, configured by the chatroom id, read-only flag and type taken from the intent extras.
 * onCreate can first mark a different stored credential as current, then loads the credential that
 * the update receiver checks against. The lists are reloaded together when a local broadcast names
 * the current uid or when request 217 comes back cancelled. The receiver is registered in onStart
 * and removed in onStop, and the selected tab survives recreation through the saved-state bundle.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.google.android.material.tabs.TabLayout;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.CredentialDatabase;
import unnamed.DTListFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import unnamed.StringDecoder;

public class DTListActivity extends BaseActivity
{
    /**
     * Bundle key under which onSaveInstanceState stores the pager's current page and
     * onRestoreInstanceState reads it back.
     */
    public static String currentItemKey = StringDecoder.decode(new byte[]{});
    public String chatroomId;
    public boolean readOnly;
    public String type;
    /**
     * Default type when the intent carries none; onCreate compares type against it to pick the
     * discussion or the task label for the title.
     */
    public static final String TYPE_DISCUSSION = StringDecoder.decode(new byte[]{});
    public Toolbar toolbar;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Credential credential;
    /**
     * Refreshes only when the broadcast's uid list contains the current credential's uid, so
     * updates for other users are ignored.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The serializable extra is cast unchecked to ArrayList<String>; a null list leads to
            // no refresh.
            ArrayList<String> uids = (ArrayList<String>) intent.getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
            if (uids != null && uids.contains(getCredential().uid))
            {
                refreshAllLists();
            }
        }
    };

    static
    {
        StringDecoder.decode(new byte[]{});
    }

    private String getType()
    {
        return type;
    }

    private String getChatroomId()
    {
        return chatroomId;
    }

    private boolean getReadOnly()
    {
        return readOnly;
    }

    private Credential getCredential()
    {
        return credential;
    }

    /**
     * Walks every fragment the support FragmentManager currently holds, not just the visible page,
     * so off-screen lists are reloaded too; fragments of other types are skipped.
     */
    public void refreshAllLists()
    {
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof DTListFragment)
            {
                ((DTListFragment) fragment).onRefresh();
            }
            // 这里有 对 DTListFragment  的一个全局的 onRefresh 操作
        }
    }

    /**
     * Uses the in-process LocalBroadcastManager only, so only broadcasts sent through it with this
     * action reach updateReceiver.
     */
    private void registerUpdateReceiver()
    {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter("com.rentavel.dragonce.old.chatroom.UPDATE_DT_LIST"));
    }

    private void unregisterUpdateReceiver()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * For request 217, any non-cancelled result is forwarded to this activity's own caller and the
     * activity closes; a cancelled result keeps it open and reloads the lists instead. Other
     * request codes only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 217:
                if (resultCode != RESULT_CANCELED)
                {
                    setResult(resultCode, data);
                    finish();
                } else
                {
                    // cancelled: refresh every list fragment
                    refreshAllLists();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without extras there is no chatroom or type to show, so the activity closes before any
        // layout is set, and the return skips the rest of the setup.
        if (getIntent().getExtras() == null)
        {
            finish();
            return;
        }
        chatroomId = getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        readOnly = getIntent().getExtras().getBoolean(StringDecoder.decode(new byte[]{}), false);
        type = getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}), TYPE_DISCUSSION);


        final Intent intent = getIntent();
        // When this int extra equals 100, the sub and uid extras select which stored credential is
        // marked current before loading. A SQLException is printed, and setup continues with
        // whatever credential loadCredential then returns.
        if (intent.getExtras() != null && intent.getExtras().getInt(StringDecoder.decode(new byte[]{}), 0) ==
                100)
        {
            final String sub = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
            final String uid = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
            try
            {// the current uid needs to be changed accordingly
                CredentialDatabase.getInstance(this).markCurrentByUidAndSub(uid, sub);
                credential = App.getInstance().loadCredential();
            } catch (SQLException e1)
            {
                e1.printStackTrace();
            }
        }
        // Covers the path where no switch was requested; the receiver compares broadcast uids
        // against this credential's uid.
        credential = App.getInstance().loadCredential();

        setContentView(R.layout.activity_tablayout_with_viewpager);
        toolbar = setupToolbar(R.id.toolbar, 0);
        // Any type other than TYPE_DISCUSSION, including an unknown one, gets the task label.
        toolbar.setTitle(App.getInstance().getFormattedString(R.string.activity_dt_list,
                App.getInstance().getResourceString(type.equals(TYPE_DISCUSSION)
                        ? R.string.dt_discussion : R.string.dt_task)));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so the tab count
        // follows the dt_tabs array.
        viewPager.setAdapter(new DTPagerAdapter(getSupportFragmentManager(), this));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_refresh_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_item_refresh:
                // instantiateItem returns the fragment already attached for the current page, or
                // builds it through getItem, so the refresh reaches the list on screen.
                DTListFragment fragment = (DTListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                fragment.onRefresh();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, so the first tab is selected in that case.
        viewPager.setCurrentItem(savedInstanceState.getInt(currentItemKey));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(currentItemKey, viewPager.getCurrentItem());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unregister call in onStop, so broadcasts are handled only while the
        // activity is started.
        registerUpdateReceiver();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unregisterUpdateReceiver();
    }

    /**
     * Caches the created fragments in a list indexed by page position; the page count and the
     * titles both come from dt_tabs.
     */
    public class DTPagerAdapter extends FragmentStatePagerAdapter
    {
        public final ArrayList<DTListFragment> fragments = new ArrayList<>();
        public String[] tabTitles = App.getInstance().getResourceStringArray(R.array.dt_tabs);


        public DTPagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }


        @Override
        public Fragment getItem(int position)
        {
            // Creates a page lazily when the list is shorter than the position or the slot is
            // null; for example, the first request for position 0 on an empty list adds the new
            // fragment at index 0 and returns it.
            if (position >= fragments.size() || fragments.get(position) == null)
            {
                createFragment(position);
            }
            return fragments.get(position);
        }

        public void createFragment(int position)
        {
            // Each page receives its position plus the activity's type, chatroom id and read-only
            // flag, which are read at creation time, so onCreate must set them before the adapter
            // is attached.
            fragments.add(position, DTListFragment.newInstance(position, getType(), getChatroomId(), getReadOnly()));
        }
    }
}
