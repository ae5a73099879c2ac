/*
 * Hosts a two-step third-party login in one fragment container. onCreate shows an
 * AdLoginInfoFragment when the intent's login type equals LOGIN_TYPE_THIRD_PARTY. When that
 * fragment reports a login URL, the activity swaps in a LoginWebViewFragment on the back stack.
 * onAttachFragment makes the activity the listener of each attaching fragment of either type, and
 * the callbacks then close the activity or pop the back stack.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;

import unnamed.AdLoginInfoFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoginWebViewFragment;
import unnamed.StringDecoder;

public class ThirdPartyLoginActivity extends BaseActivity implements
        AdLoginInfoFragment.Listener, LoginWebViewFragment.LoginListener {

    /**
     * All four values come from StringDecoder; the two tags let the FragmentManager find the info
     * and form fragments again.
     */
    public static final String EXTRA_LOGIN_TYPE = StringDecoder.decode(new byte[] {});
    public static final String LOGIN_TYPE_THIRD_PARTY = StringDecoder.decode(new byte[] {});

    public static final String LOGIN_FRAGMENT_TAG = StringDecoder.decode(new byte[] {});
    public static final String FORM_FRAGMENT_TAG = StringDecoder.decode(new byte[] {});

    public FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);

        this.fragmentManager = getSupportFragmentManager();

        final Intent intent = getIntent();
        final String loginType = intent.getStringExtra(EXTRA_LOGIN_TYPE);
        // With no login type, or any value other than LOGIN_TYPE_THIRD_PARTY, nothing is added and
        // the container stays empty.
        if (loginType == null) {
            return;
        }

        if (loginType.equals(LOGIN_TYPE_THIRD_PARTY)) {
            AdLoginInfoFragment loginFragment = AdLoginInfoFragment.newInstance();
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, loginFragment, LOGIN_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Setting listeners on attach also reconnects fragments the FragmentManager recreates
        // itself, not just those this activity creates.
        if (fragment instanceof AdLoginInfoFragment) {
            AdLoginInfoFragment infoFragment = (AdLoginInfoFragment) fragment;
            infoFragment.setListener(this);
        } else if (fragment instanceof LoginWebViewFragment) {
            LoginWebViewFragment loginFragment = (LoginWebViewFragment) fragment;
            loginFragment.setListener(this);
        }
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onLoginInfoReceived(String loginUrl, String dest) {
        // A null or empty URL is ignored, so the info fragment stays on screen.
        if (loginUrl == null || loginUrl.isEmpty()) {
            return;
        }

        final LoginWebViewFragment fragment = LoginWebViewFragment.newInstance(loginUrl, dest);
        // If a form fragment is already present, the new instance is dropped, so repeated
        // callbacks cannot stack duplicate forms.
        if (this.fragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG) != null) {
            return;
        }

        final FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // The first two animations play when the form slides in; the last two play in reverse when
        // the back stack is popped.
        transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
        );
        transaction.replace(R.id.fragment_container, fragment, FORM_FRAGMENT_TAG);
        // Adding the form to the back stack lets onBackRequested, or the back key, return to the
        // info fragment.
        transaction.addToBackStack(FORM_FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public void onBackRequested() {
        this.fragmentManager.popBackStack();
    }

}
