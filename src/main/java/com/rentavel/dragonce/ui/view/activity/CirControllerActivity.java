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

    public Circular circular;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // credential
        Credential credential = App.getInstance().loadCredential();

        // Intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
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

        if (getController() instanceof CircularStatFragment)
            ((CircularStatFragment) getController()).handlePendingPick();
    }

    public Circular getCircular() {
        return circular;
    }

    @Override
    public CircularFragment getController() {
        return (CircularFragment) super.getController();
    }

    @Override
    public void onBackPressed() {
        if (getController() != null)
            getController().onBackPressed();
        else super.onBackPressed();
    }

    public void onSubmitString(CircularFragment circularFragment, String answer) {
        pushController(CircularFragment.newWithText(circular, answer));
    }

    public void onSubmitMap(CircularFragment circularFragment, HashMap<String, Object> answer) {
        pushController(CircularFragment.newWithMap(circular, answer));
    }

    public void onSubmitCredentials(CircularFragment circularFragment, String uid, String password) {
        loadCircular(true, uid, password);
    }

    public void onRefresh(CircularFragment circularFragment) {
        popController();
    }

    public void onDetailLoaded(CircularFragment circularFragment) {
        popController();
    }

    public void onFilterChanged(CircularFragment circularFragment, HashMap<String, String> filterMap) {
        popController();
        if (getController() instanceof CircularStatFragment)
            ((CircularStatFragment) getController()).applyFilters(filterMap);
        else if (getController() instanceof CircularStatAnswersFragment)
            ((CircularStatAnswersFragment) getController()).applyFilters(filterMap);
    }

    public void onDismiss(CircularFragment circularFragment) {
        popController();
    }

    public void onMapSubmitted(CircularFragment circularFragment, HashMap<String, Object> answer) {
        pushController(CircularFragment.newWithMap(circular, answer));
    }

    public void onCredentialsEntered(CircularFragment circularFragment, String uid, String password) {
        loadCircular(true, uid, password);
    }

    public void onReviewPending(CircularFragment circularFragment) {
        popController();
    }

    public void finishWithResult() {
        setResult(10);
        finish();
    }

    public final void loadCircular(boolean shouldRequestFilters, String uid, String uname) {
        pushController(CircularFragment.newWithOptions(circular, shouldRequestFilters, uid, uname));
    }

    public final void loadCircularById() {
        pushController(CircularFragment.newBasic(circular));
    }

}
