/*
 * Base for the app's activities: it wraps the context with the stored locale, locks portrait
 * orientation and owns a non-cancelable progress controller. resumed is true between onResume and
 * onPause. startOrDefer shows the progress at once when resumed and not already showing; otherwise
 * it sets pendingShow, and onResume replays that request. Permission results for request code 999
 * are reduced to one boolean passed to permissionCallback. It also provides toolbar setup,
 * keyboard hiding and the content root lookup.
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.R;

import unnamed.AppPreferences;
import unnamed.Callback;
import unnamed.ProgressController;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and recreated in onRestoreInstanceState if it is null there, so the
     * other methods can dereference it.
     */
    public ProgressController progress;

    // set when showing was requested while the activity was not resumed
    public boolean pendingShow;

    /**
     * True only between onResume and onPause; startOrDefer reads it to decide whether to show now
     * or defer.
     */
    public boolean resumed;

    /**
     * Receives true only when no grant result differs from PERMISSION_GRANTED for request code
     * 999; it is left untouched for other codes.
     */
    public Callback<Boolean> permissionCallback;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping before super makes this activity resolve its resources with the locale from
        // AppPreferences.
        super.attachBaseContext(AppPreferences.wrapWithLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pendingShow = false;
        progress = new ProgressController(this);
        progress.setCancelable(false);
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware menu key so its default handling never runs; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results with another request code return without calling the callback. With an empty
        // grantResults array the loop finds no denial, so the callback gets true.
        if (requestCode != 999 || permissions == null) return;
        boolean noPermission = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                noPermission = true;
                break;
            }
        }
        if (permissionCallback != null) permissionCallback.accept(!noPermission);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Covers a restore where progress was not created; the same non-cancelable setup as
        // onCreate is repeated.
        if (progress == null) {
            progress = new ProgressController(this);
            progress.setCancelable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A show requested while paused is replayed here. pendingShow is cleared only by
        // resetState, so until then each resume shows the progress again if it is not showing.
        if (pendingShow && !progress.isShowing())
            progress.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public ViewGroup getContentRoot() {
        // Returns the first child of the android.R.id.content frame, which is the root view set
        // through setContentView.
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Clears a deferred request and dismisses the progress, so the next onResume shows nothing.
     */
    public void resetState() {
        pendingShow = false;
        if (progress != null) progress.dismiss();
    }

    /**
     * Reports whether the progress is on screen; progress must already exist, which onCreate
     * ensures.
     */
    public boolean isSessionActive() {
        return progress.isShowing();
    }

    public Toolbar setupToolbar(int toolbarId, int colorId) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        // A colorId of 0 selects the default theme color; any other value is used as a color
        // resource id.
        if (colorId == 0) toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_theme_color));
        else toolbar.setBackgroundColor(ContextCompat.getColor(this, colorId));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow goes through onBackPressed, so a subclass that overrides
                // onBackPressed also handles the toolbar arrow.
                onBackPressed();
            }
        });
        toolbar.setTitleTextAppearance(this, R.style.IMToolbarTitle);
        return toolbar;
    }

    public void setControllerEnabled(boolean enabled) {
        progress.setEnabled(enabled);
    }

    public void startOrDefer() {
        // Returns without doing anything once the activity is finishing or destroyed, so no
        // progress is shown for a window that is going away.
        if (isFinishing() || isDestroyed()) return;
        // Example: a call while paused sets pendingShow and onResume shows the progress; a call
        // while resumed but already showing also only sets pendingShow.
        if (resumed && !isSessionActive()) {
            progress.show();
        } else {
            pendingShow = true;
        }
    }
}
