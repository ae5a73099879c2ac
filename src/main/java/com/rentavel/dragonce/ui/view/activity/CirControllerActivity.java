/*
 * Runs a circular's screens as a stack of CircularFragment instances pushed and popped through
 * BaseControllerActivity. onCreate reads the Circular and a request code from the intent extras,
 * and the request code picks the first screen. Callbacks from the fragments either push a new
 * screen built from the shared circular field plus an answer, pop the top screen, or reload with
 * other credentials. onFilterChanged pops first and then passes the filters to whatever screen is
 * now on top. finishWithResult ends the flow with result code 10.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.Credential;

import java.util.HashMap;

import unnamed.CircularFragment;
import unnamed.CircularStatAnswersFragment;
import unnamed.CircularStatFragment;
import unnamed.StringDecoder;

public class CirControllerActivity extends BaseControllerActivity {

    /**
     * Set once in onCreate and passed to every fragment that this activity builds.
     */
    public Circular circular;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // credential
        Credential credential = App.getInstance().loadCredential();

        // Intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Defaults to 0, so a missing extra takes the credential branch. For example, 0 leads to
        // loadCircular(false, uid, uname), while only 200 leads to loadCircularById.
        int requestCode = bundle.getInt(StringDecoder.decode(new byte[]{}), 0);
        circular = bundle.getParcelable(StringDecoder.decode(new byte[]{}));

        // Load Circular
        if (requestCode != 200)
            loadCircular(false, credential.uid, credential.uname);
        else
            loadCircularById();

    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Each time the activity resumes, a statistics screen on top gets to act on any pick it is
        // waiting for.
        if (getCurrentFragment() instanceof CircularStatFragment)
            ((CircularStatFragment) getCurrentFragment()).handlePendingPick();
    }

    public Circular getCircular() {
        return circular;
    }

    @Override
    public CircularFragment getCurrentFragment() {
        // The cast holds because each push in this class uses a CircularFragment factory.
        return (CircularFragment) super.getCurrentFragment();
    }

    @Override
    public void onBackPressed() {
        // The top fragment handles back, and the activity goes back itself only when no fragment
        // is on the stack.
        if (getCurrentFragment() != null)
            getCurrentFragment().onBackPressed();
        else super.onBackPressed();
    }

    public void onSubmitString(CircularFragment circularFragment, String answer) {
        // Each submitted answer stacks a new screen on top instead of replacing the current one.
        pushFragment(CircularFragment.newWithText(circular, answer));
    }

    public void onSubmitMap(CircularFragment circularFragment, HashMap<String, Object> answer) {
        pushFragment(CircularFragment.newWithMap(circular, answer));
    }

    public void onSubmitCredentials(CircularFragment circularFragment, String uid, String password) {
        // Pushes a new screen with shouldRequestFilters set to true.
        loadCircular(true, uid, password);
    }

    public void onRefresh(CircularFragment circularFragment) {
        popFragment();
    }

    public void onDetailLoaded(CircularFragment circularFragment) {
        popFragment();
    }

    public void onFilterChanged(CircularFragment circularFragment, HashMap<String, String> filterMap) {
        // Popping first removes the filter screen, so the checks below see the screen beneath it;
        // any type other than the two statistics screens ignores the filters.
        popFragment();
        if (getCurrentFragment() instanceof CircularStatFragment)
            ((CircularStatFragment) getCurrentFragment()).applyFilters(filterMap);
        else if (getCurrentFragment() instanceof CircularStatAnswersFragment)
            ((CircularStatAnswersFragment) getCurrentFragment()).applyFilters(filterMap);
    }

    public void onDismiss(CircularFragment circularFragment) {
        popFragment();
    }

    public void onMapSubmitted(CircularFragment circularFragment, HashMap<String, Object> answer) {
        pushFragment(CircularFragment.newWithMap(circular, answer));
    }

    public void onCredentialsEntered(CircularFragment circularFragment, String uid, String password) {
        loadCircular(true, uid, password);
    }

    public void onReviewPending(CircularFragment circularFragment) {
        popFragment();
    }

    public void finishWithResult() {
        // The caller receives result code 10.
        setResult(10);
        finish();
    }

    public final void loadCircular(boolean shouldRequestFilters, String uid, String uname) {
        pushFragment(CircularFragment.newWithOptions(circular, shouldRequestFilters, uid, uname));
    }

    public final void loadCircularById() {
        pushFragment(CircularFragment.newBasic(circular));
    }

}
