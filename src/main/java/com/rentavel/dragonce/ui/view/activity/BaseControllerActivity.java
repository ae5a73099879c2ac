/*
 * Hosts a stack of fragments, each placed in its own full-size FrameLayout added to the
 * rb_container view. Each frame's view id is the back stack count at push time plus one, so the
 * frame id, container id and tag match that fragment's depth. getCurrentFragment and getFragmentAt
 * find fragments by that id, and popFragment removes the frame whose id equals the current depth
 * before popping. Activity results are forwarded to the top fragment.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;

import unnamed.BaseFragment;

public class BaseControllerActivity extends BaseActivity {

    public ViewGroup container;

    public Context context;

    public FragmentManager fragmentManager;

    /**
     * Example: with two entries on the back stack the next frame gets id 3.
     */
    public int nextFragmentId() {
        return getSupportFragmentManager().getBackStackEntryCount() + 1;
    }

    public void popFragment() {
        // The last fragment is never popped; with one entry left the activity finishes instead.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else {
            // The frame id equals the depth, so the current count finds the top frame, which is
            // removed from the container before the transaction is popped.
            View current = findViewById(fragmentManager.getBackStackEntryCount());
            container.removeView(current);
            fragmentManager.popBackStack();
        }
    }

    public void pushFragment(BaseFragment fragment) {
        FrameLayout fragmentContainer = new FrameLayout(context);
        // A clickable frame consumes taps on itself instead of passing them to views behind it.
        fragmentContainer.setClickable(true);
        fragmentContainer.setId(nextFragmentId());
        fragmentContainer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
        fragmentContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.chatroom_white));
        container.addView(fragmentContainer);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The frame id, as a string, becomes the fragment tag.
        ft.replace(fragmentContainer.getId(), fragment, String.valueOf(fragmentContainer.getId()));
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the push run even after state has been saved, at the cost
        // that the transaction can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the fragment at the top of the stack receives the result.
        if(getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_base_controller);
        container = (ViewGroup) findViewById(R.id.rb_container);
        fragmentManager = getSupportFragmentManager();
    }

    public BaseFragment getCurrentFragment()
    {
        if (fragmentManager.getFragments() != null)
        {
            for (Fragment fragment : fragmentManager.getFragments())
            {
                // A fragment's id is its container id, so the one equal to the back stack count is
                // the top; null is returned when none matches.
                if (fragment != null && fragment.getId() == fragmentManager.getBackStackEntryCount())
                    return (BaseFragment) fragment;
            }
        }
        return null;
    }

    public BaseFragment getFragmentAt(int backIndex)
    {
        // backIndex 0 gives the top fragment and 1 the one below it. Example: with count 3 and
        // backIndex 1 the fragment in frame 2 is returned; a backIndex of 3 or more returns null.
        if ((fragmentManager.getBackStackEntryCount() - backIndex) <= 0) return null;
        for (Fragment fragment : fragmentManager.getFragments())
        {
            if (fragment != null && fragment.getId() == fragmentManager.getBackStackEntryCount() - backIndex)
                return (BaseFragment) fragment;
        }
        return null;
    }
}
