/*
 * Hosts a PinListFragment under a toolbar and gives it the first chance to handle back presses
 * before the activity's default back handling.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.R;

import java.util.List;

import unnamed.PinListFragment;

public class RBMobilePagePinListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rb_mobile_page_pin_list);

        setupToolbar(R.id.toolbar, 0);

        // A new fragment replaces whatever is in fragment_container each time onCreate runs.
        PinListFragment fragment = PinListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Back goes to the first PinListFragment whose handleBackPressed returns true; only when none
     * of them does is the default back handling run.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();

        // Give each fragment a chance to handle the event.
        boolean eventHandled = false;
        for (Fragment fragment : fragments) {
            // Fragments of other types are skipped, so only pin lists can consume the back press.
            if (fragment != null && fragment instanceof PinListFragment) {
                PinListFragment existing = (PinListFragment) fragment;
                if (existing.handleBackPressed()) {
                    eventHandled = true;
                    break;
                }
            }
        }

        // If no current fragments handled the back pressed event, let the activity handle it.
        if (!eventHandled) {
            super.onBackPressed();
        }
    }
}
