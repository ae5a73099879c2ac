/*
 * Hosts a single SystemMessageFragment built from the launching intent's extras and routes
 * activity results and back presses to fragments. Results go through the default handling first
 * and are then forwarded to every added fragment.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.R;

import java.util.List;

import unnamed.StringDecoder;
import unnamed.SystemMessageFragment;

public class StaffPickerActivity extends BaseActivity
{
    /**
     * The same tag is used to add the fragment in onCreate and to find it again in onBackPressed.
     */
    public static final String FRAGMENT_TAG = StringDecoder.decode(new byte[]{});

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Null entries and fragments that are not currently added are skipped.
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        SystemMessageFragment fragment = (SystemMessageFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The default back action runs only when the tagged fragment is found and its
        // handleBackPress returns false; a true return means the fragment consumed the press.
        if(fragment != null && !fragment.handleBackPress())
            super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_picker);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container,
                SystemMessageFragment.newInstance(getIntent().getExtras()), FRAGMENT_TAG);
        transaction.commit();
    }
}
