/*
 * Lets the user pick a file from Google Drive and returns its id to the caller. onCreate builds a
 * sign-in GoogleApiClient and tries a silent sign-in. Once an account is known, whether from
 * silent sign-in, the interactive sign-in screen (request 9001) or the account chooser (request
 * 9000), a DriveClient is created for it and the root DriveFilePickerFragment is shown. openFolder
 * pushes one fragment per folder onto the back stack, back pops until one entry remains, and
 * returnResult finishes with the chosen id under resultExtraKey. driveHelper stays null until one
 * of those sign-in paths succeeds.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentavel.dragonce.R;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import unnamed.DriveClient;
import unnamed.DriveFilePickerFragment;
import unnamed.StringDecoder;

public class RBGoogleDriveFilePickerActivity extends BaseActivity {
    public static final String resultExtraKey = StringDecoder.decode(new byte[]{});
    public static final String TAG = RBGoogleDriveFilePickerActivity.class.getSimpleName();
    public static final String rootTag = StringDecoder.decode(new byte[]{});
    public BaseActivity activity;
    public GoogleApiClient apiClient;
    public FragmentManager fragmentManager;
    public DriveClient driveHelper;

    public DriveClient getDriveHelper() {
        return this.driveHelper;
    }

    // Starts the user-facing recovery for an authorization failure; returns whether it was handled
    public boolean resolveRecoverableAuth(Exception ex) {
        Exception exception = ex;
        // Recovery is attempted only when the cause is a UserRecoverableAuthException. If the
        // exception carries an authorization intent, it is launched under 9001. Otherwise an
        // account chooser limited to "com.google" accounts, always prompting, is launched under
        // 9000. Both requests are handled in onActivityResult. Any other cause returns false,
        // leaving handling to the caller.
        if (exception.getCause() instanceof UserRecoverableAuthException) {
            Intent authorizationIntent = ((UserRecoverableAuthIOException) exception).getIntent();
            if (authorizationIntent != null) {
                this.activity.startActivityForResult(authorizationIntent, 9001);
            } else {
                authorizationIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                this.activity.startActivityForResult(authorizationIntent, 9000);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbgoogle_drive_file_picker);
        setupToolbar(R.id.toolbar, 0);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The anonymous listeners below launch activities and reset state through this field,
        // which points at this instance.
        this.activity = this;
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
        this.driveHelper = null;
        this.apiClient = DriveClient.createSignInClient(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.w(RBGoogleDriveFilePickerActivity.TAG, StringDecoder.decode(new byte[]{}) + connectionResult);
                RBGoogleDriveFilePickerActivity.this.activity.resetState();
                // A connection failure that has no resolution signs out and then launches
                // interactive sign-in under 9001. A failure that does have a resolution is only
                // logged and the state is reset.
                if (connectionResult.getResolution() == null) {
                    Auth.GoogleSignInApi.signOut(apiClient);
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                    RBGoogleDriveFilePickerActivity.this.activity.startActivityForResult(signInIntent, 9001);
                }
            }
        });
        this.fragmentManager = getSupportFragmentManager();
        OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(this.apiClient);
        String logString;
        // If silent sign-in has already completed successfully, the picker is shown at once with
        // no busy state. Otherwise the busy state is started and the result is awaited.
        if (pendingResult.isDone() && pendingResult.get().isSuccess()) {
            Account account = pendingResult.get().getSignInAccount().getAccount();
            logString = StringDecoder.decode(new byte[]{}) + account;
            this.driveHelper = new DriveClient(this, this.apiClient, account);
            showRootPicker();
            return;
        }
        startOrDefer();
        pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(GoogleSignInResult result) {
                // This pairs with the startOrDefer call made before waiting. A failed silent
                // sign-in falls back to the interactive sign-in screen.
                RBGoogleDriveFilePickerActivity.this.resetState();
                if (result.isSuccess()) {
                    driveHelper = new DriveClient(activity, apiClient, result.getSignInAccount().getAccount());
                    showRootPicker();
                } else {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                    activity.startActivityForResult(signInIntent, 9001);
                }
            }
        });
    }

    public final void showRootPicker() {
        Fragment rootPicker = DriveFilePickerFragment.newInstance(rootTag, StringDecoder.decode(new byte[]{}));
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, rootPicker);
        // The root fragment is put on the back stack too, so the count is at least 1 once it is
        // shown. onBackPressed finishes at 1 instead of popping back to an empty container.
        transaction.addToBackStack(rootTag);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Example: root plus two folders gives 3 entries. Back pops to 2, then to 1, and the next
        // back finishes the activity.
        if (this.fragmentManager.getBackStackEntryCount() > 1) {
            this.fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    public void openFolder(String folderId, String folderName) {
        Fragment fragment = DriveFilePickerFragment.newInstance(folderId, folderName);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // Each opened folder adds its own entry keyed by the folder id, so back returns to the
        // parent listing.
        transaction.addToBackStack(folderId);
        transaction.commit();
    }

    public void returnResult(String resultID) {
        // A null or empty id is ignored and the activity stays open. -1 is RESULT_OK.
        if (resultID != null && !resultID.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra(resultExtraKey, resultID);
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) is acted on. A canceled sign-in or chooser does nothing here.
        if (requestCode == 9001 && resultCode == -1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                this.driveHelper = new DriveClient(this.activity, this.apiClient, result.getSignInAccount().getAccount());
                showRootPicker();
            }
        } else if (requestCode == 9000 && resultCode == -1) {
            // The chooser returns the account name and type as extras, which are used to build the
            // Account directly without another sign-in.
            Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            this.driveHelper = new DriveClient(this.activity, this.apiClient, account);
            showRootPicker();
        }
    }
}
